package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.bridges.MicrosoftPowerBI.File.Import.MIRMicrosoftPowerBIFileImport;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.Task;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.sdk.MIRAllClasses;
import MITI.sdk.MIRStoreModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Imports a downloaded report file with the Power BI file import into the report's cached model
 * file. No import of paginated reports (.rdl) is at hand, so those fail and get the limited import.
 */
class ReportImportTask extends Task {
	private final PowerBIReport report;
	private final MIMBCacheResourceFile xmiResource;
	private final String additionalOptions;

	ReportImportTask(PowerBIReport report, MIMBCacheResourceFile xmiResource, String additionalOptions) {
		this.report = report;
		this.xmiResource = xmiResource;
		this.additionalOptions = additionalOptions;
	}

	@Override
	protected boolean execute() throws Exception {
		if (report.isPaginatedReport()) {
			MBI_PWBI.ERROR_IMPORTING_PAGINATED_REPORT.log(report.getName(),
					MBCM.UNSUPPORTED_BRIDGE_OPERATION.getMessage(MBI_PWBI.prefix(), "paginated report"));
			return false;
		}
		MBI_PWBI.IMPORTING_REPORT.log(report.getName(), report.getId());
		Map<String, String> values = new HashMap<>();
		values.put(MBI_PWBI.BP_FILE.getParameterId(), report.getFile().getPath());
		values.put(MBI_PWBI.BP_MISCELLANEOUS.getParameterId(), additionalOptions);
		MIRStoreModel model = new MIRMicrosoftPowerBIFileImport().run(new BridgeOptions(values));
		MIRAllClasses.save(model, xmiResource.getFile());
		xmiResource.setWritten();
		return true;
	}
}
