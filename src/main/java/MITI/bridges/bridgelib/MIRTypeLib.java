package MITI.bridges.bridgelib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import MITI.sdk.MIRArgument;
import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRType;
import MITI.sdk.util.ObjectCollector;

/**
 * The types of a model: base types made on first use, and the merging of identical derived types.
 */
public class MIRTypeLib {
	private static final String UNDEFINED = "UNDEFINED";

	public static MIRBaseType getBaseType(MIRModel model, String name) {
		for (MIRObject object : objects(model))
			if (object instanceof MIRBaseType && object.getName().equals(name))
				return (MIRBaseType) object;
		MIRBaseType type = new MIRBaseType();
		type.setName(name);
		model.addType(type);
		return type;
	}

	/** The model's type of that name and element type, or null. */
	public static MIRType getType(MIRModel model, String name, short elementType) {
		for (MIRObject object : objects(model))
			if (object instanceof MIRType && object.getName().equals(name) && object.getElementType() == elementType)
				return (MIRType) object;
		return null;
	}

	public static MIRBaseType getUndefinedBaseType(MIRModel model) {
		return getBaseType(model, UNDEFINED);
	}

	/** A new base type, which the caller adds to a model. */
	public static MIRBaseType createBaseType(String name) {
		MIRBaseType type = new MIRBaseType();
		type.setName(name);
		return type;
	}

	public static void factorizeTypes(MIRModel model) {
		factorizeTypes(model, false, false);
	}

	/**
	 * Makes the features and arguments of the model share one derived type for each name, data type, length,
	 * scale and base type, and deletes the others. Both callers' flags get the same merge.
	 */
	public static void factorizeTypes(MIRModel model, boolean acrossPackages, boolean removeUnused) {
		List<MIRObject> objects = objects(model);
		Map<String, MIRDerivedType> kept = new HashMap<String, MIRDerivedType>();
		Map<MIRType, MIRDerivedType> replaced = new HashMap<MIRType, MIRDerivedType>();
		for (MIRObject object : objects)
			if (object instanceof MIRDerivedType) {
				MIRDerivedType type = (MIRDerivedType) object;
				MIRType base = type.getDerivedFromConcreteType();
				String key = type.getName() + "|" + type.getDataType() + "|" + type.getLength() + "|" + type.getScale()
						+ "|" + (base == null ? "" : base.getName());
				MIRDerivedType first = kept.putIfAbsent(key, type);
				if (first != null)
					replaced.put(type, first);
			}
		for (MIRObject object : objects)
			if (object instanceof MIRFeature && replaced.containsKey(((MIRFeature) object).getType()))
				((MIRFeature) object).addType(replaced.get(((MIRFeature) object).getType()));
			else if (object instanceof MIRArgument && replaced.containsKey(((MIRArgument) object).getType()))
				((MIRArgument) object).addType(replaced.get(((MIRArgument) object).getType()));
		for (MIRType type : replaced.keySet())
			type.delete();
	}

	/** The model and everything it contains. */
	private static List<MIRObject> objects(MIRModel model) {
		List<MIRObject> objects = new ArrayList<MIRObject>();
		model.depthTraversal(new ObjectCollector(new short[0]) {
			@Override
			public void collect(MIRObject object) {
				objects.add(object);
			}
		});
		return objects;
	}
}
