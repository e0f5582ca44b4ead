package MITI.bridges.qliksense.Import.ScriptParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data that a load script, or the statements of a reload log, reads and writes: LOAD ... FROM a file, SQL
 * SELECT ... FROM a table of the last LIB CONNECT TO, STORE ... INTO a file, and Binary of an app.
 */
public class ScriptParser {
	private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	private static final String NAME = "(\\[[^\\]]*\\]|'[^']*'|\"[^\"]*\"|[^\\s;(]+)";
	private static final Pattern LABEL = Pattern.compile("^(\\[[^\\]]*\\]|\"[^\"]*\"|\\w+)\\s*:(?!/)\\s*", FLAGS);
	private static final Pattern CONNECT = Pattern.compile("^LIB\\s+CONNECT\\s+TO\\s+" + NAME, FLAGS);
	private static final Pattern BINARY = Pattern.compile("^BINARY\\s+" + NAME, FLAGS);
	private static final Pattern STORE = Pattern.compile("^STORE\\s.*?\\sINTO\\s+" + NAME, FLAGS);
	private static final Pattern FROM = Pattern.compile("\\bFROM\\s+" + NAME, FLAGS);
	private static final Pattern SQL = Pattern.compile("\\bSQL\\s|^SELECT\\s", FLAGS);
	private static final Pattern LOG_STATEMENT = Pattern.compile("(?:^|\\s)\\d{4}\\s+(\\S.*)$");

	/** What a statement reads or writes: a table of a connection (store type 0), an app or QVD file (1), another file (2). */
	public static class Source {
		public final String connection, path;
		public final byte storeType;
		public final boolean write;

		Source(String connection, String path, byte storeType, boolean write) {
			this.connection = connection;
			this.path = path;
			this.storeType = storeType;
			this.write = write;
		}
	}

	public final List<Source> sources = new ArrayList<Source>();

	public ScriptParser(String script) {
		String connection = "";
		for (String statement : script.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("(?m)^\\s*//.*$", "").split(";")) {
			statement = statement.trim();
			Matcher m = LABEL.matcher(statement);
			if (m.find())
				statement = statement.substring(m.end());
			if ((m = CONNECT.matcher(statement)).find())
				connection = unquote(m.group(1));
			else if ((m = BINARY.matcher(statement)).find())
				sources.add(new Source("", unquote(m.group(1)), (byte) 1, false));
			else if ((m = STORE.matcher(statement)).find())
				sources.add(file(unquote(m.group(1)), true));
			else if ((m = FROM.matcher(statement)).find())
				sources.add(SQL.matcher(statement).find() ? new Source(connection, unquote(m.group(1)), (byte) 0, false)
						: file(unquote(m.group(1)), false));
		}
	}

	private static Source file(String path, boolean write) {
		return new Source("", path, (byte) (path.toLowerCase().endsWith(".qvd") ? 1 : 2), write);
	}

	private static String unquote(String name) {
		char first = name.charAt(0);
		return first == '[' || first == '\'' || first == '"' ? name.substring(1, name.length() - 1) : name;
	}

	/** Adds the statement of a numbered line of a reload log ("time line-number statement"); other lines tell results. */
	public static void processLine(List<LogLine> result, String line) {
		Matcher m = LOG_STATEMENT.matcher(line);
		if (m.find())
			result.add(new LogLine(m.group(1).trim()));
	}
}
