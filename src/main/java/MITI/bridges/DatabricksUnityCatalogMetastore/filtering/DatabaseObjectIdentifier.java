/*
 * Holds up to three optional name patterns, for database, schema and table, and tests a name
 * triple against all of them. A null pattern accepts anything at its level. Exclusion identifiers
 * also require the schema and table names to be non-null before their patterns are tried.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.filtering;

/**
 * It is a container for the three identifier parameters:
 * Database name, schema name and table name
 * 
 */
public class DatabaseObjectIdentifier {
    private WildCardOrRegexPattern databasePattern = null;
    private WildCardOrRegexPattern schemaPattern;
    private WildCardOrRegexPattern tablePattern;
    private boolean isNegative;

    /**
     * A null name leaves that level's pattern null, and match treats a null pattern as a wildcard
     * for that level.
     */
    public DatabaseObjectIdentifier(String databaseName, String schemaName, String tableName, boolean isNegative) {
        if(null != databaseName)
            this.databasePattern = new WildCardOrRegexPattern(databaseName);
        
        this.schemaPattern = null;
        if(null != schemaName)
            this.schemaPattern = new WildCardOrRegexPattern(schemaName);
        
        this.tablePattern = null;
        if(null != tableName)
            this.tablePattern = new WildCardOrRegexPattern(tableName);
        
        this.isNegative = isNegative;
    }

    /**
     * Match the database object name
     * 
     * @param databaseName
     *            Database name
     * @param schemaName
     *            Schema name
     * @param tableName
     *            Table name
     * @return true if the name matches all defined patterns
     */
    public boolean match(String databaseName, String schemaName, String tableName) {
        // For an exclusion, a null schema or table name fails that level without reaching the
        // pattern, so an entry such as NOT s.t never removes an object whose schema or table is
        // unknown. The database name gets no such guard.
        if (this.isNegative) {
            return (null == this.databasePattern || this.databasePattern.matche(databaseName))
                    && (null == this.schemaPattern || null != schemaName && this.schemaPattern.matche(schemaName))
                    && (null == this.tablePattern || null != tableName && this.tablePattern.matche(tableName));
        }
        
        // An inclusion passes every name, null or not, straight to the pattern's matche.
        return (null == this.databasePattern || this.databasePattern.matche(databaseName))
                && (null == this.schemaPattern || this.schemaPattern.matche(schemaName))
                && (null == this.tablePattern || this.tablePattern.matche(tableName));
    }
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // An absent level prints as empty quotes, e.g. 'db','','t' when only database and table
        // patterns exist and print as db and t.
        result.append("'" + (null != this.databasePattern ? this.databasePattern.toString() : "") + "',");
        result.append("'" + (null != this.schemaPattern ? this.schemaPattern.toString() : "") + "',");
        result.append("'" + (null != this.tablePattern ? this.tablePattern.toString() : "") + "'");
        return result.toString();
    }
}
