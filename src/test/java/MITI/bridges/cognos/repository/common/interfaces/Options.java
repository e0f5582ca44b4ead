/*
 * Test helper that builds a MimbOptions from a bridge's declared parameters, setting each one to
 * the value that follows its id.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import MITI.bridges.javabridgeinterface.BridgeInterface;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameters;

class Options {
	/** The bridge's options with the values given as id, value pairs. */
	static MimbOptions of(BridgeInterface bridge, String... values) {
		Parameters parameters = bridge.getParameters();
		MimbOptions options = new MimbOptions();
		// Values alternate between id and value, so an odd count throws when values[i + 1] is
		// read.
		for (int i = 0; i < values.length; i += 2)
			options.addOption(parameters.getParameter(values[i])).setValue(values[i + 1]);
		return options;
	}
}
