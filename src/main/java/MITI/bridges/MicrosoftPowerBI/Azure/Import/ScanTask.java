package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.ScanRequest;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.ScanResult;
import MITI.bridges.concurrent.Task;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans a batch of workspaces with the admin scanner API: starts the scan, polls its status until
 * it has succeeded, then reads its result. The personal workspace "me" is not a workspace id that
 * the scanner knows, so it is left out.
 */
class ScanTask extends Task {
	private static final long POLL_INTERVAL_MS = 1000;
	private static final long TIMEOUT_MS = 30 * 60 * 1000;

	private final RestClient client;
	private final List<Group> groups;
	private ScanResult scanResult;

	ScanTask(RestClient client, List<Group> groups) {
		this.client = client;
		this.groups = groups;
	}

	@Override
	protected boolean execute() throws Exception {
		List<Group> workspaces = new ArrayList<>();
		for (Group group : groups) {
			if (!group.isMe()) {
				workspaces.add(group);
			}
		}
		if (workspaces.isEmpty()) {
			return false;
		}
		ScanRequest scan = client.startWorkspaceScan(workspaces);
		if (scan == null || scan.getId() == null) {
			return false;
		}
		String scanId = scan.getId();
		long deadline = System.currentTimeMillis() + TIMEOUT_MS;
		while (scan == null || !"Succeeded".equals(scan.getStatus())) {
			if (scan == null || scan.getStatus() == null || "Failed".equals(scan.getStatus()) || System.currentTimeMillis() > deadline) {
				MBI_PWBI.ADMIN_SCAN_FAILED.log(scanId, scan == null ? null : scan.getError() != null ? scan.getError() : scan.getStatus());
				return false;
			}
			Thread.sleep(POLL_INTERVAL_MS);
			scan = client.getWorkspaceScanStatus(scanId);
			MBI_PWBI.ADMIN_SCAN_STATUS.log(scanId, scan == null ? null : scan.getStatus());
		}
		scanResult = client.getWorkspaceScanResult(scanId);
		return scanResult != null;
	}

	ScanResult getScanResult() {
		return scanResult;
	}
}
