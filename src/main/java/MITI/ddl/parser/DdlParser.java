/*
 * Reads the whole script into memory, drops a leading byte-order mark and tokenizes it once,
 * discarding whitespace and comments. split() groups the tokens into statement ranges according to
 * the dialect. parse() then sets the shared cursor fields begin, pos and end to each range in
 * turn, and statement() dispatches on the leading words. The descent helpers all read and advance
 * pos, and word, peek and accept return nothing at or past end, which keeps most reads inside the
 * current statement. A statement that throws is logged and skipped and makes parse return false,
 * while the remaining statements still reach the observer.
 */
package MITI.ddl.parser;

import MITI.ddl.util.DdlParserObserver;
import MITI.messages.MIRModelBridge.BLIB;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a DDL script into statements and hands the ones it recognises to the observer: CREATE
 * SCHEMA or DATABASE, the statements that set the current schema, CREATE TABLE, CREATE TABLE AS
 * SELECT, CREATE VIEW and CREATE PROCEDURE or FUNCTION. Other statements are skipped with a debug
 * line.
 */
public class DdlParser {

    /**
     * The dialect decides quoting, string escapes, batch-end tokens, how statements split and how
     * unquoted names are folded.
     */
    public enum DatabaseType { ORACLE, TERADATA, HIVE, SQLSERVER, POSTGRESQL }

    /** A column of a table. */
    public static class DdlColumn {
        public String name;
        public String typeName = "";
        /**
         * typeText is the type exactly as written, with its parentheses, <...> and [], while
         * typeName holds only the upper-cased type words. For example, VARCHAR2(20 CHAR) gives
         * typeName VARCHAR2, length 20, scale 0 and that whole text.
         */
        public String typeText = "";
        public int length;
        public int scale;
        /**
         * Stays true unless NOT NULL or a column-level PRIMARY KEY is read.
         */
        public boolean nullable = true;
    }

    private static class Token {
        // w word, q quoted name, s string, n number, p punctuation, e end of batch ("/" or GO line)
        final char kind;
        final String text;
        /**
         * start and end are character offsets into script, with end exclusive. For q tokens, text
         * is the name without its quotes.
         */
        final int start, end;

        Token(char kind, String text, int start, int end) {
            this.kind = kind;
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Matches $$ or $tag$, which opens a PostgreSQL dollar-quoted string that ends at the same
     * tag.
     */
    private static final Pattern DOLLAR_TAG = Pattern.compile("\\$\\w*\\$");
    /**
     * These words may stand between CREATE and the object kind and are skipped, so CREATE OR
     * REPLACE VIEW and CREATE MULTISET VOLATILE TABLE both reach their kind.
     */
    private static final Set<String> MODIFIERS = words("OR REPLACE ALTER EDITIONABLE NONEDITIONABLE FORCE NOFORCE "
            + "GLOBAL LOCAL TEMPORARY TEMP MULTISET SET VOLATILE EXTERNAL UNLOGGED RECURSIVE TRANSIENT");
    /**
     * Object kinds whose body may hold ";", so split must not end them at the first one.
     */
    private static final Set<String> BLOCKS = words("PROCEDURE PROC FUNCTION TRIGGER PACKAGE TYPE");
    /**
     * Oracle client commands. A statement that starts with one of them, or with @, is dropped up
     * to the end of its line.
     */
    private static final Set<String> SQLPLUS = words("PROMPT REM REMARK SPOOL SET WHENEVER EXIT CONNECT CONN "
            + "DEFINE UNDEFINE SHOW COLUMN PAUSE");
    /**
     * In SQL Server, one of these words at the start of a line begins a new statement even without
     * a ";".
     */
    private static final Set<String> TSQL_STARTS = words("CREATE ALTER DROP USE GRANT INSERT SET PRINT EXEC EXECUTE");
    /**
     * Words that continue a type name, as in DOUBLE PRECISION or TIMESTAMP WITH TIME ZONE.
     */
    private static final Set<String> TYPE_WORDS = words("PRECISION VARYING RAW LARGE OBJECT UNSIGNED DAY TO SECOND "
            + "YEAR MONTH WITH WITHOUT LOCAL TIME ZONE");
    /**
     * A table element that starts with one of these unquoted words is a table-level clause, not a
     * column.
     */
    private static final Set<String> CONSTRAINTS = words("CONSTRAINT PRIMARY FOREIGN UNIQUE CHECK EXCLUDE LIKE");
    /**
     * END IF, END LOOP and the like close constructs that never raised depth, so they must not
     * lower it.
     */
    private static final Set<String> NOT_OPENERS = words("IF LOOP WHILE FOR REPEAT");

    private DatabaseType type;
    private String script;
    private List<Token> tokens;
    /**
     * begin and end bound the current statement's token range, and pos is the cursor that every
     * helper moves within it.
     */
    private int begin, pos, end;

    private static Set<String> words(String words) {
        return new HashSet<String>(Arrays.asList(words.split(" ")));
    }

    public boolean parse(DatabaseType type, Reader in, DdlParserObserver observer) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8192];
        // Stops at the first read that returns no characters.
        for (int n; (n = in.read(buffer)) > 0;)
            sb.append(buffer, 0, n);
        if (sb.length() > 0 && sb.charAt(0) == '\uFEFF')
            sb.deleteCharAt(0);
        this.type = type;
        this.script = sb.toString();
        this.tokens = tokenize();
        // The observer learns the dialect before any statement reaches it.
        observer.setDatabaseType(type);
        boolean ok = true;
        for (int[] range : split()) {
            begin = pos = range[0];
            end = range[1];
            // The statement's first line is kept only for debug messages.
            String head = text(begin, end).split("\n", 2)[0];
            try {
                if (!statement(observer))
                    BLIB.DBG_DEBUG.log("Statement skipped: " + head);
            } catch (RuntimeException e) {
                // Any RuntimeException from the helpers, such as an index beyond the tokens or a
                // bad number, marks the statement as malformed without stopping the loop.
                BLIB.DBG_DEBUG.log("Malformed statement skipped: " + head);
                ok = false;
            }
        }
        return ok;
    }

