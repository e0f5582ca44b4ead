/*
 * Maps each model class to a short element-type id and stores a linked object graph in a file. Ids
 * come from a fixed table, and the remaining classes are numbered from 300 upward. getElementType
 * climbs superclasses to the nearest mapped class, and createMIRObject builds a new object from an
 * id by reflection. save gathers every object reachable from the root, orders them by id, and
 * writes each one's class name, values and role links as list indices. load first rebuilds all
 * objects and then links them, so a link may point to an object that comes later in the file.
 */
package MITI.sdk;

import MITI.MIRException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/** The element-type id of each model class, and the model file format. */
public class MIRAllClasses {
	/**
	 * The fixed ids all stay below 300, so they never collide with the numbered ones, and each id
	 * maps to one class.
	 */
	private static final Map<Class<?>, Short> TYPES = new HashMap<>();

	static {
		// Ids that the bridges name; 126, 131 and 132 are report items that the model does not tell apart.
		Object[] fixed = { 2, MIRStoreModel.class, 4, MIRBaseType.class, 13, MIRClassifier.class, 23, MIRDerivedType.class,
				25, MIRSQLViewEntity.class, 49, MIRClass.class, 66, MIROperation.class, 67, MIRStoredProcedure.class,
				75, MIRDataSet.class, 121, MIRReportItem.class, 133, MIRReportText.class, 134, MIRStatementNode.class,
				159, MIRContent.class, 216, MIRStoreConnection.class, 267, MIRSystemPackage.class, 295, MIRStoreContent.class };
		// Entries are read as pairs of id then class: fixed[0]=2 and fixed[1]=MIRStoreModel map
		// MIRStoreModel to 2.
		for (int i = 0; i < fixed.length; i += 2)
			TYPES.put((Class<?>) fixed[i + 1], ((Integer) fixed[i]).shortValue());
		Class<?>[] others = { MIRElement.class, MIRModelObject.class, MIRNamespaceElement.class,
				MIRPackage.class, MIRModel.class, MIRDiModel.class, MIRFolderContentModel.class, MIRDirectoryStructureModel.class,
				MIRDataPackage.class, MIRDatabaseSchema.class, MIRConnectionDataPackage.class, MIRConnectionPackage.class,
				MIRDesignPackage.class, MIRConnectionDataSet.class, MIRTransformationDataSet.class, MIRReportDataSet.class,
				MIRDimension.class, MIRReport.class, MIRPrompt.class, MIRArgument.class, MIRFeature.class,
				MIRStructuralFeature.class, MIRAttribute.class, MIRSQLViewAttribute.class, MIRDataAttribute.class,
				MIRConnectionDataAttribute.class, MIRQueryColumn.class, MIRDimensionAttribute.class, MIRReportAttribute.class,
				MIRType.class, MIRClassType.class, MIRTransformation.class, MIRReaderTransformation.class, MIRSqlQuery.class,
				MIRClassifierMap.class, MIRFeatureMap.class, MIRExpressionNode.class, MIRElementNode.class,
				MIROperationNode.class, MIRElementNamePart.class, MIRClassDiagram.class, MIRProjection.class,
				MIRRelationshipProjection.class, MIRJoin.class, MIRJoinRole.class, MIRHierarchy.class,
				MIRHierarchyLevelAssociation.class, MIRLevel.class, MIRLevelAttribute.class, MIRReportPage.class,
				MIRReportAxis.class, MIRReportField.class, MIRPropertyType.class, MIRPropertyValue.class,
				MIRMetadataOrigin.class, MIRFolderContent.class, MIRFolder.class, MIRDiDesignContent.class,
				MIRDiRuntimeContent.class, MIRConnection.class };
		// Ids follow array order, so MIRElement gets 300 and MIRModelObject 301. Inserting a class
		// in the middle renumbers every class after it.
		for (int i = 0; i < others.length; i++)
			TYPES.put(others[i], (short) (300 + i));
	}

	/** The id of c, or of its nearest model superclass. */
	static short getElementType(Class<?> c) {
		// A class with no mapped ancestor climbs past Object to null and then fails with
		// NullPointerException.
		while (!TYPES.containsKey(c))
			c = c.getSuperclass();
		return TYPES.get(c);
	}

