/*
 * Background task that exports one report's file through the REST client and stores the file on
 * the report. An export error is logged with the message for a paginated or a Power BI report, and
 * the task then fails.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.bridges.concurrent.DownloadTask;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;

/**
 * Exports a report's file (.pbix, or .rdl for a paginated report) and hands it to the report.
 */
class DownloadReportTask extends DownloadTask {
	private final RestClient client;
	private final Group group;
	private final PowerBIReport report;

	DownloadReportTask(RestClient client, Group group, PowerBIReport report) {
		this.client = client;
		this.group = group;
		this.report = report;
	}

	@Override
	protected boolean execute() {
		try {
			report.setFile(client.exportReport(group, report));
			// Success only means that the export call returned; the stored file itself is not
			// checked.
			return true;
		} catch (MIRException e) {
			(report.isPaginatedReport() ? MBI_PWBI.ERROR_DOWNLOADING_PAGINATED_REPORT : MBI_PWBI.ERROR_DOWNLOADING_POWERBI_REPORT)
					.log(report.getName(), e.getMessage());
			// Returning false lets the caller go on with the other reports.
			return false;
		}
	}
}
