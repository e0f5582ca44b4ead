/*
 * One parameter's value as text; it starts empty rather than null.
 */
package MITI.bridges.javabridgeinterface;

public class MimbOption {
	private String value = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
