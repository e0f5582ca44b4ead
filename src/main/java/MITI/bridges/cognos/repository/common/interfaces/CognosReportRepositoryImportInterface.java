/*
 * Configures the Cognos import for one report: single-model output with the report parameter
 * added.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;

/** One report of the Cognos repository. */
public class CognosReportRepositoryImportInterface extends CognosImportInterfaceBase {
	public CognosReportRepositoryImportInterface() {
		super(false, MBI_COGNR.BP_REPORT);
	}
}
