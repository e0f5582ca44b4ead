package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * A shared data source (.rds) of the report server's catalog.
 */
public class DataSource extends CatalogItem {
	public DataSource(JSONObject json) {
		super(json);
	}
}
