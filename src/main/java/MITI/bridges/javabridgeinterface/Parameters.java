/*
 * Parameters a bridge declares, keyed by id in declaration order; the runner looks command-line
 * ids up here.
 */
package MITI.bridges.javabridgeinterface;

import java.util.LinkedHashMap;
import java.util.Map;

import MITI.util.text.BridgeOptionLiteral;

public class Parameters {
	final Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();

	public void addParameter(BridgeOptionLiteral option, boolean mandatory, String[] fileExtensions,
			Parameter.OpenMode openMode, boolean flag) {
		// Only the option and the mandatory flag are kept, and a repeated id replaces the earlier
		// parameter.
		parameters.put(option.getParameterId(), new Parameter(option, mandatory));
	}

	public Parameter getParameter(String parameterId) {
		return parameters.get(parameterId);
	}
}
