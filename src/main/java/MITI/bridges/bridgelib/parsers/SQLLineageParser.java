/*
 * Turns SQL text into lineage. init tokenizes the text, and parseStatements scans the tokens for
 * statement starts and hands each one to statement, which resets the per-statement tables, CTEs
 * and SELECT INTO flag before it descends. Names are read against a chain of Scope objects, one
 * per query level, and each output column keeps the features it reads, so map can pair every
 * written column with its sources by position. Subclasses steer the result through the hooks
 * onSelect, onTable, parameter, shadows, addClassifierMap and getDataPackage. All cursor state is
 * the token list t and the position p, so init must run before any parsing method.
 */
package MITI.bridges.bridgelib.parsers;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRConnectionDataSet;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRPackage;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;
import MITI.util.text.MessageLiteral;
import MITI.util.text.TextLiteralCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The SQL the parsers read: a tokenizer, and a recursive descent over SELECT (joins, sub-queries, WITH, set
 * operations), INSERT, UPDATE, DELETE and MERGE. Table names resolve through ParserBase, column names through the
 * FROM scope. A statement that writes a table yields a classifier map, with a feature map per written column. A
 * table of a schema that a store connection holds gets a shadow data set there, with the columns the SQL names.
 */
abstract class SQLLineageParser extends ParserBase {
	private static final TextLiteralCollection LITERALS = new TextLiteralCollection("SQLParsers") {
	};
	/**
	 * Takes the name of the object whose SQL is read as {0} and the exception message as {1};
	 * parseStatements logs it for each statement it skips.
	 */
	static final MessageLiteral WRN_SQL = new MessageLiteral("SQLP_W0001",
			LITERALS.new TextLiteral("wrn_sql", "The SQL of '{0}' was skipped: {1}"), MessageLiteral.MessageLevel.WARNING);

