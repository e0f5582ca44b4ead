/*
 * Background task that fetches one page of workspace groups through the REST client, using the
 * skip, top and filter it was built with; getGroups returns the page after execute has run.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Groups;
import MITI.bridges.concurrent.Task;

/**
 * Reads one page of groups.
 */
class DownloadGroupsTask extends Task {
	private final RestClient client;
	private final int skip;
	private final int top;
	private final String filter;
	private Groups groups;

	DownloadGroupsTask(RestClient client, int skip, int top, String filter) {
		this.client = client;
		this.skip = skip;
		this.top = top;
		this.filter = filter;
	}

	@Override
	protected boolean execute() throws Exception {
		groups = client.getGroups(top, skip, filter);
		return true;
	}

	/**
	 * Null until execute has completed.
	 */
	Groups getGroups() {
		return groups;
	}
}
