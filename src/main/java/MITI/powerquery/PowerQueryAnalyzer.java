package MITI.powerquery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The lineage of a Power Query (M) expression: the data sources it reads (a data-source call and the navigation
 * steps after it, such as {[Schema="dbo",Item="Sales"]}[Data]), the other queries it names, and the source columns
 * of each result column through renamed, added and duplicated columns. Any other function passes on the sources of
 * its arguments, the first argument's first.
 */
public class PowerQueryAnalyzer {
	/** The data-source functions: system type, then the store type and the arguments: D server and database, S server, F path or URL, W none (dataflows). */
	private static final Map<String, String[]> FUNCTIONS = new HashMap<String, String[]>();
	private static final Set<String> KEYWORDS = Set.of("let", "in", "each", "if", "then", "else", "and", "or", "not",
			"meta", "type", "as", "is", "try", "otherwise", "error", "null", "true", "false");

	static {
		String[] table = { "Sql.Database", "MICROSOFT SQL SERVER", "0D", "Sql.Databases", "MICROSOFT SQL SERVER", "0S",
				"Oracle.Database", "ORACLE", "0S", "PostgreSQL.Database", "POSTGRESQL", "0D", "Snowflake.Databases",
				"SNOWFLAKE", "0S", "AnalysisServices.Database", "MICROSOFT SSAS API", "1D", "File.Contents", "FILE", "0F",
				"Web.Contents", "WEB", "0F", "PowerBI.Dataflows", "MICROSOFT POWERBI DATAFLOW", "1W" };
		for (int i = 0; i < table.length; i += 3)
			FUNCTIONS.put(table[i], new String[] { table[i + 1], table[i + 2] });
	}

	/** A data source read by the expression, or (query set) another query that it names. */
	public static class Source {
		public final String function, systemType;
		public final byte storeType;
		/** D, S (a database source), F (a file or URL), W (a dataflow) or Q (a query). */
		public final char kind;
		/** For a dataflow, the server is the workspace id and the database the dataflow id; the table is the entity. */
		public String server, database, schema, table, path, query;

		Source(String function, String[] spec) {
			this.function = function;
			systemType = spec[0];
			storeType = (byte) (spec[1].charAt(0) - '0');
			kind = spec[1].charAt(1);
		}

		/** A copy moved by a navigation step: Schema, Item, Name (with Kind Database, Schema...), or a dataflow's keys. */
		Source navigate(Map<String, String> step) {
			Source s = new Source(function, new String[] { systemType, "" + storeType + kind });
			s.server = server;
			s.database = database;
			s.schema = schema;
			s.table = table;
			s.path = path;
			String name = step.get("Name"), nameKind = step.get("Kind");
			if (kind == 'W') {
				s.server = step.getOrDefault("workspaceId", server);
				s.database = step.getOrDefault("dataflowId", database);
				s.table = step.getOrDefault("entity", table);
				return s;
			}
			s.schema = step.getOrDefault("Schema", schema);
			s.table = step.getOrDefault("Item", table);
			if ("Database".equals(nameKind) || name != null && nameKind == null && kind == 'S' && database == null)
				s.database = name;
			else if ("Schema".equals(nameKind))
				s.schema = name;
			else if (name != null)
				s.table = name;
			return s;
		}
	}

	/** The result of an analysis. */
	public static class Result {
		private final Value value;
		private final List<Step> steps;

		Result(Value value, List<Step> steps) {
			this.value = value;
			this.steps = steps;
		}

		public List<Source> getSources() {
			return value.sources;
		}

		/** The columns of the sources that the result column comes from; a column not made by a step comes from its name. */
		public List<String> getSourceColumns(String column) {
			return value.columns.getOrDefault(column, List.of(column));
		}

