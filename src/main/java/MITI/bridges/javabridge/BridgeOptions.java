package MITI.bridges.javabridge;

import java.util.Map;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.util.text.BridgeOptionLiteral;

/**
 * The option values of a bridge run, by parameter id. An absent or empty value gives the option's
 * default, so a value is never null.
 */
public class BridgeOptions {
	private final Map<String, String> values;

	public BridgeOptions(Map<String, String> values) {
		this.values = values;
	}

	public boolean hasOption(BridgeOptionLiteral option) {
		return values.containsKey(option.getParameterId());
	}

	/** The option is given with a value that is not empty. */
	public boolean hasValue(BridgeOptionLiteral option) {
		String value = values.get(option.getParameterId());
		return value != null && !value.isEmpty();
	}

	public String getValue(BridgeOptionLiteral option) throws MIRException {
		return getValue(option, false);
	}

	public String getValue(BridgeOptionLiteral option, boolean mandatory) throws MIRException {
		String value = values.get(option.getParameterId());
		if (value == null || value.isEmpty())
			value = option.getDefaultValue();
		if (mandatory && value.isEmpty())
			throw new MIRException(MBCM.ERR_MISSING_MANDATORY_OPTION.getMessage(option.getParameterId()));
		return value;
	}

	/** True when the value is "true", ignoring case. */
	public boolean getBooleanValue(BridgeOptionLiteral option) throws MIRException {
		return getValue(option).equalsIgnoreCase("true");
	}
}
