/*
 * Reads a type's Length and Scale through value, passing 0 as each fallback.
 */
package MITI.sdk;

public abstract class MIRType extends MIRModelObject {
	public int getLength() {
		return value("Length", 0);
	}

	public int getScale() {
		return value("Scale", 0);
	}
}
