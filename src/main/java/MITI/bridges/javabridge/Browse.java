/*
 * A bridge kind that returns a directory structure for a base name.
 */
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.sdk.MIRDirectoryStructureModel;

public interface Browse {
	MIRDirectoryStructureModel browse(String baseName, BridgeOptions options) throws MIRException;
}
