package MITI.sdk;

public class MIRReportItem extends MIRModelObject {
	public void setPosition(short position) {
		put("Position", position);
	}
}
