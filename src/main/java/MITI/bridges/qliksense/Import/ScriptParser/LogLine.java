package MITI.bridges.qliksense.Import.ScriptParser;

/**
 * A statement that a reload log shows as run.
 */
public class LogLine {
	public final String statement;

	LogLine(String statement) {
		this.statement = statement;
	}
}