	/** Words that are never a column or an alias; OPERATORS among them continue an expression. */
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("SELECT FROM WHERE GROUP BY HAVING "
			+ "ORDER UNION INTERSECT EXCEPT MINUS ALL DISTINCT AS ON JOIN INNER LEFT RIGHT FULL OUTER CROSS NATURAL "
			+ "USING INTO VALUES SET UPDATE INSERT DELETE MERGE WHEN THEN ELSE END CASE AND OR NOT NULL IS IN LIKE "
			+ "ILIKE BETWEEN EXISTS LIMIT OFFSET FETCH FIRST NEXT ROWS ONLY WITH QUALIFY WINDOW OVER TRUE FALSE TOP "
			+ "APPLY LATERAL PARTITION RETURNING BEGIN DECLARE IF WHILE LOOP RETURN ESCAPE INTERVAL ANY SOME COLLATE FOR GO")
			.split(" ")));
	/**
	 * Matches a dollar-quote delimiter such as $$ or $body$; the tokenizer drops it, so the body
	 * between two delimiters is read as SQL.
	 */
	private static final Pattern DOLLAR = Pattern.compile("\\$[A-Za-z_]*\\$");
	/**
	 * Keywords that expr reads through instead of ending the expression, so "a IS NOT NULL" stays
	 * one expression.
	 */
	private static final Set<String> OPERATORS = new HashSet<String>(Arrays.asList(("AND OR NOT NULL IS IN LIKE ILIKE "
			+ "BETWEEN ESCAPE EXISTS OVER TRUE FALSE INTERVAL ALL ANY SOME COLLATE").split(" ")));

	/** A token: kind w (word; quoted if it was "", `` or []), s (string), n (number), p (symbol) or e (end). */
	record Tok(char kind, String text, boolean quoted, int start, int end) {
		/**
		 * A string literal never matches, and a quoted word never matches a keyword, so a quoted
		 * "SELECT" stays a name; the comparison ignores case.
		 */
		boolean is(String s) {
			return kind != 's' && !quoted && text.equalsIgnoreCase(s);
		}

		boolean keyword() {
			return kind == 'w' && !quoted && KEYWORDS.contains(text.toUpperCase());
		}

		/** A column, table or alias name. */
		boolean name() {
			// Quoted words are always names, because keyword() rejects them.
			return kind == 'w' && !keyword();
		}
	}

	/** An output column: its name, its expression text and the columns it reads. */
	static final class Col {
		String name;
		String text;
		/**
		 * Merging set-operation terms or VALUES rows appends sources, so the same feature can
		 * appear more than once.
		 */
		final List<MIRFeature> src = new ArrayList<MIRFeature>();
	}

	/** A FROM item: a table, or the columns of a sub-query. */
	static final class Source {
		String alias;
		MIRClassifier table;
		/**
		 * Set for a sub-query, a CTE or a table function (empty for the last); the table then
		 * stays null.
		 */
		List<Col> derived;
	}

	/**
	 * The FROM items of one query level, linked to the enclosing level so correlated names resolve
	 * outward; a skip scope resolves nothing and is used to step over text without creating
	 * columns.
	 */
	static final class Scope {
		final Scope parent;
		final boolean skip;
		final List<Source> sources = new ArrayList<Source>();

		Scope(Scope parent, boolean skip) {
			this.parent = parent;
			this.skip = skip;
		}
	}

	protected final MIRModel model;
	private String sql;
	/**
	 * The list always ends with an 'e' token, and at and peek clamp to it, so reading past the end
	 * keeps returning that token.
	 */
	private List<Tok> t;
	private int p;
	/**
	 * Keyed by the upper-cased CTE name and cleared per statement; a WITH inside a sub-query adds
	 * to the same map.
	 */
	private final Map<String, List<Col>> ctes = new HashMap<String, List<Col>>();
	/** The tables read by the current statement. */
	Set<MIRClassifier> tables = new LinkedHashSet<MIRClassifier>();
	private boolean selectInto;
	/** Known tables, whose columns a shadow data set of the same schema and name copies. */
	final List<MIRClassifier> parserObjects = new ArrayList<MIRClassifier>();
	/** The shadow data sets copied from a known table; the others take the columns the SQL names. */
	private final Set<MIRClassifier> copied = new HashSet<MIRClassifier>();

	SQLLineageParser(MIRLogger logger, MIRModel model, MIRNamespaceElement ctx, int parserType, int databaseType) {
		super(logger, ctx, parserType, databaseType);
		this.model = model;
	}

	/** Unqualified names resolve in the named schema, when the model has it. */
	void setDefaultSchema(String name) {
		// The local-context flag keeps this from making a store connection; an unknown schema
		// leaves the default unchanged.
		MIRDataPackage schema = name == null || name.isEmpty() ? null : getDataPackage(null, name, true, true);
		if (schema != null)
			defaultSchema = schema;
	}

	/** Whether a qualified name whose schema the model lacks resolves in a store connection of that schema. */
	boolean shadows() {
		return true;
	}

	/**
	 * A schema of the model; else, unless in the local context, the schema of a store connection named as
	 * ParserBase forms the connection name, both made when missing.
	 */
	@Override
	protected MIRDataPackage getDataPackage(String schemaConnName, String schemaName, boolean removeQuotes,
			boolean isLocalCtx) {
		// Only a store model has data packages of its own; other models give null here.
		if (!(model instanceof MIRStoreModel))
			return null;
		MIRDataPackage schema = getItem(schemaName, true, ((MIRStoreModel) model).getDataPackages());
		// The model's schema is returned when found; an empty name, the local context or shadows()
		// being false also stops here and may return null.
		if (schema != null || isLocalCtx || schemaName == null || schemaName.isEmpty() || !shadows())
			return schema;
		// The connection name is "connection.schema", or the schema alone: (null, "sales") gives
		// "sales" and ("db", "sales") gives "db.sales". fold takes removeQuotes as its quoted
		// flag, so a store model of database type 1 turns "db.sales" into "DB.SALES" when
		// removeQuotes is false.
		String name = fold(MIRConnectionManager.getInstance().getFormattedConnectionName(schemaConnName, schemaName),
				removeQuotes);
		MIRStoreConnection store = getItem(name, true, model.getStoreConnections());
		if (store == null) {
			store = new MIRStoreConnection();
			store.setName(name);
			store.setStoreType((byte) 0);
			// A new store connection takes the model's system type.
			store.setSystemType(model.getSystemType());
			model.addStoreConnection(store);
		}
		return connectionPackage(store, fold(schemaName, removeQuotes));
	}

	/** The schema of that name in the store connection, made when missing. */
	MIRConnectionPackage connectionPackage(MIRStoreConnection store, String name) {
		MIRConnectionPackage schema = getItem(name, true, store.getConnectionPackages());
		if (schema == null) {
			schema = new MIRConnectionPackage();
			schema.setName(name);
			store.addConnectionPackage(schema);
		}
		return schema;
	}

	/** Views are tables too; a schema of a store connection gets the shadow data set it lacks. */
	@Override
	protected MIRElement getClassifier(String name, boolean quotedDefault, MIRPackage dataPackage) {
		// ParserBase is asked first; a view in the package is accepted when that lookup finds
		// nothing.
		MIRElement element = super.getClassifier(name, quotedDefault, dataPackage);
		if (element == null && dataPackage != null) {
			MIRNamespaceElement view = getItem(name, quotedDefault, dataPackage.getNamespaceElements());
			if (view instanceof MIRSQLViewEntity)
				element = view;
		}
		// Only a connection package gets shadow data sets; in any other package the result of the
		// lookups, possibly null, is returned.
		if (element != null || !(dataPackage instanceof MIRConnectionPackage))
			return element;
		MIRConnectionPackage schema = (MIRConnectionPackage) dataPackage;
		// A shadow data set made by an earlier statement is reused, so repeated references share
		// one data set.
		MIRClassifier table = getItem(name, quotedDefault, schema.getClassifiers());
		if (table != null)
			return table;
		// The first known table of that name whose schema has the connection package's name,
		// ignoring case, is copied; its spelling of the name wins over the SQL's.
		MIRClassifier known = null;
		for (MIRClassifier object : getItems(name, quotedDefault, parserObjects))
			if (known == null && object.getDataPackage() != null
					&& object.getDataPackage().getName().equalsIgnoreCase(schema.getName()))
				known = object;
		table = new MIRConnectionDataSet();
		table.setName(known != null ? known.getName() : fold(name, quotedDefault));
		// A store model keeps only the connection packages that have namespace elements
		if (model instanceof MIRStoreModel)
			schema.addNamespaceElement(table);
		else
			schema.addClassifier(table);
		// A copied shadow never grows columns through newColumn, so its columns stay those of the
		// known table, at the same positions.
		if (known != null)
			copied.add(table);
		for (MIRFeature feature : known != null ? known.getFeatureByPosition() : new ArrayList<MIRFeature>()) {
			MIRFeature column = new MIRConnectionDataAttribute();
			column.setName(feature.getName());
			column.setPosition(feature.getPosition());
			table.addFeature(column);
		}
		return table;
	}

	/** A new shadow or column name: in a store model an unquoted name folds as the dialect folds it. */
	private String fold(String name, boolean quoted) {
		// A quoted name, or any name outside a store model, keeps its spelling; otherwise database
		// type 1 upper-cases it, types 5 and 11 lower-case it, and every other type keeps it.
		if (quoted || !(model instanceof MIRStoreModel))
			return name;
		return getDatabaseType() == 1 ? name.toUpperCase()
				: getDatabaseType() == 5 || getDatabaseType() == 11 ? name.toLowerCase() : name;
	}

	/** Called on each table a statement reads. */
	void onTable(MIRClassifier table) {
	}

	/** A column that the SQL names but a shadow data set lacks, made there; null for other tables. */
	private MIRFeature newColumn(MIRClassifier table, String name, boolean quoted) {
		// Real tables and copied shadows give null, which targetColumns and resolve treat as no
		// column.
		if (!(table instanceof MIRConnectionDataSet) || copied.contains(table))
			return null;
		MIRFeature column = new MIRConnectionDataAttribute();
		column.setName(fold(name, quoted));
		// The new column goes after the existing ones: a shadow with 2 columns gets it at position
		// 3.
		column.setPosition((short) (table.getFeatureCount() + 1));
		table.addFeature(column);
		return column;
	}

	/** A procedure parameter of that name, or null. */
	MIRFeature parameter(String name) {
		return null;
	}

	/** Called with the columns of each top-level SELECT. */
	void onSelect(List<Col> cols, String text) {
	}

	void addClassifierMap(MIRClassifierMap map) {
		model.addClassifierMap(map);
	}

	/**
	 * Resets only the text, the tokens and the cursor; statement resets the tables, the CTEs and
	 * the SELECT INTO flag.
	 */
	void init(String text, boolean doubleQuoteStrings) {
		sql = text;
		t = tokenize(text, doubleQuoteStrings);
		p = 0;
	}

	List<Col> parseQuery() throws MIRException {
		List<Col> cols = query(null);
		// A single query must end at ';' or at the end of the text; anything else after it is an
		// error.
		if (!at().is(";") && at().kind != 'e')
			throw error();
		return cols;
	}

	/** Reads every statement of a procedure body; one that cannot be read is logged and skipped. */
	void parseStatements(String name) {
		while (at().kind != 'e') {
			int start = p;
			Tok prev = p > 0 ? t.get(p - 1) : null;
			// WITH starts a statement only when followed by RECURSIVE, or by a name and then AS or
			// "(", which is the shape of a CTE list.
			boolean with = is("WITH") && (peek(1).is("RECURSIVE") || peek(1).name() && isAny(peek(2), "AS", "("));
			// A statement word right after one of these tokens belongs to another construct, as in
			// GRANT SELECT, ON DELETE or a bracketed sub-query, so the scan moves one token on
			// instead.
			if ((with || isAny("INSERT", "UPDATE", "DELETE", "MERGE", "SELECT")) && (prev == null
					|| !isAny(prev, "FOR", "ON", "OF", "DO", "AFTER", "BEFORE", "INSTEAD", "GRANT", "REVOKE", "IS", ",", "("))) {
				try {
					statement();
				} catch (MIRException e) {
					WRN_SQL.log(logger, name, e.getMessage());
					// Scanning resumes one token past the failed statement's start, so a later
					// statement word inside the skipped text can still start a statement.
					p = start + 1;
				}
			} else
				p++;
		}
	}

	/** The parameter names of a CREATE PROCEDURE or FUNCTION header, in order. */
	List<String> parameters() {
		List<String> names = new ArrayList<String>();
		int i = 0;
		// The header keyword must come before the first AS or BEGIN; a body without one has no
		// parameters.
		while (t.get(i).kind != 'e' && !isAny(t.get(i), "PROCEDURE", "PROC", "FUNCTION", "AS", "BEGIN"))
			i++;
		if (!isAny(t.get(i), "PROCEDURE", "PROC", "FUNCTION"))
			return names;
		// Skips the routine keyword and the first part of its name, then each further ".part"
		// pair, leaving i just after the name.
		for (i += 2; t.get(i).is("."); i += 2)
			;
		boolean first = true;
		for (int depth = 0; t.get(i).kind != 'e'
				&& !(depth == 0 && isAny(t.get(i), "AS", "IS", "BEGIN", "RETURN", "RETURNS")); i++) {
			Tok k = t.get(i);
			// A name is taken at the start of each parameter, except OUT and INOUT, when inside
			// the first bracket level or, without brackets, when it starts with "@". For
			// "PROCEDURE s.p (IN a INT, OUT b INT) AS", IN is a keyword and OUT is skipped, giving
			// a and b.
			if (first && k.name() && !isAny(k, "OUT", "INOUT") && (depth == 1 || k.text().startsWith("@"))) {
				names.add(k.text());
				first = false;
			}
			depth += k.is("(") ? 1 : k.is(")") ? -1 : 0;
			// A new parameter starts after a comma at bracket level 0 or 1, or when the list's
			// opening bracket is read.
			first |= k.is(",") && depth <= 1 || k.is("(") && depth == 1;
		}
		return names;
	}

	private void statement() throws MIRException {
		// Per-statement state: the tables read feed the source side of each map, so they must not
		// carry over from the previous statement.
		tables = new LinkedHashSet<MIRClassifier>();
		ctes.clear();
		selectInto = false;
		int from = p;
		if (is("WITH"))
			with(null);
		if (is("SELECT")) {
			List<Col> cols = query(null);
			if (!selectInto)
				onSelect(cols, text(from, p));
		} else if (accept("INSERT")) {
			accept("OVERWRITE");
			accept("INTO");
			accept("TABLE");
			// The target is read as a non-FROM item, so "t (a, b)" is not taken as a table
			// function; the column list is then read by names(). The target also lands in tables,
			// and addFeatureMaps leaves it out of the sources.
			Source target = tableRef(new Scope(null, false), false);
			if (accept("PARTITION"))
				skipParens();
			List<Tok> names = names();
			// VALUES rows are read in a scope with no sources, so only procedure parameters
			// resolve in them.
			List<Col> cols = accept("VALUES") ? row(new Scope(null, false)) : query(null);
			// Each further row adds its column sources to the first row's columns by position.
			while (accept(","))
				merge(cols, row(new Scope(null, false)));
			map(target.table, targetColumns(target.table, names, cols), cols, text(from, p));
		} else if (accept("UPDATE")) {
			Scope scope = new Scope(null, false);
			Source target = tableRef(scope, false);
			expect("SET");
			// SET is read twice: first in a skip scope only to reach FROM and WHERE, which fill
			// the scope; then, rewound, the values resolve against the target and every joined
			// table.
			int set = p;
			assignments(new Scope(null, true), target, null, null);
			if (accept("FROM"))
				from(scope);
			where(scope);
			int end = p;
			p = set;
			List<Col> cols = new ArrayList<Col>();
			List<MIRFeature> dst = new ArrayList<MIRFeature>();
			assignments(scope, target, cols, dst);
			// Restores the cursor to the end of WHERE after the second SET pass.
			p = end;
			map(target.table, dst, cols, text(from, p));
		} else if (accept("DELETE")) {
			accept("FROM");
			Scope scope = new Scope(null, false);
			Source target = tableRef(scope, false);
			if (accept("USING") || accept("FROM"))
				from(scope);
			where(scope);
			// A DELETE writes no columns, so its map only links the tables read in USING, FROM or
			// WHERE to the target.
			map(target.table, Collections.emptyList(), Collections.emptyList(), text(from, p));
		} else if (accept("MERGE")) {
			accept("INTO");
			Scope scope = new Scope(null, false);
			Source target = tableRef(scope, false);
			expect("USING");
			// The USING source shares the target's scope, so ON and the WHEN branches can name
			// columns of both.
			tableRef(scope, true);
			expect("ON");
			expr(scope);
			List<Col> cols = new ArrayList<Col>();
			List<MIRFeature> dst = new ArrayList<MIRFeature>();
			while (accept("WHEN")) {
				accept("NOT");
				expect("MATCHED");
				// Skips the one word after BY, as in NOT MATCHED BY SOURCE.
				if (accept("BY"))
					p++;
				if (accept("AND"))
					expr(scope);
				expect("THEN");
				if (accept("UPDATE")) {
					expect("SET");
					assignments(scope, target, cols, dst);
				} else if (accept("INSERT")) {
					List<Tok> names = names();
					expect("VALUES");
					List<Col> values = row(scope);
					// Inserted columns and values add to the same lists as updated ones, so one
					// map covers every branch of the MERGE.
					dst.addAll(targetColumns(target.table, names, values));
					cols.addAll(values);
				} else
					expect("DELETE");
			}
			map(target.table, dst, cols, text(from, p));
		}
	}

	/** SET a = x, (b, c) = (SELECT ...): the target columns into dst and their values into cols. */
	private void assignments(Scope scope, Source target, List<Col> cols, List<MIRFeature> dst) throws MIRException {
		do {
			List<Tok> names = new ArrayList<Tok>();
			if (accept("(")) {
				do
					names.add(last(name()));
				while (accept(","));
				expect(")");
			} else
				names.add(last(name()));
			expect("=");
			List<Col> values;
			// A bracketed SELECT or WITH gives one value per output column, matching a bracketed
			// list of target names.
			if (is("(") && isAny(peek(1), "SELECT", "WITH")) {
				p++;
				values = query(scope);
				expect(")");
			} else
				values = new ArrayList<Col>(List.of(expr(scope)));
			// A null cols marks the first UPDATE pass, which must not record columns.
			if (cols != null) {
				dst.addAll(targetColumns(target.table, names, values));
				cols.addAll(values);
			}
		} while (accept(","));
	}

	/** The named columns of the target, or all of them by position; missing ones are null. */
	private List<MIRFeature> targetColumns(MIRClassifier target, List<Tok> names, List<Col> cols) {
		List<MIRFeature> dst = new ArrayList<MIRFeature>();
		if (target == null)
			return dst;
		// Without a name list, the target's columns are used by position; query columns beyond
		// them become new columns named after the query columns, kept as spelled. A shadow with 2
		// columns fed by 3 query columns gets a third; a real table gets null there.
		if (names.isEmpty())
			dst.addAll(target.getFeatureByPosition());
		for (int i = dst.size(); names.isEmpty() && i < cols.size(); i++)
			dst.add(newColumn(target, cols.get(i).name, true));
		for (Tok name : names) {
			List<MIRFeature> features = getFeatures(name.text(), name.quoted(), List.of(target));
			// A named column the target lacks becomes a new shadow column, or null for a real
			// table; map skips nulls.
			dst.add(features.isEmpty() ? newColumn(target, name.text(), name.quoted()) : features.get(0));
		}
		return dst;
	}

	/** A classifier map from the tables read to the target, with the column i of dst fed by cols i. */
	void map(MIRClassifier target, List<MIRFeature> dst, List<Col> cols, String text) {
		// A target that did not resolve to a table gives no map.
		if (target == null)
			return;
		MIRClassifierMap map = new MIRClassifierMap();
		map.setName(target.getName());
		map.setOperation(text);
		addClassifierMap(map);
		map.addDestinationClassifier(target);
		addFeatureMaps(map, dst, cols);
	}

	void addFeatureMaps(MIRClassifierMap map, List<MIRFeature> dst, List<Col> cols) {
		// A table that is both read and written, as in INSERT INTO t SELECT ... FROM t, is not
		// made a source of its own map.
		for (MIRClassifier table : tables)
			if (table != map.getDestinationClassifier())
				map.addSourceClassifier(table);
		// Pairs stop at the shorter list, so extra values or extra target columns get no feature
		// map.
		for (int i = 0; i < dst.size() && i < cols.size(); i++)
			if (dst.get(i) != null) {
				MIRFeatureMap featureMap = new MIRFeatureMap();
				featureMap.setName(dst.get(i).getName());
				featureMap.setOperation(cols.get(i).text);
				map.addFeatureMap(featureMap);
				featureMap.addDestinationFeature(dst.get(i));
				for (MIRFeature source : cols.get(i).src)
					featureMap.addSourceFeature(source);
			}
	}

	private void with(Scope outer) throws MIRException {
		expect("WITH");
		accept("RECURSIVE");
		do {
			// The key is upper-cased, and tableRef looks it up upper-cased, so CTE references
			// ignore case; a CTE's own name is not in the map while its body is read.
			String name = next().text().toUpperCase();
			List<Tok> names = names();
			expect("AS");
			expect("(");
			List<Col> cols = query(outer);
			expect(")");
			// A column list after the CTE name renames its output columns by position.
			for (int i = 0; i < names.size() && i < cols.size(); i++)
				cols.get(i).name = names.get(i).text();
			ctes.put(name, cols);
		} while (accept(","));
	}

	/** A query's output columns, with the columns each reads. */
	private List<Col> query(Scope outer) throws MIRException {
		if (is("WITH"))
			with(outer);
		List<Col> cols = term(outer);
		while (isAny("UNION", "INTERSECT", "EXCEPT", "MINUS")) {
			p++;
			if (!accept("ALL"))
				accept("DISTINCT");
			// The output names come from the first term; each later term only adds its sources by
			// position.
			merge(cols, term(outer));
		}
		if (accept("ORDER")) {
			expect("BY");
			// ORDER BY is read in a skip scope, so it neither adds sources nor creates columns.
			exprs(new Scope(null, true));
		}
		while (isAny("LIMIT", "OFFSET", "FETCH", "FIRST", "NEXT", "ROWS", "ROW", "ONLY"))
			p += peek(1).kind == 'n' ? 2 : 1;
		return cols;
	}

	/** Adds the sources of each column of more to the column at the same position. */
	private static void merge(List<Col> cols, List<Col> more) {
		for (int i = 0; i < cols.size() && i < more.size(); i++)
			cols.get(i).src.addAll(more.get(i).src);
	}

	/** A VALUES row. */
	private List<Col> row(Scope scope) throws MIRException {
		expect("(");
		List<Col> cols = new ArrayList<Col>();
		do
			cols.add(expr(scope));
		while (accept(","));
		expect(")");
		return cols;
	}

	private List<Col> term(Scope outer) throws MIRException {
		if (accept("(")) {
			List<Col> cols = query(outer);
			expect(")");
			return cols;
		}
		expect("SELECT");
		while (isAny("DISTINCT", "ALL", "UNIQUE"))
			p++;
		// DISTINCT ON (...) and TOP n or TOP (expr), with PERCENT, are skipped without resolving
		// anything.
		if (accept("ON"))
			skipParens();
		if (accept("TOP")) {
			if (is("("))
				skipParens();
			else
				p++;
			accept("PERCENT");
		}
		int items = p;
		// The items are first read in a skip scope only to find where they end, because they may
		// name aliases that FROM declares later.
		items(new Scope(outer, true));
		if (accept("INTO")) {
			// INTO targets are stepped over; they get no map, and the flag stops statement from
			// reporting the SELECT.
			selectInto = true;
			do
				name();
			while (accept(","));
		}
		Scope scope = new Scope(outer, false);
		if (accept("FROM"))
			from(scope);
		where(scope);
		if (accept("GROUP")) {
			expect("BY");
			exprs(scope);
		}
		for (String clause : new String[] { "HAVING", "QUALIFY" })
			if (accept(clause))
				exprs(scope);
		int end = p;
		p = items;
		// Rewinds to read the items again against the filled scope, then returns the cursor to the
		// end of the clauses.
		List<Col> cols = items(scope);
		p = end;
		return cols;
	}

	private void where(Scope scope) throws MIRException {
		if (accept("WHERE"))
			expr(scope);
	}

	private List<Col> items(Scope scope) throws MIRException {
		List<Col> cols = new ArrayList<Col>();
		do {
			// A bare "*" expands every source of this level, in FROM order.
			if (accept("*")) {
				for (Source source : scope.sources)
					cols.addAll(columns(source));
				continue;
			}
			int start = p;
			// A "@var = expr" item assigns a variable, which counts as SELECT INTO.
			selectInto |= at().text().startsWith("@") && peek(1).is("=");
			if (at().kind == 'w') {
				List<Tok> qualifier = name();
				// "q.*" expands only the sources that match the qualifier; otherwise the cursor
				// goes back to read the item as an expression.
				if (is(".") && peek(1).is("*")) {
					p += 2;
					for (Source source : scope.sources)
						if (matches(source, qualifier))
							cols.addAll(columns(source));
					continue;
				}
				p = start;
			}
			Col col = expr(scope);
			// An alias is "AS name" or any non-keyword word right after the expression, folded as
			// a new name is.
			if (accept("AS") || at().name()) {
				Tok alias = next();
				col.name = fold(alias.text(), alias.quoted());
			}
			cols.add(col);
		} while (accept(","));
		return cols;
	}

	private List<Col> columns(Source source) {
		List<Col> cols = new ArrayList<Col>();
		if (source.derived != null)
			for (Col derived : source.derived) {
				Col col = new Col();
				// Each copy is a new Col, so renaming a sub-query or CTE reference's columns
				// leaves the source list unchanged.
				col.name = col.text = derived.name;
				col.src.addAll(derived.src);
				cols.add(col);
			}
		else if (source.table != null)
			for (MIRFeature feature : source.table.getFeatureByPosition()) {
				Col col = new Col();
				col.name = col.text = feature.getName();
				col.src.add(feature);
				cols.add(col);
			}
		return cols;
	}

	private void from(Scope scope) throws MIRException {
		do {
			tableRef(scope, true);
			while (true) {
				boolean join = false;
				// APPLY is accepted only after a join word, as in CROSS APPLY or OUTER APPLY.
				while (isAny("NATURAL", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "SEMI", "ANTI")) {
					p++;
					join = true;
				}
				if (!accept("JOIN") && !(join && accept("APPLY")))
					break;
				tableRef(scope, true);
				// The ON condition resolves in the same scope, so a column it names can be created
				// on a shadow, but it adds no sources to any output.
				if (accept("ON"))
					expr(scope);
				else if (accept("USING"))
					skipParens();
			}
		} while (accept(","));
	}

	/** A table, view, CTE, sub-query or table function, with its alias, added to the scope. */
	private Source tableRef(Scope scope, boolean fromItem) throws MIRException {
		Source source = new Source();
		accept("LATERAL");
		accept("ONLY");
		if (accept("(")) {
			// A bracket without a query inside is a bracketed join list, read into the same scope;
			// the empty source returned for it is not added.
			if (!isAny("SELECT", "WITH", "(")) {
				from(scope);
				expect(")");
				return source;
			}
			// A sub-query in FROM sees the enclosing query's scope, not the other items of the
			// same FROM.
			source.derived = query(scope.parent);
			expect(")");
		} else {
			List<Tok> name = name();
			source.alias = last(name).text();
			// In FROM, a name followed by "(" is a table function: its arguments are skipped and
			// it has no columns.
			if (fromItem && is("(")) {
				skipParens();
				source.derived = new ArrayList<Col>();
			} else if (name.size() == 1 && ctes.containsKey(source.alias.toUpperCase())) {
				Source cte = new Source();
				cte.derived = ctes.get(source.alias.toUpperCase());
				source.derived = columns(cte);
			} else if ((source.table = table(name)) != null) {
				// Each resolved table feeds the map's sources and is passed to onTable.
				tables.add(source.table);
				onTable(source.table);
			}
		}
		if (accept("AS") || at().name())
			source.alias = next().text();
		// Only a sub-query, CTE or table function in FROM takes a column list, which renames its
		// columns by position.
		List<Tok> names = fromItem && source.derived != null ? names() : List.of();
		for (int i = 0; i < names.size() && i < source.derived.size(); i++)
			source.derived.get(i).name = names.get(i).text();
		// Skips a table hint list such as WITH (...).
		if (is("WITH") && peek(1).is("(")) {
			p++;
			skipParens();
		}
		scope.sources.add(source);
		return source;
	}

	/** The table that a name refers to, through ParserBase's resolution and its fallback schemas. */
	MIRClassifier table(List<Tok> name) {
		MIRElementNode node = new MIRElementNode();
		// The node carries each name part, its quoted flag and its position, so ParserBase
		// resolves it as it resolves any element name.
		node.setDestinationElementType((short) 49);
		for (int i = 0; i < name.size(); i++) {
			MIRElementNamePart part = new MIRElementNamePart();
			part.setName(name.get(i).text());
			part.setQuoted(name.get(i).quoted());
			part.setPosition((short) i);
			node.addElementNamePart(part);
		}
		List<MIRClassifier> found = new ArrayList<MIRClassifier>();
		getSrcElements(node, found, new ArrayList<MIRElement>());
		// The alternative packages are tried only when ParserBase finds nothing, with the last
		// name part; the first classifier found wins.
		for (MIRDataPackage schema : found.isEmpty() ? getAlternativeDataPackages(node) : new MIRDataPackage[0]) {
			MIRElement element = getClassifier(last(name).text(), last(name).quoted(), schema);
			if (element instanceof MIRClassifier) {
				found.add((MIRClassifier) element);
				break;
			}
		}
		// The lookup node is deleted before returning.
		node.delete();
		return found.isEmpty() ? null : found.get(0);
	}

	private boolean matches(Source source, List<Tok> qualifier) {
		// A one-part qualifier matches the alias ignoring case; a longer one must match the
		// table's name and its schema's name, and ignores the alias.
		if (qualifier.size() == 1)
			return last(qualifier).text().equalsIgnoreCase(source.alias);
		MIRDataPackage schema = source.table != null ? source.table.getDataPackage() : null;
		return schema != null && last(qualifier).text().equalsIgnoreCase(source.table.getName())
				&& qualifier.get(qualifier.size() - 2).text().equalsIgnoreCase(schema.getName());
	}

	/** The columns that a column name refers to in the scope, else a parameter, else a new column. */
	private List<MIRFeature> resolve(Scope scope, List<Tok> name) {
		List<Tok> qualifier = name.subList(0, name.size() - 1);
		Tok column = last(name);
		// A skip scope resolves nothing, so a first pass never creates columns.
		if (scope.skip)
			return Collections.emptyList();
		// Scopes are searched from the innermost outward, and the first source with a match gives
		// the result.
		for (Scope s = scope; s != null; s = s.parent)
			for (Source source : s.sources)
				if (qualifier.isEmpty() || matches(source, qualifier)) {
					List<MIRFeature> found = new ArrayList<MIRFeature>();
					if (source.derived != null) {
						for (Col col : source.derived)
							if (column.text().equalsIgnoreCase(col.name))
								found.addAll(col.src);
					} else if (source.table != null)
						found = getFeatures(column.text(), column.quoted(), List.of(source.table));
					if (!found.isEmpty())
						return found;
					// A qualified column its source lacks is created there, if that source is a
					// shadow, and the search stops.
					if (!qualifier.isEmpty())
						return created(source, column);
				}
		// Parameters are tried only for unqualified names, after every scope.
		MIRFeature parameter = qualifier.isEmpty() ? parameter(column.text()) : null;
		if (parameter != null)
			return List.of(parameter);
		// An unknown unqualified column is created only when this level has exactly one source;
		// with several the name is ambiguous and reads nothing.
		return qualifier.isEmpty() && scope.sources.size() == 1 ? created(scope.sources.get(0), column)
				: Collections.emptyList();
	}

	private List<MIRFeature> created(Source source, Tok column) {
		MIRFeature feature = source.table != null ? newColumn(source.table, column.text(), column.quoted()) : null;
		return feature != null ? List.of(feature) : Collections.<MIRFeature>emptyList();
	}

	private void exprs(Scope scope) throws MIRException {
		do
			expr(scope);
		while (accept(","));
	}

	/** One expression, up to a ',', a clause word or an alias outside brackets, with the columns it reads. */
	private Col expr(Scope scope) throws MIRException {
		Col col = new Col();
		// depth counts open brackets and CASEs; single is the end position when the expression
		// begins with a name, and -1 otherwise.
		int from = p, depth = 0, single = -1;
		boolean operand = false;
		while (true) {
			Tok k = at();
			// At depth 0 a clause keyword ends the expression, unless it is an operator, CASE, or
			// a call such as LEFT( where an operand is due; a name right after an operand is an
			// alias and also ends it.
			if (k.kind == 'e' || k.is(";") || depth == 0 && (k.is(",") || k.is(")")
					|| k.keyword() && !OPERATORS.contains(k.text().toUpperCase()) && !k.is("CASE")
							&& (operand || !peek(1).is("("))
					|| operand && k.name()))
				break;
			// A scalar sub-query adds the sources of all its columns.
			if (k.is("(") && isAny(peek(1), "SELECT", "WITH")) {
				p++;
				for (Col sub : query(scope))
					col.src.addAll(sub.src);
				expect(")");
				operand = true;
			} else if (k.is("(") || k.is("CASE")) {
				depth++;
				p++;
				operand = false;
			} else if (k.is(")") || k.is("END")) {
				depth--;
				p++;
				operand = true;
			} else if (k.name() && peek(1).kind == 's') {
				p += 2;
				operand = true;
			} else if (k.name()) {
				int start = p;
				List<Tok> name = name();
				if (is(".") && peek(1).is("*"))
					p += 2;
				else if (!is("(")) {
					col.src.addAll(resolve(scope, name));
					single = start == from ? p : -1;
				}
				operand = !is("(");
			} else if (k.is("::") || k.is("AS") && depth > 0) {
				p++;
				name();
				if (is("("))
					skipParens();
				operand = true;
			} else {
				p++;
				operand = k.kind == 's' || k.kind == 'n' || k.is("NULL") || k.is("TRUE") || k.is("FALSE");
			}
		}
		// Not one token read, for example at a ',' or a clause word, is an error.
		if (p == from)
			throw error();
		col.text = text(from, p);
		// An expression that is only a name is named after the column, when it resolved to one
		// feature, or after its last token; any other expression is named by its text, so "price *
		// 2" keeps that text.
		col.name = single != p ? col.text : col.src.size() == 1 ? col.src.get(0).getName() : t.get(p - 1).text();
		return col;
	}

	/** A list of names in brackets, or none. */
	private List<Tok> names() throws MIRException {
		List<Tok> names = new ArrayList<Tok>();
		// A "(" before SELECT or WITH opens a query, not a name list.
		if (is("(") && !isAny(peek(1), "SELECT", "WITH")) {
			p++;
			do
				names.add(next());
			while (accept(","));
			expect(")");
		}
		return names;
	}

	/** A dotted name; an empty part stands for the default (db..table). */
	private List<Tok> name() throws MIRException {
		if (at().kind != 'w')
			throw error();
		List<Tok> name = new ArrayList<Tok>(List.of(next()));
		while (is(".") && (peek(1).kind == 'w' || peek(1).is("."))) {
			p++;
			// An empty part stands for a skipped qualifier: "db..t" gives db, "" and t.
			name.add(is(".") ? new Tok('w', "", false, at().start(), at().start()) : next());
		}
		return name;
	}

	private static Tok last(List<Tok> name) {
		return name.get(name.size() - 1);
	}

	private void skipParens() throws MIRException {
		expect("(");
		// Hitting the end before the brackets balance is an error.
		for (int depth = 1; depth > 0; p++)
			if (at().kind == 'e')
				throw error();
			else
				depth += at().is("(") ? 1 : at().is(")") ? -1 : 0;
	}

	private Tok at() {
		return t.get(Math.min(p, t.size() - 1));
	}

	private Tok peek(int k) {
		return t.get(Math.min(p + k, t.size() - 1));
	}

	private Tok next() throws MIRException {
		if (at().kind == 'e')
			throw error();
		return t.get(p++);
	}

	private boolean is(String s) {
		return at().is(s);
	}

	private boolean isAny(String... s) {
		return isAny(at(), s);
	}

	private static boolean isAny(Tok k, String... s) {
		for (String one : s)
			if (k.is(one))
				return true;
		return false;
	}

	private boolean accept(String s) {
		if (!is(s))
			return false;
		p++;
		return true;
	}

	private void expect(String s) throws MIRException {
		if (!accept(s))
			throw error();
	}

	private MIRException error() {
		Tok k = at();
		// The offset is the token's character position in the SQL text.
		return new MIRException(k.kind == 'e' ? "unexpected end of the SQL text"
				: "unexpected '" + k.text() + "' at offset " + k.start());
	}

	private String text(int from, int to) {
		// The text runs from the first token's start to the last token's end, so comments in
		// between are kept; no tokens gives "".
		return from < to ? sql.substring(t.get(from).start(), t.get(to - 1).end()).trim() : "";
	}

	/**
	 * Splits SQL into tokens. Comments and the $tag$ around PostgreSQL bodies are dropped; "" is a string when
	 * doubleQuoteStrings is set.
	 */
	private List<Tok> tokenize(String s, boolean doubleQuoteStrings) {
		List<Tok> tokens = new ArrayList<Tok>();
		// Square brackets quote names only for database types 2, 12 and 26.
		boolean brackets = getDatabaseType() == 2 || getDatabaseType() == 12 || getDatabaseType() == 26;
		int i = 0, n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
				i++;
			else if (s.startsWith("--", i))
				i = s.indexOf('\n', i) < 0 ? n : s.indexOf('\n', i);
			else if (s.startsWith("/*", i))
				i = s.indexOf("*/", i + 2) < 0 ? n : s.indexOf("*/", i + 2) + 2;
			else if (c == '\'' || c == '"' || c == '`' || c == '[' && brackets) {
				char close = c == '[' ? ']' : c;
				// A doubled closing character is an escape: 'it''s' reads as the string it's. An
				// unclosed quote runs to the end of the text.
				for (i++; i < n && (s.charAt(i) != close || i + 1 < n && s.charAt(i + 1) == close); i++)
					if (s.charAt(i) == close)
						i++;
				i = Math.min(i + 1, n);
				String text = s.substring(start + 1, Math.max(start + 1, i - 1)).replace(close + "" + close, "" + close);
				// Single quotes always make a string; double quotes make one only when
				// doubleQuoteStrings is set; otherwise the text is a quoted name.
				boolean string = c == '\'' || c == '"' && doubleQuoteStrings;
				tokens.add(new Tok(string ? 's' : 'w', text, !string, start, i));
			} else if (c == '$' && DOLLAR.matcher(s).region(i, n).lookingAt())
				i = s.indexOf('$', i + 1) + 1;
			else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#'
					|| c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
				// A token starting with a digit, or a '.' before a digit, is a number and may hold
				// dots; words may start with '@' or '#' and contain '$'.
				boolean number = !Character.isLetter(c) && c != '_' && c != '@' && c != '#';
				for (i++; i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_$#@".indexOf(s.charAt(i)) >= 0
						|| number && s.charAt(i) == '.'); i++)
					;
				tokens.add(new Tok(number ? 'n' : 'w', s.substring(start, i), false, start, i));
			} else {
				// Two-character operators are kept whole so "::", "<=" and ":=" read as one
				// symbol.
				i += i + 1 < n && Arrays.asList("<=", ">=", "<>", "!=", "||", "::", ":=", "=>").contains(s.substring(i, i + 2))
						? 2 : 1;
				tokens.add(new Tok('p', s.substring(start, i), false, start, i));
			}
		}
		// The closing 'e' token sits at the text's length, so errors at the end report that
		// offset.
		tokens.add(new Tok('e', "", false, n, n));
		return tokens;
	}
}
