package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Dashboard;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataFlow;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSet;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.sdk.MIRDate;

/**
 * Native ids of the Power BI items, in the form of their REST paths, such as
 * "groups/<workspace id>/reports/<report id>", and service dates.
 */
final class Util {
	private Util() {
	}

	static String getGroupNativeId(Group group) {
		return getGroupNativeId(group.getId());
	}

	static String getGroupNativeId(String groupId) {
		return "groups/" + groupId;
	}

	static String getDataSetNativeId(Group group, DataSet dataset) {
		return getDataSetNativeId(group, dataset.getId());
	}

	static String getDataSetNativeId(Group group, String datasetId) {
		return getGroupNativeId(group) + "/datasets/" + datasetId;
	}

	static String getReportNativeId(Group group, PowerBIReport report) {
		return getReportNativeId(group, report.getId());
	}

	static String getReportNativeId(Group group, String reportId) {
		return getGroupNativeId(group) + "/reports/" + reportId;
	}

	static String getDashboardNativeId(Group group, Dashboard dashboard) {
		return getGroupNativeId(group) + "/dashboards/" + dashboard.getId();
	}

	static String getDataFlowNativeId(Group group, DataFlow dataflow) {
		return getGroupNativeId(group) + "/dataflows/" + dataflow.getId();
	}

	/**
	 * An ISO-8601 date such as 2023-01-03T09:45:11.6066667Z; a date without a zone is in UTC. No
	 * date, or one that does not parse, gives MIRDate.NONE.
	 */
	static MIRDate convertDate(String date) {
		if (date == null || date.isEmpty()) {
			return MIRDate.NONE;
		}
		MIRDate result = new MIRDate(date);
		return result.isNull() ? new MIRDate(date + "Z") : result;
	}
}