    // *************************************************
    // Tokens and statements
    // *************************************************

    private List<Token> tokenize() {
        List<Token> list = new ArrayList<Token>();
        String s = script;
        int n = s.length();
        Matcher dollar = DOLLAR_TAG.matcher(s);
        for (int i = 0; i < n;) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (s.startsWith("--", i)) {
                i = lineEnd(i);
            } else if (s.startsWith("/*", i)) {
                // An unclosed block comment runs to the end of the script.
                i = s.indexOf("*/", i + 2);
                i = i < 0 ? n : i + 2;
            } else if (c == '\'' || (c == '"' && type == DatabaseType.HIVE)) {
                i = quoted(s, i, c, type == DatabaseType.HIVE);
                list.add(new Token('s', s.substring(start, i), start, i));
            } else if (c == '"' || c == '`' || (c == '[' && type == DatabaseType.SQLSERVER)) {
                char close = c == '[' ? ']' : c;
                i = quoted(s, i, close, false);
                // A doubled closer inside the name stands for one, so [a]]b] gives a]b. Math.max
                // keeps the range valid when the opening quote is the script's last character.
                String name = s.substring(start + 1, Math.max(start + 1, i - 1));
                list.add(new Token('q', name.replace("" + close + close, "" + close), start, i));
            } else if (c == '$' && type == DatabaseType.POSTGRESQL && dollar.region(i, n).lookingAt()) {
                String tag = dollar.group();
                // The closing tag is looked for after the opening one, and an unterminated body
                // runs to the end.
                i = s.indexOf(tag, i + tag.length());
                i = i < 0 ? n : i + tag.length();
                list.add(new Token('s', s.substring(start, i), start, i));
            } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_$#@".indexOf(s.charAt(i)) >= 0))
                    i++;
                String word = s.substring(start, i);
                // GO counts as a batch end only when it is alone on its line, in any case.
                boolean go = type == DatabaseType.SQLSERVER && word.equalsIgnoreCase("GO") && aloneOnLine(start, i);
                list.add(new Token(go ? 'e' : 'w', word, start, i));
            } else if (Character.isDigit(c)) {
                // Letters and dots are swallowed, so 1.5E3 stays one token, while 1e-3 splits at
                // the minus sign.
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.'))
                    i++;
                list.add(new Token('n', s.substring(start, i), start, i));
            } else {
                i++;
                // Every other character is its own punctuation token, so <> becomes two tokens. An
                // Oracle "/" alone on its line is a batch end.
                boolean slash = c == '/' && type == DatabaseType.ORACLE && aloneOnLine(start, i);
                list.add(new Token(slash ? 'e' : 'p', String.valueOf(c), start, i));
            }
        }
        return list;
    }

    /** The index after the closing quote; a doubled quote, or a backslash where allowed, escapes. */
    private static int quoted(String s, int i, char close, boolean backslash) {
        // The scan starts after the opening quote. For 'it''s' the doubled quote is skipped and
        // the index after the last quote is returned, and an unclosed quote returns the script
        // length.
        for (i++; i < s.length(); i++) {
            char c = s.charAt(i);
            if (backslash && c == '\\')
                i++;
            else if (c == close && i + 1 < s.length() && s.charAt(i + 1) == close)
                i++;
            else if (c == close)
                return i + 1;
        }
        return s.length();
    }

    private int lineEnd(int from) {
        int eol = script.indexOf('\n', from);
        return eol < 0 ? script.length() : eol;
    }

    private boolean atLineStart(int start) {
        // On the first line lastIndexOf gives -1, and adding one makes the scan start at 0.
        return script.substring(script.lastIndexOf('\n', start - 1) + 1, start).isBlank();
    }

    private boolean aloneOnLine(int start, int end) {
        return atLineStart(start) && script.substring(end, lineEnd(end)).isBlank();
    }

    /**
     * Token ranges of the statements. A ";" ends a statement, except in a procedure or other body,
     * which ends at a "/" line (Oracle), a GO line (SQL Server), or the ";" after its last END
     * (Teradata); PostgreSQL bodies are $$ strings. The range of a plain statement leaves out its
     * ";". In SQL Server a statement also ends where a line starts with the next statement.
     */
    private List<int[]> split() {
        List<int[]> list = new ArrayList<int[]>();
        // first is the index of the statement's first token, or -1 between statements. depth
        // counts BEGIN and CASE against END, and parens counts open parentheses.
        int first = -1, depth = 0, parens = 0;
        // Null until isBlock can decide, which it does once the CREATE modifiers have been read.
        Boolean block = null;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            String upper = t.kind == 'w' ? t.text.toUpperCase() : "";
            if (first < 0) {
                // A stray ";" or batch end between statements starts nothing.
                if (t.kind == 'e' || t.text.equals(";"))
                    continue;
                if (type == DatabaseType.ORACLE && (SQLPLUS.contains(upper) || upper.startsWith("@"))) {
                    for (int eol = lineEnd(t.end); i + 1 < tokens.size() && tokens.get(i + 1).start < eol;)
                        i++;
                    continue;
                }
                first = i;
                depth = parens = 0;
                block = null;
            } else if (block == null) {
                block = isBlock(first, i);
            }
            boolean inBlock = block != null && block;
            if (t.kind == 'e') {
                // A batch end closes the statement whether or not it is a body, and the batch end
                // itself is left out.
                add(list, first, i);
                first = -1;
            } else if (t.text.equals(";") && !inBlock && parens <= 0) {
                add(list, first, i);
                first = -1;
            } else if (t.text.equals(";") && inBlock && depth <= 0 && type == DatabaseType.TERADATA) {
                add(list, first, i + 1);
                first = -1;
            } else if (type == DatabaseType.SQLSERVER && !inBlock && i > first && parens <= 0
                    && TSQL_STARTS.contains(upper) && atLineStart(t.start)) {
                add(list, first, i);
                first = i;
                block = null;
            } else if (t.kind == 'p') {
                parens += t.text.equals("(") ? 1 : t.text.equals(")") ? -1 : 0;
            } else if (upper.equals("BEGIN") || upper.equals("CASE")) {
                depth++;
            } else if (upper.equals("END")) {
                // END CASE consumes its CASE, so that CASE is not counted as a new opener.
                String next = i + 1 < tokens.size() ? tokens.get(i + 1).text.toUpperCase() : "";
                if (next.equals("CASE"))
                    i++;
                if (!NOT_OPENERS.contains(next))
                    depth--;
            }
        }
        // A last statement with no terminator still counts.
        if (first >= 0)
            add(list, first, tokens.size());
        return list;
    }

    private static void add(List<int[]> list, int first, int end) {
        // Empty ranges are dropped.
        if (end > first)
            list.add(new int[] { first, end });
    }

    /** Whether the statement holds a body with ";" in it; null while only CREATE and its modifiers were read. */
    private Boolean isBlock(int first, int i) {
        // For CREATE OR REPLACE PROCEDURE, the checks at OR and at REPLACE give null and the one
        // at PROCEDURE gives true. CREATE TABLE gives false.
        String word = tokens.get(first).text.toUpperCase();
        // PostgreSQL and Hive bodies never hold a bare ";" here, since PostgreSQL bodies are
        // single dollar-quoted tokens.
        if (type == DatabaseType.POSTGRESQL || type == DatabaseType.HIVE)
            return false;
        // Anonymous BEGIN or DECLARE blocks count as bodies only in Oracle.
        if (word.equals("BEGIN") || word.equals("DECLARE"))
            return type == DatabaseType.ORACLE;
        if (!word.equals("CREATE") && !word.equals("ALTER") && !word.equals("REPLACE"))
            return false;
        word = tokens.get(i).text.toUpperCase();
        return MODIFIERS.contains(word) ? null : BLOCKS.contains(word);
    }

    private boolean statement(DdlParserObserver observer) {
        String first = word();
        pos++;
        // Teradata REPLACE, and SQL Server ALTER of a procedure, function or other body kind, are
        // read as creations.
        if (first.equals("CREATE") || (first.equals("REPLACE") && type == DatabaseType.TERADATA)
                || (first.equals("ALTER") && type == DatabaseType.SQLSERVER && BLOCKS.contains(word()))) {
            while (pos < end && MODIFIERS.contains(word()))
                pos++;
            String kind = word();
            pos++;
            if (kind.equals("SCHEMA") || (kind.equals("DATABASE")
                    && (type == DatabaseType.HIVE || type == DatabaseType.TERADATA))) {
                ifNotExists();
                // CREATE SCHEMA AUTHORIZATION u takes u as the name. In CREATE SCHEMA s
                // AUTHORIZATION u the accept fails, and s is taken.
                accept("AUTHORIZATION");
                // true marks a created schema, while the statements below that switch schema pass
                // false.
                observer.onSchema(name(), true);
            } else if (kind.equals("TABLE")) {
                return table(observer);
            } else if (kind.equals("VIEW")) {
                ifNotExists();
                String[] name = qualifiedName();
                List<String> columns = peek("(") ? names() : new ArrayList<String>();
                // Any clauses before AS are skipped. If there is no AS, pos reaches end and the
                // query text is empty.
                while (pos < end && !accept("AS"))
                    pos++;
                // A trailing WITH CHECK OPTION or WITH READ ONLY is cut, as is a leading LOCKING
                // ... FOR ACCESS clause.
                String select = text(pos, end).replaceAll("(?is)\\s+WITH\\s+(CHECK\\s+OPTION|READ\\s+ONLY).*$", "")
                        .replaceFirst("(?is)^LOCKING\\s.*?\\bFOR\\s+ACCESS\\s+", "");
                observer.onView(name[0], name[1], columns, select);
            } else if (kind.equals("PROCEDURE") || kind.equals("PROC") || kind.equals("FUNCTION")) {
                String[] name = qualifiedName();
                // The whole statement text from CREATE onward is passed on, not just the body.
                observer.onProcedure(name[0], name[1], kind.equals("FUNCTION"), text(begin, end));
            } else {
                // Other kinds, such as INDEX, return false and are logged as skipped.
                return false;
            }
        } else if (first.equals("USE") && type == DatabaseType.HIVE
                || first.equals("DATABASE") && type == DatabaseType.TERADATA) {
            observer.onSchema(name(), false);
        } else if (first.equals("SET") && (accept("SCHEMA") || accept("SEARCH_PATH"))) {
            if (!accept("TO"))
                accept("=");
            observer.onSchema(name(), false);
        } else if (first.equals("ALTER") && accept("SESSION") && accept("SET") && accept("CURRENT_SCHEMA")) {
            accept("=");
            observer.onSchema(name(), false);
        } else {
            return false;
        }
        return true;
    }

    private boolean table(DdlParserObserver observer) {
        ifNotExists();
        String[] name = qualifiedName();
        // Null until a column list is seen, which tells a table with no list apart from one with
        // an empty list.
        List<DdlColumn> columns = null;
        List<String> keys = new ArrayList<String>();
        while (pos < end) {
            // Once the columns are known, Hive's PARTITIONED BY (...) columns are appended to the
            // same list.
            boolean partitions = columns != null && accept("PARTITIONED") && accept("BY") && peek("(");
            if (partitions || columns == null && peek("(")) {
                columns = columns != null ? columns : new ArrayList<DdlColumn>();
                int close = closing(pos);
                for (int[] element : elements(pos + 1, close))
                    tableElement(element, columns, keys);
                pos = close + 1;
            } else if (accept("AS") && (peek("(") || word().equals("SELECT") || word().equals("WITH"))) {
                List<String> names = new ArrayList<String>();
                for (DdlColumn column : columns != null ? columns : new ArrayList<DdlColumn>())
                    names.add(column.name);
                observer.onTableAs(name[0], name[1], names, peek("(") ? text(pos + 1, closing(pos)) : text(pos, end));
                return true;
            } else {
                // Storage and other clauses are skipped one token at a time.
                pos++;
            }
        }
        if (columns != null)
            observer.onTable(name[0], name[1], columns, keys);
        // A table with neither a column list nor AS, such as CREATE TABLE t LIKE s, is not
        // reported and counts as skipped.
        return columns != null;
    }

    private void tableElement(int[] element, List<DdlColumn> columns, List<String> keys) {
        pos = element[0];
        int stop = element[1];
        String keyName = "";
        DdlColumn column = null;
        // A quoted name is always a column, because the constraint check is made only on unquoted
        // words.
        if (!(tokens.get(pos).kind == 'w' && CONSTRAINTS.contains(word()))) {
            column = column(stop);
            columns.add(column);
        }
        while (pos < stop) {
            if (peek("(")) {
                // Parenthesised parts such as CHECK (...) or DEFAULT (...) are skipped whole.
                pos = closing(pos) + 1;
            } else if (column != null && accept("NOT") && accept("NULL")) {
                column.nullable = false;
            } else if (accept("CONSTRAINT")) {
                // The constraint name prefixes the key text, as in CONSTRAINT PK_T PRIMARY KEY
                // (ID).
                keyName = "CONSTRAINT " + name() + " ";
            } else {
                String key = key(stop, column);
                if (key != null)
                    keys.add(keyName + key);
                else
                    pos++;
            }
        }
    }

    /**
     * Reads PRIMARY KEY, UNIQUE, or [FOREIGN KEY (...)] REFERENCES t [(...)], and gives it as text
     * with the names folded, e.g. "FOREIGN KEY (DEPT) REFERENCES HR.DEPT (ID)"; null for anything else.
     */
    private String key(int stop, DdlColumn column) {
        String kind;
        if (accept("PRIMARY") && accept("KEY"))
            kind = "PRIMARY KEY";
        else if (accept("UNIQUE"))
            kind = "UNIQUE";
        else if (accept("FOREIGN") && accept("KEY") || word().equals("REFERENCES"))
            kind = "FOREIGN KEY";
        else
            return null;
        accept("KEY");
        accept("CLUSTERED");
        accept("NONCLUSTERED");
        // Without a parenthesised list the key is the current column, so ID INT PRIMARY KEY gives
        // PRIMARY KEY (ID).
        String key = kind + " (" + (pos < stop && peek("(") ? String.join(", ", names()) : column.name) + ")";
        if (kind.equals("FOREIGN KEY") && accept("REFERENCES")) {
            String[] ref = qualifiedName();
            // The schema is written only when the referenced name is qualified.
            key += " REFERENCES " + (ref[0] != null ? ref[0] + "." : "") + ref[1];
            if (pos < stop && peek("("))
                key += " (" + String.join(", ", names()) + ")";
        }
        if (kind.equals("PRIMARY KEY") && column != null)
            column.nullable = false;
        return key;
    }

    /** A name, then its type: words, (length, scale), Hive <...> and PostgreSQL []. */
    private DdlColumn column(int stop) {
        DdlColumn column = new DdlColumn();
        column.name = name();
        // A name followed by punctuation or by the element's end has no type, and the column keeps
        // empty type text.
        if (pos >= stop || tokens.get(pos).kind == 'p')
            return column;
        int typeStart = pos;
        column.typeName = tokens.get(pos++).text.toUpperCase();
        while (pos < stop && tokens.get(pos).kind == 'w' && TYPE_WORDS.contains(word()))
            column.typeName += " " + tokens.get(pos++).text.toUpperCase();
        if (pos < stop && peek("(")) {
            int close = closing(pos);
            List<Integer> numbers = new ArrayList<Integer>();
            for (int k = pos + 1; k < close; k++)
                if (tokens.get(k).kind == 'n')
                    numbers.add((int) Double.parseDouble(tokens.get(k).text));
            column.length = numbers.size() > 0 ? numbers.get(0) : 0;
            column.scale = numbers.size() > 1 ? numbers.get(1) : 0;
            pos = close + 1;
            // Type words after the parentheses, as in TIMESTAMP(6) WITH TIME ZONE, join the type
            // name.
            while (pos < stop && tokens.get(pos).kind == 'w' && TYPE_WORDS.contains(word()))
                column.typeName += " " + tokens.get(pos++).text.toUpperCase();
        }
        // Skips a Hive type argument up to its matching >, so MAP<STRING, ARRAY<INT>> is taken
        // whole.
        for (int level = 0; pos < stop && (level > 0 || peek("<")); pos++)
            level += peek("<") ? 1 : peek(">") ? -1 : 0;
        // Skips PostgreSQL array suffixes, so INT[][] is taken whole.
        while (pos + 1 < stop && peek("[") && tokens.get(pos + 1).text.equals("]"))
            pos += 2;
        column.typeText = text(typeStart, pos);
        return column;
    }

    // *************************************************
    // Helpers over the current statement's tokens
    // *************************************************

    private String word() {
        Token t = pos < end ? tokens.get(pos) : null;
        // Returns "" at or past end, so comparisons with keywords are simply false there.
        return t == null ? "" : t.kind == 'w' ? t.text.toUpperCase() : t.text;
    }

    private boolean peek(String punctuation) {
        return pos < end && tokens.get(pos).kind == 'p' && tokens.get(pos).text.equals(punctuation);
    }

    private boolean accept(String word) {
        if (pos < end && (tokens.get(pos).kind == 'w' || tokens.get(pos).kind == 'p')
                && tokens.get(pos).text.equalsIgnoreCase(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void ifNotExists() {
        if (accept("IF")) {
            accept("NOT");
            accept("EXISTS");
        }
    }

    /** One name, quotes removed; an unquoted name is folded as the dialect folds it. */
    private String name() {
        Token t = tokens.get(pos++);
        // The token is taken whatever its kind, and pos is not checked against end.
        return t.kind == 'q' ? t.text : fold(type, t.text);
    }

    /** Oracle folds unquoted names to upper case, PostgreSQL and Hive to lower case, the others keep them. */
    public static String fold(DatabaseType type, String name) {
        if (type == DatabaseType.ORACLE)
            return name.toUpperCase();
        if (type == DatabaseType.POSTGRESQL || type == DatabaseType.HIVE)
            return name.toLowerCase();
        return name;
    }

    /** Schema (null for a one-part name) and name of a dotted name; parts before the schema are dropped. */
    private String[] qualifiedName() {
        List<String> parts = new ArrayList<String>();
        parts.add(name());
        // For db.sch.t, db is dropped and {sch, t} is returned. A dot at the statement's end stops
        // the loop.
        while (peek(".") && pos + 1 < end) {
            pos++;
            parts.add(name());
        }
        int n = parts.size();
        return new String[] { n > 1 ? parts.get(n - 2) : null, parts.get(n - 1) };
    }

    /** The first name of each element of a parenthesised list. */
    private List<String> names() {
        int close = closing(pos);
        List<String> names = new ArrayList<String>();
        for (int[] element : elements(pos + 1, close)) {
            pos = element[0];
            // Only each element's first token is kept, so (a ASC, b DESC) gives a and b.
            names.add(name());
        }
        pos = close + 1;
        return names;
    }

    private int closing(int open) {
        // Starting at the "(" found at open, this returns the index of its matching ")", or end
        // when it is unbalanced.
        for (int k = open, level = 0; k < end; k++) {
            String text = tokens.get(k).kind == 'p' ? tokens.get(k).text : "";
            level += text.equals("(") ? 1 : text.equals(")") ? -1 : 0;
            if (level == 0)
                return k;
        }
        return end;
    }

    /** Token ranges of the comma-separated elements between from and to (Hive's <...> nest too). */
    private List<int[]> elements(int from, int to) {
        List<int[]> list = new ArrayList<int[]>();
        String open = type == DatabaseType.HIVE ? "(<" : "(", close = type == DatabaseType.HIVE ? ")>" : ")";
        for (int k = from, start = from, level = 0; k <= to; k++) {
            // The position k == to acts as a sentinel that closes the last element. Commas inside
            // nested parentheses, or Hive <...>, do not split: (a INT, b DECIMAL(10,2)) gives two
            // ranges.
            String text = k < to && tokens.get(k).kind == 'p' ? tokens.get(k).text : " ";
            level += open.contains(text) ? 1 : close.contains(text) ? -1 : 0;
            if (k == to || (level == 0 && text.equals(","))) {
                add(list, start, k);
                start = k + 1;
            }
        }
        return list;
    }

    private String text(int from, int to) {
        // Comments between the tokens stay in the text, because it is cut from the script by
        // offsets.
        return from >= to ? "" : script.substring(tokens.get(from).start, tokens.get(to - 1).end);
    }
}
