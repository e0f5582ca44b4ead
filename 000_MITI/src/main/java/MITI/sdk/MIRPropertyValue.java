package MITI.sdk;

public class MIRPropertyValue extends MIRObject {
	public String getValue() {
		return value("Value", "");
	}

	public MIRObject getElement() {
		return one("Element");
	}
}
