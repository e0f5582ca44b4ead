package MITI.bridges.MicrosoftPowerBI.File;

/**
 * The last part of a Power Query column identity, "step.{column,position}": dbo_Sales.{Amount,1}
 * gives the classifier dbo_Sales, the feature Amount and the position 1 (-1 when absent).
 */
public class ColumnIdentifier {
	private final String text;
	private String classifierName;
	private String featureName;
	private int position = -1;

	public ColumnIdentifier(String text) {
		this.text = text;
	}

	public void parse() {
		int brace = text.lastIndexOf(".{");
		classifierName = brace < 0 ? text : text.substring(0, brace);
		if (brace >= 0) {
			String column = text.substring(brace + 2, text.endsWith("}") ? text.length() - 1 : text.length());
			int comma = column.lastIndexOf(',');
			featureName = comma < 0 ? column : column.substring(0, comma);
			if (comma >= 0 && column.substring(comma + 1).matches("\\d+"))
				position = Integer.parseInt(column.substring(comma + 1));
		}
	}

	public String getClassifierName() {
		return classifierName;
	}

	public String getFeatureName() {
		return featureName;
	}

	public int getPosition() {
		return position;
	}
}
