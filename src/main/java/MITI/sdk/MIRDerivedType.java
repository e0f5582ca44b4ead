/*
 * A type derived from one concrete type, storing a data type name that defaults to empty, plus
 * length and scale.
 */
package MITI.sdk;

public class MIRDerivedType extends MIRType {
	public void setLength(int length) {
		put("Length", length);
	}

	public void setScale(int scale) {
		put("Scale", scale);
	}

	public String getDataType() {
		return value("DataType", "");
	}

	public void setDataType(String dataType) {
		put("DataType", dataType);
	}

	public boolean addDerivedFromConcreteType(MIRType type) {
		// Passes ONE, with DerivedType as the inverse role on the concrete type.
		return add("DerivedFromConcreteType", type, "DerivedType", ONE);
	}

	public MIRType getDerivedFromConcreteType() {
		return one("DerivedFromConcreteType");
	}

	public MIRType getArrayOfType() {
		return one("ArrayOfType");
	}
}
