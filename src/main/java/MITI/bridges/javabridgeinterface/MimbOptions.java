/*
 * Keeps options in insertion order; the runner fills them from the command line before checking
 * mandatory ones.
 */
package MITI.bridges.javabridgeinterface;

import java.util.LinkedHashMap;
import java.util.Map;

import MITI.MIRException;

/**
 * The values that the host gives to a bridge's parameters, by parameter id.
 */
public class MimbOptions {
	final Map<String, MimbOption> options = new LinkedHashMap<String, MimbOption>();

	public MimbOption addOption(Parameter parameter) {
		// Adding an id twice returns the same option, so a later value replaces the earlier one.
		return options.computeIfAbsent(parameter.getParameterId(), id -> new MimbOption());
	}

	public MimbOption getOption(String parameterId) {
		return options.get(parameterId);
	}

	public String getOptionValue(String parameterId, boolean mandatory) throws MIRException {
		MimbOption option = options.get(parameterId);
		// An absent option reads as empty, so it fails only when mandatory.
		String value = option == null ? "" : option.getValue();
		if (mandatory && value.isEmpty())
			throw new MIRException("The mandatory parameter '" + parameterId + "' has no value.");
		return value;
	}
}
