package MITI.bridges.qliksense.Import.QlikSenseObject;

/**
 * An app or QVD file of a repository import, with the stream that an app is published to.
 */
public class Document extends BaseDocument {
	public String streamName = "";
	public String streamId;
}
