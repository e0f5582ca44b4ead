package MITI.bridges.json.Import;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.json.Import.metadata.DbType.FieldType;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRStoreModel;

/**
 * Builds the store model of a JSON collection: one class for the collection and one for each nested object or array
 * (named by its path), with an attribute for each property and for each nested element.
 */
public class JsonModeller {
	private final MIRStoreModel model = new MIRStoreModel();
	private final MIRDataPackage collection = new MIRDataPackage();
	private final MIRDataTypeConverter converter = new MIRDataTypeConverter(null, "MIRGENERIC");

	public static class JsonElementContainer {
		final MIRClass element;

		JsonElementContainer(MIRClass element) {
			this.element = element;
		}
	}

	public static class JsonSchema extends JsonElementContainer {
		JsonSchema(MIRClass element) {
			super(element);
		}
	}

	public static class JsonElementObject extends JsonElementContainer {
		JsonElementObject(MIRClass element) {
			super(element);
		}
	}

	public JsonSchema addRoot(String name, boolean isArray) {
		model.setName(name);
		collection.setName(name);
		model.addDataPackage(collection);
		return new JsonSchema(addClass(name, isArray));
	}

	/** The nested element's class, and the attribute of its parent that holds it. */
	public JsonElementObject addObject(JsonElementContainer parent, String name, boolean isArray, Set<FieldType> extraTypes) {
		Set<FieldType> types = new LinkedHashSet<FieldType>();
		types.add(isArray ? FieldType.ARRAY : FieldType.REFERENCED_DOCUMENT);
		types.addAll(extraTypes);
		addProperty(parent, name, types);
		return new JsonElementObject(addClass(parent.element.getName() + "." + name, isArray));
	}

	/** An attribute typed by the first type that is not NULL; its native type lists all the types. */
	public void addProperty(JsonElementContainer parent, String name, Set<FieldType> types) {
		MIRAttribute attribute = new MIRAttribute();
		attribute.setName(name);
		attribute.setPosition((short) (parent.element.getFeatureCount() + 1));
		attribute.setNativeType(types.stream().map(FieldType::name).collect(Collectors.joining(",")));
		FieldType type = types.stream().filter(t -> t != FieldType.NULL).findFirst().orElse(FieldType.NULL);
		MIRDerivedType derivedType = converter.getImportType(type.name(), 0, 0, null);
		derivedType.addDerivedFromConcreteType(MIRTypeLib.getBaseType(model, derivedType.getDataType()));
		model.addType(derivedType);
		attribute.addType(derivedType);
		parent.element.addFeature(attribute);
	}

	public MIRStoreModel getModel() {
		return model;
	}

	private MIRClass addClass(String name, boolean isArray) {
		MIRClass element = new MIRClass();
		element.setName(name);
		element.setNativeType(isArray ? "Array" : "Object");
		collection.addNamespaceElement(element);
		return element;
	}
}