		/** The steps that name the column or one of its source columns, one "name = expression" a line. */
		public String getSteps(String column) {
			Set<String> names = new HashSet<String>(getSourceColumns(column));
			names.add(column);
			StringBuilder text = new StringBuilder();
			for (Step step : steps)
				if (!Collections.disjoint(step.strings, names))
					text.append(text.length() > 0 ? "\n" : "").append(step.text);
			return text.toString();
		}
	}

	private static class Step {
		final String text;
		final Set<String> strings = new HashSet<String>();

		Step(String text) {
			this.text = text;
		}
	}

	/** What an expression gives: a text when it is one, the sources it reads, and the source columns of its columns. */
	private static class Value {
		String text;
		final List<Source> sources = new ArrayList<Source>();
		final Map<String, List<String>> columns = new HashMap<String, List<String>>();

		Value merge(Value other, boolean withText) {
			if (text == null && withText)
				text = other.text;
			sources.addAll(other.sources);
			other.columns.forEach(columns::putIfAbsent);
			return this;
		}

		List<String> sourceColumns(String column) {
			return columns.getOrDefault(column, List.of(column));
		}
	}

	private static class Token {
		final char kind;
		final String text;
		final int start, end;

		Token(char kind, String text, int start, int end) {
			this.kind = kind;
			this.text = text;
			this.start = start;
			this.end = end;
		}

		boolean is(String s) {
			return kind != 'S' && text.equals(s);
		}

		boolean opens() {
			return is("(") || is("{") || is("[");
		}
	}

	private final String text;
	private final Map<String, String> queries;
	private final Predicate<String> tables;
	private final Set<String> analysing;
	private final List<Token> tokens = new ArrayList<Token>();
	private final List<Step> steps = new ArrayList<Step>();
	private int[] match;

	private PowerQueryAnalyzer(String text, Map<String, String> queries, Predicate<String> tables, Set<String> analysing) {
		this.text = text;
		this.queries = queries;
		this.tables = tables;
		this.analysing = analysing;
		tokenize();
	}

	/**
	 * Analyses the expression. A name that no step of it defines is the query of that M text in queries, analysed in
	 * its place (parameters, queries not loaded), or a query that tables accepts, or else nothing.
	 */
	public static Result analyze(String expression, Map<String, String> queries, Predicate<String> tables) {
		PowerQueryAnalyzer analyzer = new PowerQueryAnalyzer(expression, queries, tables, new HashSet<String>());
		return new Result(analyzer.value(), analyzer.steps);
	}

	private Value value() {
		return expression(0, tokens.size(), new HashMap<String, Value>(), true);
	}

