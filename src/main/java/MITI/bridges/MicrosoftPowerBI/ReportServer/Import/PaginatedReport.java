package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * A paginated report (.rdl), of catalog type Report of the report server's catalog.
 */
public class PaginatedReport extends CatalogItem {
	public PaginatedReport(JSONObject json) {
		super(json);
	}
}
