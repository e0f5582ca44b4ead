package MITI.bridges.bridgelib;

import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRPropertyValue;

import java.util.Set;

/**
 * User-defined properties: a property type per name and element type, kept in the root model, and its values per
 * element.
 */
public class MIRUdpLib {
	/** The owner's root model's property type of that name for that element type, made when missing if create. */
	public static MIRPropertyType fetchPropertyType(MIRObject owner, short elementType, String name, byte kind,
			String group, String description, String dataType, boolean create) {
		MIRModel model = owner.getRootModel();
		if (model == null)
			return null;
		for (MIRPropertyType type : model.getPropertyTypes())
			if (type.getName().equals(name) && type.getPropertyElementType() == elementType)
				return type;
		if (!create)
			return null;
		MIRPropertyType type = new MIRPropertyType();
		type.setName(name);
		type.setPropertyElementType(elementType);
		model.addPropertyType(type);
		return type;
	}

	public static MIRPropertyType fetchPropertyType(MIRObject owner, short elementType, String name, byte kind,
			String group, String description, String dataType, boolean create, String defaultValue) {
		return fetchPropertyType(owner, elementType, name, kind, group, description, dataType, create);
	}

	/** Sets the element's value of the property, replacing the one it had. */
	public static void setPropertyValue(MIRPropertyType type, String value, MIRObject element) {
		for (MIRPropertyValue old : type.getPropertyValues())
			if (old.getElement() == element)
				old.delete();
		MIRPropertyValue propertyValue = new MIRPropertyValue();
		propertyValue.setValue(value);
		propertyValue.addElement(element);
		type.addPropertyValue(propertyValue);
	}

	/** The element's value of the property, or null. */
	public static MIRPropertyValue getPropertyValue(MIRPropertyType type, MIRObject element) {
		for (MIRPropertyValue value : type.getPropertyValues())
			if (value.getElement() == element)
				return value;
		return null;
	}

	/** The element's value of the property, or "" when the type is null or the element has none. */
	public static String getPropertyValueValue(MIRPropertyType type, MIRObject element) {
		for (MIRPropertyValue value : type != null ? type.getPropertyValues() : Set.<MIRPropertyValue>of())
			if (value.getElement() == element)
				return value.getValue();
		return "";
	}
}