	private void tokenize() {
		int n = text.length();
		for (int i = 0; i < n;) {
			char c = text.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
				i++;
			else if (text.startsWith("//", i))
				i = text.indexOf('\n', i) < 0 ? n : text.indexOf('\n', i);
			else if (text.startsWith("/*", i))
				i = text.indexOf("*/", i + 2) < 0 ? n : text.indexOf("*/", i + 2) + 2;
			else if (c == '"' || text.startsWith("#\"", i)) {
				StringBuilder s = new StringBuilder();
				for (i = text.indexOf('"', i) + 1; i < n; i++)
					if (text.charAt(i) != '"')
						s.append(text.charAt(i));
					else if (i + 1 < n && text.charAt(i + 1) == '"')
						s.append(text.charAt(++i));
					else
						break;
				tokens.add(new Token(c == '"' ? 'S' : 'I', s.toString(), start, i = Math.min(i + 1, n)));
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '#') {
				for (i++; i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
						|| text.charAt(i) == '.' && i + 1 < n && Character.isLetterOrDigit(text.charAt(i + 1))); i++)
					;
				tokens.add(new Token(Character.isDigit(c) ? 'N' : 'I', text.substring(start, i), start, i));
			} else {
				i += i + 1 < n && List.of("=>", "<=", ">=", "<>", "..", "??").contains(text.substring(i, i + 2)) ? 2 : 1;
				tokens.add(new Token('P', text.substring(start, i), start, i));
			}
		}
		match = new int[tokens.size()];
		List<Integer> open = new ArrayList<Integer>();
		for (int i = 0; i < tokens.size(); i++) {
			match[i] = tokens.size();
			if (tokens.get(i).opens())
				open.add(i);
			else if (!open.isEmpty() && (tokens.get(i).is(")") || tokens.get(i).is("}") || tokens.get(i).is("]")))
				match[open.remove(open.size() - 1)] = i;
		}
	}

	/** The value of the tokens from..to; a let there holds the rest. Outer: the steps of its let are kept. */
	private Value expression(int from, int to, Map<String, Value> scope, boolean outer) {
		Value value = new Value();
		for (int i = from; i < to;) {
			if (tokens.get(i).is("let")) {
				int in = in(i, to);
				Map<String, Value> steps = new HashMap<String, Value>(scope);
				for (int[] binding : split(i + 1, in)) {
					int equals = find("=", binding[0], binding[1]);
					if (equals < binding[1]) {
						steps.put(name(binding[0], equals), expression(equals + 1, binding[1], steps, false));
						if (outer)
							this.steps.add(step(binding[0], binding[1]));
					}
				}
				return value.merge(expression(in + 1, to, steps, false), true);
			}
			i = term(i, to, scope, value);
		}
		return value;
	}

	/** Adds the value of the term at i (a text, name, call, list, record or parenthesis, then its navigation) to value; returns the index after it. */
	private int term(int i, int to, Map<String, Value> scope, Value value) {
		Token token = tokens.get(i);
		Value term = null;
		int next = i + 1;
		if (token.kind == 'S') {
			term = new Value();
			term.text = token.text;
		} else if (token.kind == 'I' && !KEYWORDS.contains(token.text)) {
			if (next < to && tokens.get(next).is("(")) {
				term = call(token.text, split(next + 1, Math.min(match[next], to)), scope);
				next = match[next] + 1;
			} else
				term = reference(token.text, scope);
		} else if (token.opens()) {
			next = match[i] + 1;
			term = new Value();
			for (int[] item : split(i + 1, Math.min(match[i], to))) {
				int equals = token.is("[") ? find("=", item[0], item[1]) : item[0] - 1;
				if (!token.is("[") || equals < item[1])
					term.merge(expression(equals + 1, item[1], scope, false), token.is("("));
			}
		}
		for (; term != null && next < to; next++)
			if (tokens.get(next).is("{")) {
				term = navigate(term, next + 1, Math.min(match[next], to), scope);
				next = match[next];
			} else if (tokens.get(next).is("["))
				next = match[next];
			else if (!tokens.get(next).is("?"))
				break;
		if (term != null)
			value.merge(term, true);
		return next;
	}

	/** A record {[Key="value",...]} moves each source; a position {0} keeps them. */
	private Value navigate(Value value, int from, int to, Map<String, Value> scope) {
		if (from >= to || !tokens.get(from).is("["))
			return value;
		Map<String, String> step = new HashMap<String, String>();
		for (int[] field : split(from + 1, Math.min(match[from], to))) {
			int equals = find("=", field[0], field[1]);
			if (equals < field[1])
				step.put(name(field[0], equals), expression(equals + 1, field[1], scope, false).text);
		}
		Value moved = new Value();
		for (Source source : value.sources)
			moved.sources.add(source.query == null ? source.navigate(step) : source);
		return moved;
	}

	private Value reference(String name, Map<String, Value> scope) {
		if (scope.containsKey(name))
			return scope.get(name);
		String query = queries.get(name);
		if (query != null && analysing.add(name))
			try {
				return new PowerQueryAnalyzer(query, queries, tables, analysing).value();
			} finally {
				analysing.remove(name);
			}
		Value value = new Value();
		if (tables.test(name)) {
			Source source = new Source(null, new String[] { null, "0Q" });
			source.query = name;
			value.sources.add(source);
		}
		return value;
	}

	private Value call(String function, List<int[]> arguments, Map<String, Value> scope) {
		List<Value> values = new ArrayList<Value>();
		for (int[] argument : arguments)
			values.add(expression(argument[0], argument[1], scope, false));
		Value value = new Value();
		String[] spec = FUNCTIONS.get(function);
		if (spec != null) {
			// An argument that is no text, such as a parameter of unknown value, stands for itself
			List<String> texts = new ArrayList<String>();
			for (int i = 0; i < values.size(); i++)
				texts.add(values.get(i).text != null ? values.get(i).text : name(arguments.get(i)[0], arguments.get(i)[1]));
			Source source = new Source(function, spec);
			if (source.kind == 'F')
				source.path = texts.isEmpty() ? null : texts.get(0);
			else if (source.kind != 'W')
				source.server = texts.isEmpty() ? null : texts.get(0);
			if (source.kind == 'D' && texts.size() > 1)
				source.database = texts.get(1);
			value.sources.add(source);
			return value;
		}
		values.forEach(v -> value.merge(v, false));
		if (function.equals("Table.RenameColumns") && values.size() > 1) {
			List<String> names = strings(arguments.get(1));
			for (int i = 0; i + 1 < names.size(); i += 2)
				value.columns.put(names.get(i + 1), value.sourceColumns(names.get(i)));
		} else if (function.equals("Table.AddColumn") && values.size() > 2 && values.get(1).text != null) {
			List<String> columns = new ArrayList<String>();
			int[] body = arguments.get(2);
			for (int i = body[0]; i < body[1]; i++)
				if (tokens.get(i).is("[") && match[i] < body[1]) {
					columns.addAll(value.sourceColumns(name(i + 1, match[i])));
					i = match[i];
				}
			value.columns.put(values.get(1).text, columns);
		} else if (function.equals("Table.DuplicateColumn") && values.size() > 2 && values.get(2).text != null)
			value.columns.put(values.get(2).text, value.sourceColumns(values.get(1).text));
		return value;
	}

	/** The texts among the tokens of the range. */
	private List<String> strings(int[] range) {
		List<String> strings = new ArrayList<String>();
		for (int i = range[0]; i < range[1]; i++)
			if (tokens.get(i).kind == 'S')
				strings.add(tokens.get(i).text);
		return strings;
	}

	private Step step(int from, int to) {
		Step step = new Step(text.substring(tokens.get(from).start, tokens.get(to - 1).end));
		step.strings.addAll(strings(new int[] { from, to }));
		return step;
	}

	/** A name of one token, or of several (a field name may hold spaces). */
	private String name(int from, int to) {
		return to - from == 1 ? tokens.get(from).text : text.substring(tokens.get(from).start, tokens.get(to - 1).end);
	}

	/** The first token s at the top level of from..to, or to. */
	private int find(String s, int from, int to) {
		for (int i = from; i < to; i++)
			if (tokens.get(i).is(s))
				return i;
			else if (tokens.get(i).opens())
				i = match[i];
		return to;
	}

	/** The in of the let at i, or to. */
	private int in(int i, int to) {
		int depth = 0;
		for (i++; i < to; i++)
			if (tokens.get(i).opens())
				i = match[i];
			else if (tokens.get(i).is("let"))
				depth++;
			else if (tokens.get(i).is("in") && depth-- == 0)
				return i;
		return to;
	}

	/** The ranges between the commas at the top level of from..to. */
	private List<int[]> split(int from, int to) {
		List<int[]> ranges = new ArrayList<int[]>();
		int start = from;
		for (int i = from; i < to; i++)
			if (tokens.get(i).opens())
				i = Math.min(match[i], to);
			else if (tokens.get(i).is("let"))
				i = in(i, to);
			else if (tokens.get(i).is(",")) {
				if (i > start)
					ranges.add(new int[] { start, i });
				start = i + 1;
			}
		if (to > start)
			ranges.add(new int[] { start, to });
		return ranges;
	}
}
