package MITI.sdk;

/** Logical base-type names of data types. */
public class MIRBaseTypeList {
	/** The data type names are the logical names; null gives "". */
	public static String getLogicalName(String dataType) {
		return dataType == null ? "" : dataType;
	}
}
