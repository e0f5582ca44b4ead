/*
 * Loads a file through MIRAllClasses and returns the result as a model; any other result, null
 * included, raises a MIRException that names the file.
 */
package MITI.sdk.mix;

import MITI.MIRException;
import MITI.sdk.MIRAllClasses;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import java.io.File;

/** Reads model files. */
public class MIRMIXImport {
	public static MIRModel load(File file) throws MIRException {
		MIRObject model = MIRAllClasses.load(file);
		if (!(model instanceof MIRModel))
			throw new MIRException("The file " + file + " holds no model");
		return (MIRModel) model;
	}
}
