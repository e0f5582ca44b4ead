package MITI.powerquery;

/**
 * The settings of the Power Query (M) lineage for the program's runs.
 */
public class PowerQueryOptions {
	private static final PowerQueryOptions instance = new PowerQueryOptions();

	private boolean propagateColumnsToLeft = true;
	private boolean summarizeAllSteps = false;
	private boolean allowMergeFileConnections = true;

	public static PowerQueryOptions getInstance() {
		return instance;
	}

	/** Whether a query's columns that its first data source lacks are made there, so their lineage reaches it. */
	public boolean isPropagateColumnsToLeft() {
		return propagateColumnsToLeft;
	}

	public void setPropagateColumnsToLeft(boolean propagateColumnsToLeft) {
		this.propagateColumnsToLeft = propagateColumnsToLeft;
	}

	/** Whether a column's lineage leaves out the query steps that the column goes through. */
	public boolean isSummarizeAllSteps() {
		return summarizeAllSteps;
	}

	public void setSummarizeAllSteps(boolean summarizeAllSteps) {
		this.summarizeAllSteps = summarizeAllSteps;
	}

	/** Whether the files of one folder share one store connection; else each file has its own. */
	public boolean isAllowMergeFileConnections() {
		return allowMergeFileConnections;
	}

	public void setAllowMergeFileConnections(boolean allowMergeFileConnections) {
		this.allowMergeFileConnections = allowMergeFileConnections;
	}
}
