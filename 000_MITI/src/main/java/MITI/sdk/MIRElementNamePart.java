package MITI.sdk;

public class MIRElementNamePart extends MIRObject {
	public boolean getQuoted() {
		return value("Quoted", false);
	}
}
