package MITI.bridges.qliksense.Import.QlikSenseObject.Cloud;

/**
 * A space of Qlik Cloud.
 */
public class Space {
	public String name;
}
