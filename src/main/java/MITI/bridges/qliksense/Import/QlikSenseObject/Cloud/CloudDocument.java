package MITI.bridges.qliksense.Import.QlikSenseObject.Cloud;

import MITI.bridges.qliksense.Import.QlikSenseObject.BaseDocument;

/**
 * An app of Qlik Cloud and the space it belongs to.
 */
public class CloudDocument extends BaseDocument {
	public String spaceId;
}
