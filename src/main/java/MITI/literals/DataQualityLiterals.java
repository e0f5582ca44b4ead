/*
 * Defines the text literals for data profiling and sampling messages as constants that all belong
 * to one shared collection instance. The private constructor creates that single instance, which
 * is stored in COLLECTION. Each constant is then built as an inner TextLiteral of that instance,
 * pairing a lowercase key with its default text. Callers either use a constant directly or look
 * one up by key through get, which delegates to the collection. Static fields initialize in
 * textual order, so COLLECTION must stay declared above the constants, or the first COLLECTION.new
 * call would throw a NullPointerException.
 */
package MITI.literals;

import MITI.util.text.TextLiteralCollection;

/**
 * This class can be used to manage text literals that are related to the
 * DataQuality library
 */
public class DataQualityLiterals extends TextLiteralCollection {

	// *************************************************************************
	// * CONSTRUCTORS/INITIALIZERS
	// *************************************************************************

	/**
	 * Instantiates a new instance of the DataQualityLiterals collection.
	 */
	private DataQualityLiterals() {
		// Because the constructor is private, only this class can create an instance, and
		// COLLECTION is the only instance the shown code creates. The name passed to the base
		// class identifies this group of literals.
		super("DataQuality");
	}

	// *************************************************************************
	// * FIELDS
	// *************************************************************************

	private static TextLiteralCollection COLLECTION = new DataQualityLiterals();

	// *************************************************************************
	// * INITIALIZERS
	// *************************************************************************

	public static final TextLiteral DBG_WATCHER_STARTING = COLLECTION.new TextLiteral("dbg_watcher_starting",
			"Starting DataProfiling watcher...");
	/**
	 * Each key repeats the constant's name in lowercase, so DBG_WATCHER_STOPPING uses
	 * dbg_watcher_stopping, the string a caller would pass to get for this message.
	 */
	public static final TextLiteral DBG_WATCHER_STOPPING = COLLECTION.new TextLiteral("dbg_watcher_stopping",
			"Stopping DataProfiling watcher...");
	public static final TextLiteral DBG_WATCHER_ABORTED = COLLECTION.new TextLiteral("dbg_watcher_aborted",
			"DataProfiling watcher has been aborted.");
	public static final TextLiteral WRN_WATCHER_FAILED = COLLECTION.new TextLiteral("wrn_watcher_failed",
			"DataProfiling watcher failed.");
	/**
	 * The single placeholder {0} takes the name of the object whose profiling results could not be
	 * deserialized.
	 */
	public static final TextLiteral WRN_WATCHER_DESERIALIZATION_FAILED = COLLECTION.new TextLiteral(
			"wrn_watcher_deserialization_failed", "Failed to deserialize DataProfiling results for object '{0}'.");
	/**
	 * The {0} argument is the response XML text itself, so the whole payload ends up inside the
	 * message.
	 */
	public static final TextLiteral INFO_WATCHER_RESPONSE = COLLECTION.new TextLiteral("info_watcher_response",
			"response XML: '{0}'.");
	public static final TextLiteral DBG_PROFILER_CONNECT = COLLECTION.new TextLiteral("dbg_profiler_connect",
			"Data profiler connecting...");
	public static final TextLiteral DBG_PROFILER_DISCONNECT = COLLECTION.new TextLiteral("dbg_profiler_disconnect",
			"Data profiler disconnecting...");
	/**
	 * The open and close messages each take one argument at {0}, the item being opened or closed,
	 * while the neighbouring profiler step messages take none.
	 */
	public static final TextLiteral DBG_PROFILER_OPEN = COLLECTION.new TextLiteral("dbg_profiler_open",
			"Data profiler opening '{0}'...");
	public static final TextLiteral DBG_PROFILER_CLOSE = COLLECTION.new TextLiteral("dbg_profiler_close",
			"Data profiler closing '{0}'...");
	public static final TextLiteral DBG_PROFILER_SAMPLE = COLLECTION.new TextLiteral("dbg_profiler_sample",
			"Data profiler extracting data sample...");
	public static final TextLiteral DBG_PROFILER_PROFILE = COLLECTION.new TextLiteral("dbg_profiler_profile",
			"Data profiler processing...");
	public static final TextLiteral DBG_PROFILER_SUMMARIZE = COLLECTION.new TextLiteral("dbg_profiler_summarize",
			"Data profiler summarizing collected information...");
	public static final TextLiteral DBG_PROFILER_OPERATIONAL = COLLECTION.new TextLiteral("dbg_profiler_operational",
			"Data profiler collecting operational metadata...");
	/**
	 * Whatever text is passed as {0} appears after the colon, so the failure detail follows the
	 * fixed prefix.
	 */
	public static final TextLiteral ERR_PROFILER_FAILED = COLLECTION.new TextLiteral("err_profiler_failed",
			"Data profiler failed: {0}");

	public static final TextLiteral ERR_UNLICENSED = COLLECTION.new TextLiteral("err_unlicensed",
			"Data Profiling operation is not licensed.");

