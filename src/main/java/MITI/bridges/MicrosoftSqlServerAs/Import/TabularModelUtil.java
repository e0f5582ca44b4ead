package MITI.bridges.MicrosoftSqlServerAs.Import;

import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDimension;
import MITI.sdk.MIRDimensionAttribute;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRHierarchy;
import MITI.sdk.MIRHierarchyLevelAssociation;
import MITI.sdk.MIRLevel;
import MITI.sdk.MIRLevelAttribute;
import MITI.sdk.MIRNamespaceElement;

/**
 * The tables, columns, measures and hierarchies of a tabular model, each found by name or made.
 */
public class TabularModelUtil {
	/** The table of that name, in any case, in the connection package, made when missing. */
	public static MIRDimension createConnectionDimension(MIRConnectionPackage connectionPackage, String name) {
		for (MIRNamespaceElement element : connectionPackage.getNamespaceElements())
			if (element instanceof MIRDimension && element.getName().equalsIgnoreCase(name))
				return (MIRDimension) element;
		MIRDimension dimension = new MIRDimension();
		dimension.setName(name);
		connectionPackage.addNamespaceElement(dimension);
		return dimension;
	}

	/** The column or measure of that name, made when missing at the next position; a measure's native type is Measure. */
	public static MIRFeature createDimensionAttribute(MIRDimension dimension, String name, boolean measure) {
		MIRFeature feature = dimension.getFeature(name);
		if (feature == null) {
			feature = new MIRDimensionAttribute();
			feature.setName(name);
			if (measure)
				feature.setNativeType("Measure");
			dimension.addFeature(feature);
			feature.setPosition((short) dimension.getFeatureCount());
		}
		return feature;
	}

	public static MIRHierarchy createDimensionHierarchy(MIRDimension dimension, String name) {
		MIRHierarchy hierarchy = dimension.getHierarchy(name);
		if (hierarchy == null) {
			hierarchy = new MIRHierarchy();
			hierarchy.setName(name);
			dimension.addHierarchy(hierarchy);
		}
		return hierarchy;
	}

	/** The hierarchy's level of that name; a new level goes in the dimension and after the hierarchy's other levels. */
	public static MIRLevel createDimensionHierarchyLevel(MIRDimension dimension, MIRHierarchy hierarchy, String name) {
		for (MIRHierarchyLevelAssociation association : hierarchy.getHierarchyLevelAssociations())
			if (association.getLevel().getName().equals(name))
				return association.getLevel();
		MIRLevel level = new MIRLevel();
		level.setName(name);
		dimension.addLevel(level);
		MIRHierarchyLevelAssociation association = new MIRHierarchyLevelAssociation();
		hierarchy.addHierarchyLevelAssociation(association);
		association.addLevel(level);
		return level;
	}

	/** The level's attribute of that name, made when missing; the first one is the level's default. */
	public static MIRLevelAttribute createDimensionHierarchyLevelAttribute(MIRLevel level, String name) {
		MIRLevelAttribute levelAttribute = level.getLevelAttribute(name);
		if (levelAttribute == null) {
			levelAttribute = new MIRLevelAttribute();
			levelAttribute.setName(name);
			level.addLevelAttribute(levelAttribute);
			if (level.getDefaultLevelAttribute() == null)
				level.addDefaultLevelAttribute(levelAttribute);
		}
		return levelAttribute;
	}
}
