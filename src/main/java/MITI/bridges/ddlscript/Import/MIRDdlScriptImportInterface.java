/*
 * Names the DDL script import's bridge class and specification for the shared import interface
 * base.
 */
package MITI.bridges.ddlscript.Import;

import MITI.messages.MIRDdlScript.MBI_DDLSC;
import MITI.util.text.BridgeSpecificationLiteral;

/** The DDL script import as the host calls it. */
public class MIRDdlScriptImportInterface extends MIRDdlScriptImportInterfaceBase {

    @Override
    protected String getClassName(boolean isMultiModel) {
        // Picks a nested class by mode: true gives ...$MIRDdlScriptImportMultiModel, false gives
        // ...$MIRDdlScriptImportSingleModel.
        return "MITI/bridges/ddlscript/Import/MIRDdlScriptImport$MIRDdlScriptImport"
                + (isMultiModel ? "MultiModel" : "SingleModel");
    }

    @Override
    protected BridgeSpecificationLiteral getSpecificationLiteral() {
        return MBI_DDLSC.BRIDGE_SPEC_DDLSCRIPT_IMPORT;
    }
}
