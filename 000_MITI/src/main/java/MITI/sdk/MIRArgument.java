package MITI.sdk;

public class MIRArgument extends MIRModelObject {
	public MIRType getType() {
		return one("Type");
	}

	public short getPosition() {
		return value("Position", (short) 0);
	}
}