	/**
	 * The full variant takes three arguments in order: profiled record count, total record count,
	 * then object name. For example, 100 and 5000 give "of 100 records (out of 5000 records)". The
	 * shorter variant below omits the total, so its object name moves to {1}.
	 */
	public static final TextLiteral STS_START_PROCESSING_RESULTS_FULL = COLLECTION.new TextLiteral(
			"sts_start_processing_results_full",
			"Processing results of data sampling and data profiling of {0} records (out of {1} records) for object '{2}'...");
	public static final TextLiteral STS_START_PROCESSING_RESULTS = COLLECTION.new TextLiteral(
			"sts_start_processing_results",
			"Processing results of data sampling and data profiling of {0} records for object '{1}'...");
	public static final TextLiteral STS_END_PROCESSING_RESULTS = COLLECTION.new TextLiteral(
			"sts_end_processing_results", "Processed data profiling/sampling results successfully.");
	/**
	 * The {0} argument names the feature whose profiling results were set.
	 */
	public static final TextLiteral DBG_SET_FEATURE_RESULTS = COLLECTION.new TextLiteral("dbg_set_feature_results",
			"Set data profiling results for feature '{0}'.");
	public static final TextLiteral WRN_FAILED_PROCESSING_RESULTS = COLLECTION.new TextLiteral(
			"wrn_failed_processing_results", "Failed processing data profiling/sampling results.");

	/**
	 * Both detection messages exist so that a count of zero can be reported with the no-objects
	 * wording rather than "Detected 0 Object(s)".
	 */
	public static final TextLiteral STS_OBJECTS_DETECTED = COLLECTION.new TextLiteral("sts_objects_detected",
			"Detected {0} Object(s) to data profile.");
	public static final TextLiteral STS_NOOBJECTS_DETECTED = COLLECTION.new TextLiteral("sts_noobjects_detected",
			"There are no objects detected to data profile");
	public static final TextLiteral DBG_MIMB_START = COLLECTION.new TextLiteral("dbg_mimb_start",
			"Calling MIMB driver to do data profiling.");
	public static final TextLiteral DBG_MIMB_END = COLLECTION.new TextLiteral("dbg_mimb_end",
			"MIMB driver returned control to the operation.");

	public static final TextLiteral WRN_PROFILINGOBJECTS_EMPTY = COLLECTION.new TextLiteral(
			"wrn_profilingobjects_empty", "The list of objects to profile is empty.");
	/**
	 * The thread count goes in {0}, and the wording "thread(s)" covers both one and many.
	 */
	public static final TextLiteral DBG_THREADS = COLLECTION.new TextLiteral("dbg_threads", "Identified {0} thread(s).");
	public static final TextLiteral INFO_DQ_PARAMETERS = COLLECTION.new TextLiteral("info_dq_parameters", "Data Quality: {0}");
	/**
	 * Argument positions differ between the three request messages. The combined one takes the
	 * sample count at {0}, the profile count at {1} and the objects at {2}. The profiling-only and
	 * sampling-only ones take a single count at {0} and the objects at {1}.
	 */
	public static final TextLiteral STS_DPDS_PARAMETERS = COLLECTION.new TextLiteral("sts_dpds_parameters",
			"Requesting data sampling of {0} records and data profiling of {1} records for object(s) '{2}'...");
	public static final TextLiteral STS_DP_PARAMETERS = COLLECTION.new TextLiteral("sts_dp_parameters",
			"Requesting data profiling of {0} records for object(s) '{1}'...");
	public static final TextLiteral STS_DS_PARAMETERS = COLLECTION.new TextLiteral("sts_ds_parameters",
			"Requesting data sampling of {0} records for object(s) '{1}'...");

	public static final TextLiteral STS_OBJECT_UPTODATE = COLLECTION.new TextLiteral("sts_object_uptodate",
			"Object '{0}' is up to date.");

	/**
	 * The start and finish deletion messages both take the object count at {0}.
	 */
	public static final TextLiteral STS_START_DELETING = COLLECTION.new TextLiteral("sts_start_deleting",
			"Start deleting data profiling/sampling information from {0} objects...");

	public static final TextLiteral STS_DELETED = COLLECTION.new TextLiteral("sts_deleted",
			"Deleted data profiling/sampling information from {0} objects...");
	/**
	 * This message takes no arguments; its text states that corrupted profiling XML means the
	 * profiling has to be run again.
	 */
	public static final TextLiteral DBG_DATAPROFILING_CORRUPTED = COLLECTION.new TextLiteral(
			"dbg_dataprofiling_corrupted", "Data profiling xml is corrupted. Data profiling needs to be redone.");
	/**
	 * The {0} argument is the number of reconnect attempts still remaining.
	 */
	public static final TextLiteral WRN_FAILED_ACCESS_MIMB = COLLECTION.new TextLiteral(
			"wrn_failed_access_mimb", "Failed to access MIMB. Will try to reconnect {0} more time(s).");

	
	// *************************************************************************
	// * METHODS
	// *************************************************************************

	static public final TextLiteral get(String key) {
		// The lookup is delegated to the shared instance by key; what comes back for an unknown
		// key is decided by getLiteral.
		return COLLECTION.getLiteral(key);
	}
}
