/*
 * A bridge kind that imports one model from its option values.
 */
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.sdk.MIRModel;

public interface ModelImport {
	MIRModel run(BridgeOptions options) throws MIRException;
}
