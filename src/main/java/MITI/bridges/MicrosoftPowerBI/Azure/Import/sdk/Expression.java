package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import org.json.simple.JSONObject;

/**
 * POJO representing a Expression in the POWER BI API
 *
 */
public class Expression {

	private String name;
	private String expression;
	
	/**
	 * The expression text is the M-code of the named expression; missing keys leave null.
	 */
	public Expression(JSONObject json) {
		this.name = (String) json.get("name");
		this.expression = (String) json.get("expression");
	}

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}
}
