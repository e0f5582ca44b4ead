package MITI.sdk;

/**
 * Classifier for an SQL view, storing its view statement text, which is empty until set.
 */
public class MIRSQLViewEntity extends MIRClassifier {
	public void setViewStatement(String viewStatement) {
		put("ViewStatement", viewStatement);
	}

	public String getViewStatement() {
		return value("ViewStatement", "");
	}
}
