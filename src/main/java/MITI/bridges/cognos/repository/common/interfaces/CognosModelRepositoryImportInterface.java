/*
 * Configures the Cognos import for one model: single-model output with the model parameter added.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;

/** One model of the Cognos repository. */
public class CognosModelRepositoryImportInterface extends CognosImportInterfaceBase {
	public CognosModelRepositoryImportInterface() {
		super(false, MBI_COGNR.BP_MODEL);
	}
}
