package MITI.bridges.qliksense.Import.QlikSenseObject.Cloud;

/**
 * A reload of an app: its log's id and whether it succeeded ("true").
 */
public class Reload {
	public String id;
	public String success;
}
