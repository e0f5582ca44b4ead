/*
 * Property type that owns its property values and records, as a short, the element type they apply
 * to. That type is 0 until set.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRPropertyType extends MIRModelObject {
	/** The element type whose elements have this property. */
	public short getPropertyElementType() {
		return value("PropertyElementType", (short) 0);
	}

	public void setPropertyElementType(short propertyElementType) {
		put("PropertyElementType", propertyElementType);
	}

	public boolean addPropertyValue(MIRPropertyValue propertyValue) {
		return add("PropertyValue", propertyValue, "^PropertyType", 0);
	}

	public SortedSet<MIRPropertyValue> getPropertyValues() {
		return all("PropertyValue");
	}
}
