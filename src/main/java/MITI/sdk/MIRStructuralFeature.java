/*
 * Feature base adding an optional flag, stored as a boolean value.
 */
package MITI.sdk;

public abstract class MIRStructuralFeature extends MIRFeature {
	public void setOptional(boolean optional) {
		put("Optional", optional);
	}
}
