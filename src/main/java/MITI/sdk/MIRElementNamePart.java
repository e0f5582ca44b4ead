/*
 * One part of an element name, with a quoted flag (false until set) and a position used for
 * ordering.
 */
package MITI.sdk;

public class MIRElementNamePart extends MIRObject {
	public boolean getQuoted() {
		return value("Quoted", false);
	}

	public void setQuoted(boolean quoted) {
		put("Quoted", quoted);
	}

	public void setPosition(short position) {
		put("Position", position);
	}
}
