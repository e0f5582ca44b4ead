/*
 * Runtime content whose getter returns the design content that owns it, or null.
 */
package MITI.sdk;

public class MIRDiRuntimeContent extends MIRContent {
	public MIRDiDesignContent getDiDesignContent() {
		return one("^DiDesignContent");
	}
}
