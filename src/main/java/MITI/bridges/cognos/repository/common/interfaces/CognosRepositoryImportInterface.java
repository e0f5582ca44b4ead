package MITI.bridges.cognos.repository.common.interfaces;

import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;

/** The Cognos repository as a multi-model import. */
public class CognosRepositoryImportInterface extends CognosImportInterfaceBase {
	public CognosRepositoryImportInterface() {
		super(true, MBI_COGNR.BP_REPOSITORY_SUBSET, MBI_COGNR.BP_ADD_DEPENDENT_OBJECTS);
	}
}
