package MITI.sdk;

public class MIRLevel extends MIRModelObject {
	public MIRLevelAttribute getDefaultLevelAttribute() {
		return one("DefaultLevelAttribute");
	}
}