	public static MIRObject createMIRObject(short elementType) {
		// Ids 126, 131 and 132 are folded into 121, so each of them yields a MIRReportItem.
		short type = elementType == 126 || elementType == 131 || elementType == 132 ? 121 : elementType;
		for (Map.Entry<Class<?>, Short> e : TYPES.entrySet())
			if (e.getValue() == type)
				try {
					return (MIRObject) e.getKey().getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException ex) {
					// A class with no callable no-argument constructor ends the search and falls
					// through to the exception. For example, id 13 names the abstract
					// MIRClassifier.
					break;
				}
		throw new IllegalArgumentException("No model class of element type " + elementType);
	}

	/** Writes root and every object linked to it, except through "~" roles, to file, replacing it. */
	public static void save(MIRObject root, File file) throws MIRException {
		// Holds the lock on MIRObject.class for the whole walk and write.
		synchronized (MIRObject.class) {
			List<MIRObject> objects = new ArrayList<>(List.of(root));
			Map<MIRObject, Integer> index = new IdentityHashMap<>();
			index.put(root, 0);
			// Breadth-first walk: objects grows while it is scanned. The identity map marks each
			// object once, so shared or cyclic links add it only once. The 0 stored here only
			// marks an object as seen; real indices are set after sorting.
			for (int i = 0; i < objects.size(); i++)
				for (Map.Entry<String, SortedSet<MIRObject>> role : objects.get(i).roles.entrySet())
					if (!role.getKey().startsWith("~"))
						for (MIRObject o : role.getValue())
							if (index.putIfAbsent(o, 0) == null)
								objects.add(o);
			// Sorting by id fixes the file order, so the root can land at any position; its index
			// is written right after the count.
			objects.sort(MIRObject.BY_ID);
			for (int i = 0; i < objects.size(); i++)
				index.put(objects.get(i), i);
			try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
				out.writeInt(objects.size());
				out.writeInt(index.get(root));
				for (MIRObject o : objects) {
					Map<String, int[]> roles = new HashMap<>();
					// Each role becomes an array of indices into the sorted list. Roles starting
					// with "~" are dropped, so their targets are written only if reachable another
					// way.
					o.roles.forEach((name, linked) -> {
						if (!name.startsWith("~"))
							roles.put(name, linked.stream().mapToInt(index::get).toArray());
					});
					out.writeUTF(o.getClass().getName());
					// Values are copied into a HashMap, one of the classes load's filter admits.
					out.writeObject(new HashMap<>(o.values));
					out.writeObject(roles);
				}
			} catch (IOException e) {
				throw new MIRException("Cannot write the model file " + file + ": " + e, e);
			}
		}
	}

	/** Reads what save wrote, as new objects in the saved order. */
	@SuppressWarnings("unchecked")
	public static MIRObject load(File file) throws MIRException {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			// Admits only arrays, HashMap, MIRDate and java.lang classes. A saved value of any
			// other class makes reading fail, and the failure is rethrown as MIRException.
			in.setObjectInputFilter(info -> {
				Class<?> c = info.serialClass();
				return c == null || c.isArray() || c == HashMap.class || c == MIRDate.class || c.getName().startsWith("java.lang.")
						? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
			});
			// Count and root index are read in the order save wrote them.
			MIRObject[] objects = new MIRObject[in.readInt()];
			int root = in.readInt();
			List<Map<String, int[]>> roles = new ArrayList<>();
			for (int i = 0; i < objects.length; i++) {
				// First pass creates every object, so the second pass can link to any index.
				objects[i] = Class.forName(in.readUTF()).asSubclass(MIRObject.class).getDeclaredConstructor().newInstance();
				objects[i].values.putAll((Map<String, Object>) in.readObject());
				roles.add((Map<String, int[]>) in.readObject());
			}
			for (int i = 0; i < objects.length; i++)
				for (Map.Entry<String, int[]> role : roles.get(i).entrySet()) {
					// Each role set is rebuilt as a TreeSet ordered by MIRObject.BY_ID. Roles
					// starting with "~" are absent after loading.
					SortedSet<MIRObject> linked = new TreeSet<>(MIRObject.BY_ID);
					for (int j : role.getValue())
						linked.add(objects[j]);
					objects[i].roles.put(role.getKey(), linked);
				}
			return objects[root];
		} catch (IOException | ReflectiveOperationException | RuntimeException e) {
			throw new MIRException("Cannot read the model file " + file + ": " + e, e);
		}
	}
}
