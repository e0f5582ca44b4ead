package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * A shared data set (.rsd) of the report server's catalog.
 */
public class DataSet extends CatalogItem {
	public DataSet(JSONObject json) {
		super(json);
	}
}
