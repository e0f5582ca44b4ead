package MITI.bridges.MicrosoftPowerBI.File.Import;

import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRReport;
import MITI.sdk.MIRReportDataSet;

public final class PowerBIUtil {
	/** The report's data set of that name; when there is none and create is set, a new one in the report, else null. */
	public static MIRReportDataSet getReportDataSet(MIRReport report, String name, boolean create) {
		for (MIRClassifier classifier : report.getClassifiers())
			if (classifier instanceof MIRReportDataSet && classifier.getName().equals(name))
				return (MIRReportDataSet) classifier;
		if (!create)
			return null;
		MIRReportDataSet dataSet = new MIRReportDataSet();
		dataSet.setName(name);
		report.addClassifier(dataSet);
		return dataSet;
	}
}
