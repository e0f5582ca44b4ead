/*
 * String value of a property, attached to at most one element. Adding another element replaces the
 * first.
 */
package MITI.sdk;

public class MIRPropertyValue extends MIRObject {
	public String getValue() {
		return value("Value", "");
	}

	public void setValue(String value) {
		put("Value", value);
	}

	public boolean addElement(MIRObject element) {
		return add("Element", element, "PropertyValue", ONE);
	}

	public MIRObject getElement() {
		return one("Element");
	}
}
