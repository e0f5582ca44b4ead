/*
 * An argument with a position that defaults to 0, and one linked type whose inverse role is
 * TypedArgument.
 */
package MITI.sdk;

public class MIRArgument extends MIRModelObject {
	public MIRType getType() {
		return one("Type");
	}

	public boolean addType(MIRType type) {
		return add("Type", type, "TypedArgument", ONE);
	}

	public short getPosition() {
		return value("Position", (short) 0);
	}

	public void setPosition(short position) {
		put("Position", position);
	}
}
