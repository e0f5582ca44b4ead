/*
 * A classifier that stores C++ class-type and persistence values and links its operations with
 * inverse role ^AssociatedClass.
 */
package MITI.sdk;

public class MIRClass extends MIRClassifier {
	public void setCppClassType(byte cppClassType) {
		put("CppClassType", cppClassType);
	}

	public void setCppPersistent(boolean cppPersistent) {
		put("CppPersistent", cppPersistent);
	}

	public boolean addOperation(MIROperation operation) {
		return add("Operation", operation, "^AssociatedClass", 0);
	}
}
