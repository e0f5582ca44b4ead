/*
 * Background task that exports one dataflow's definition file through the REST client and stores
 * the file on the dataflow. It succeeds only when a file came back; an export error is logged
 * under the dataflow's name and reported as failure.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataFlow;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.concurrent.DownloadTask;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;

/**
 * Exports a dataflow's definition (model.json) and hands it to the dataflow.
 */
class DownloadDataFlowTask extends DownloadTask {
	private final RestClient client;
	private final Group group;
	private final DataFlow dataflow;

	DownloadDataFlowTask(RestClient client, Group group, DataFlow dataflow) {
		this.client = client;
		this.group = group;
		this.dataflow = dataflow;
	}

	@Override
	protected boolean execute() {
		try {
			dataflow.setFile(client.exportDataflow(group, dataflow));
			// An export that returns no file counts as a failure.
			return dataflow.getFile() != null;
		} catch (MIRException e) {
			MBI_PWBI.ERROR_DOWNLOADING_DATAFLOW.log(dataflow.getName(), e.getMessage());
			// Returning false lets the caller go on with the other downloads.
			return false;
		}
	}
}
