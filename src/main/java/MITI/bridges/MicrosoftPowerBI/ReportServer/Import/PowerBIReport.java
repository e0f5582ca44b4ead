package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * A Power BI report (.pbix) of the report server's catalog.
 */
public class PowerBIReport extends CatalogItem {
	public PowerBIReport(JSONObject json) {
		super(json);
	}
}
