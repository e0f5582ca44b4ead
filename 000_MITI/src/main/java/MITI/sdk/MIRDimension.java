package MITI.sdk;

public class MIRDimension extends MIRClassifier {
	public MIRHierarchy getHierarchy(String name) {
		return named("Hierarchy", name);
	}
}
