package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * A folder of the report server's catalog.
 */
public class Folder extends CatalogItem {
	public Folder(JSONObject json) {
		super(json);
	}
}
