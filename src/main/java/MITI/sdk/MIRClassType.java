/*
 * A type that reads its linked class from the AssociatedClass role.
 */
package MITI.sdk;

public class MIRClassType extends MIRType {
	public MIRClass getAssociatedClass() {
		return one("AssociatedClass");
	}
}
