package MITI.sdk;

public abstract class MIRNamespaceElement extends MIRModelObject {
	public MIRPackage getNamespace() {
		return one("^Namespace");
	}

	/** The nearest data package that contains this element, or null. */
	public MIRDataPackage getDataPackage() {
		MIRObject o = getParent();
		while (o != null && !(o instanceof MIRDataPackage))
			o = o.getParent();
		return (MIRDataPackage) o;
	}
}
