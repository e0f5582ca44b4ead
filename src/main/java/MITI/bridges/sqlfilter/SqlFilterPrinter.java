package MITI.bridges.sqlfilter;

/**
 * A filter applied at one level of the names database.schema.table: an entry's part at the
 * target's level, counted from its left, or its last part when it has fewer.
 */
public class SqlFilterPrinter {
    public enum TargetType {
        Database, Schema, Table
    }

    protected final SqlFilterParser parser;
    protected final TargetType target;

    public SqlFilterPrinter(SqlFilterParser parser, TargetType target) {
        this.parser = parser;
        this.target = target;
    }

    protected String getPart(SqlFilterParser.Entry entry) {
        return entry.parts.get(Math.min(target.ordinal(), entry.parts.size() - 1));
    }
}
