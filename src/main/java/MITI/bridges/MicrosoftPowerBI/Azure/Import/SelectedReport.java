package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.Task;
import MITI.sdk.MIRStoreContent;

/**
 * A report to import: its content, its cached model file and the task that imports it.
 */
class SelectedReport {
	MIRStoreContent content;
	PowerBIReport report;
	MIMBCacheResourceFile xmiResource;
	Task mimbTask;
}
