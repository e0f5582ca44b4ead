/*
 * Turns a filter parameter string into exclusion and inclusion identifiers, kept in separate lists
 * per FilterType level, and then decides whether a database, schema and table name triple passes.
 * Callers call parse once per level, and each call replaces only that level's lists, so the three
 * levels build up in one parser. match rejects anything hit by any exclusion at any level. It then
 * requires at least one matching inclusion at each level that has inclusions, while levels with
 * none pass freely.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.filtering;

import java.util.LinkedList;
import java.util.List;

/**
 * Parse the database filter parameter
 */
public class FilterParameterParser {
    /**
     * Prefix that, followed by a space, turns an entry into an exclusion; it is compared after
     * upper-casing, so "not" and "Not" also count.
     */
    public static final String NOT_STR = "NOT";
    /**
     * Negative filter - Database object
     */
    private List<DatabaseObjectIdentifier> negativePatternsDatabaseParameter = new LinkedList<DatabaseObjectIdentifier>();
    /**
     * Exclusions from SCHEMA and TABLE parsing. matchNegativePatterns pools them with the database
     * exclusions.
     */
    private List<DatabaseObjectIdentifier> negativePatternsSchemaParameter = new LinkedList<DatabaseObjectIdentifier>();
    private List<DatabaseObjectIdentifier> negativePatternsTableParameter = new LinkedList<DatabaseObjectIdentifier>();
    /**
     * Positive filter - Database object
     */
    private List<DatabaseObjectIdentifier> positivePatternsDatabaseParameter = new LinkedList<DatabaseObjectIdentifier>();
    /**
     * Inclusions per level. match needs a hit in each non-empty list, checked in the order
     * database, schema, table.
     */
    private List<DatabaseObjectIdentifier> positivePatternsSchemaParameter = new LinkedList<DatabaseObjectIdentifier>();
    private List<DatabaseObjectIdentifier> positivePatternsTableParameter = new LinkedList<DatabaseObjectIdentifier>();

    /**
     * Parse the values of parameter, which contains the filter
     * 
     * @param parameterValue
     *            Parameter value which contains the configuration of the database name to be
     *            used for filtering
     */
    public void parse(String parameterValue, FilterType filterType) {
        // A null or empty value returns before clearing, so patterns parsed earlier for this level
        // stay in effect.
        if (null == parameterValue || parameterValue.isEmpty())
            return;
        
        this.clearPatterns(filterType);
        // Entries are split on ; or , with the spaces around the separator dropped, e.g. "a , NOT
        // b;c" gives "a", "NOT b" and "c". Empty pieces from doubled separators are skipped below.
        for (String value : parameterValue.split(" *[;,] *")) {
            if (value.isEmpty())
                continue;

            String parameter = value;
            boolean isNegative = false;
            // The prefix only counts when a space follows it, so a name like NOTES stays an
            // inclusion. The prefix is then cut and the rest trimmed, e.g. " not db1 " gives db1.
            if (value.trim().toUpperCase().startsWith(NOT_STR + " ")) {
                isNegative = true;
                parameter = value.trim().substring(NOT_STR.length()).trim();
            }
            
            String[] values;
            // Database name id include '.' (e.g. [schema.table])
            if (parameter.startsWith("[") 
                    & parameter.endsWith("]"))
                values = new String[] { parameter };
            else
                values = parameter.split("\\.");
            
            DatabaseObjectIdentifier identifier = null;
            boolean isError = false;
            // The part count decides which levels get a pattern, and missing leading parts become
            // null wildcards, so under TABLE "s.t" leaves the database unconstrained. A count the
            // level does not accept, e.g. four parts under TABLE or two under DATABASE, sets
            // isError.
            switch(filterType) {
            case DATABASE:
                // Expected format
                // Database
                if (values.length == 1) {
                    identifier = new DatabaseObjectIdentifier(values[0], null, null, isNegative);
                } else
                    isError = true;
                break;
            case SCHEMA:
                // Expected format
                // Database.Schema
                // Schema
                if (values.length == 2) {
                    identifier = new DatabaseObjectIdentifier(values[0], values[1], null, isNegative);
                } else if (values.length == 1) {
                    identifier = new DatabaseObjectIdentifier(null, values[0], null, isNegative);
                } else
                    isError = true;
                break;
            case TABLE:
                // Expected format
                // Database.Schema.Table
                // Schema.Table
                // Table
                if (values.length == 3) {
                    identifier = new DatabaseObjectIdentifier(values[0], values[1], values[2], isNegative);
                } else if (values.length == 2) {
                    identifier = new DatabaseObjectIdentifier(null, values[0], values[1], isNegative);
                } else if (values.length == 1) {
                    identifier = new DatabaseObjectIdentifier(null, null, values[0], isNegative);
                } else
                    isError = true;
                break;
            }
            
            // Skip badly formatted values
            if(isError) {
                continue;
            }
            
            // Each identifier is stored by polarity and by the level being parsed, not by how many
            // parts it had.
            if(isNegative) {
                if(filterType == FilterType.DATABASE)
                    this.negativePatternsDatabaseParameter.add(identifier);
                else if(filterType == FilterType.SCHEMA)
                    this.negativePatternsSchemaParameter.add(identifier);
                else if(filterType == FilterType.TABLE)
                    this.negativePatternsTableParameter.add(identifier);
            } else {
                if(filterType == FilterType.DATABASE)
                    this.positivePatternsDatabaseParameter.add(identifier);
                else if(filterType == FilterType.SCHEMA)
                    this.positivePatternsSchemaParameter.add(identifier);
                else if(filterType == FilterType.TABLE)
                    this.positivePatternsTableParameter.add(identifier);
            }
        }
    }
    
    
    /**
     * Return true for included objects and false for excluded ones
     * 
     * @param databaseName
     * @param schemaName
     * @param tableName
     * @return
     */
    public boolean match(String databaseName, String schemaName, String tableName) {
        // An exclusion wins over an inclusion: a triple hit by any exclusion is rejected even if
        // an inclusion names it. With no patterns at all every triple passes, because each empty
        // positive level returns true down the chain.
        if (matchNegativePatterns(databaseName, schemaName, tableName))
            return false;

        // Process positive patterns
        if (matchPositivePatternsDatabaseParameter(databaseName, schemaName, tableName))
            return true;
        
        return false;
    }
    
    
    private boolean matchNegativePatterns(String databaseName, String schemaName, String tableName) {
        // A fresh combined list is built on each call, and the exclusions are tried in the order
        // database, schema, table. The first hit ends the search.
        List<DatabaseObjectIdentifier> negativePatterns = new LinkedList<DatabaseObjectIdentifier>();
        negativePatterns.addAll(this.negativePatternsDatabaseParameter);
        negativePatterns.addAll(this.negativePatternsSchemaParameter);
        negativePatterns.addAll(this.negativePatternsTableParameter);
        
        for (DatabaseObjectIdentifier pattern : negativePatterns) {
            if (pattern.match(databaseName, schemaName, tableName))
                return true;
        }
        
        return false;
    }
    
    /**
     * First link of a three-level chain. A level with inclusions needs one matching entry before
     * the next level is consulted, and an empty level defers to the next. For example, if no
     * database inclusion matches, false is returned without looking at the schema or table
     * inclusions.
     */
    private boolean matchPositivePatternsDatabaseParameter(String databaseName, String schemaName, String tableName) {
        if(this.positivePatternsDatabaseParameter.size() > 0) {
            for (DatabaseObjectIdentifier positivePattern : this.positivePatternsDatabaseParameter) {
                if (positivePattern.match(databaseName, schemaName, tableName))
                    return matchPositivePatternsSchemaParameter(databaseName, schemaName, tableName);
            }
            return false;
        } else
            return matchPositivePatternsSchemaParameter(databaseName, schemaName, tableName);
    }

    /**
     * Same rule for the schema level; reached only after the database level passed or had no
     * entries.
     */
    private boolean matchPositivePatternsSchemaParameter(String databaseName, String schemaName, String tableName) {
        if(this.positivePatternsSchemaParameter.size() > 0) {
            for (DatabaseObjectIdentifier positivePattern : this.positivePatternsSchemaParameter) {
                if (positivePattern.match(databaseName, schemaName, tableName))
                    return matchPositivePatternsTableParameter(databaseName, schemaName, tableName);
            }
            return false;
        } else
            return matchPositivePatternsTableParameter(databaseName, schemaName, tableName);
    }
    
    /**
     * The last level: an empty table list accepts, otherwise one matching entry is required.
     */
    private boolean matchPositivePatternsTableParameter(String databaseName, String schemaName, String tableName) {
        if(this.positivePatternsTableParameter.size() > 0) {
            for (DatabaseObjectIdentifier positivePattern : this.positivePatternsTableParameter) {
                if (positivePattern.match(databaseName, schemaName, tableName))
                    return true;
            }
            return false;
        } else
            return true;
    }
    
    /**
     * parse calls this before adding entries, so parsing a level again replaces that level's
     * patterns instead of appending. The other two levels are left untouched.
     */
    public void clearPatterns(FilterType filterType) {
        switch(filterType) {
        case DATABASE:
            if(!this.negativePatternsDatabaseParameter.isEmpty())
                this.negativePatternsDatabaseParameter.clear();
            if(!this.positivePatternsDatabaseParameter.isEmpty())
                this.positivePatternsDatabaseParameter.clear();
            break;
        case SCHEMA:
            if(!this.negativePatternsSchemaParameter.isEmpty())
                this.negativePatternsSchemaParameter.clear();
            if(!this.positivePatternsSchemaParameter.isEmpty())
                this.positivePatternsSchemaParameter.clear();
            break;
        case TABLE:
            if(!this.negativePatternsTableParameter.isEmpty())
                this.negativePatternsTableParameter.clear();
            if(!this.positivePatternsTableParameter.isEmpty())
                this.positivePatternsTableParameter.clear();
            break;
        }
    }
    
    
    /**
     * True when DATABASE parsing stored at least one exclusion or inclusion.
     */
    public boolean isDatabaseCondtition() {
        return isNegativeDatabaseCondtition() || isPositiveDatabaseCondtition();
    }
    
    public boolean isNegativeDatabaseCondtition() {
        return !this.negativePatternsDatabaseParameter.isEmpty();
    }
    
    public boolean isPositiveDatabaseCondtition() {
        return !this.positivePatternsDatabaseParameter.isEmpty();
    }
    
    /**
     * True when SCHEMA parsing stored at least one exclusion or inclusion.
     */
    public boolean isSchemaCondtition() {
        return isNegativeSchemaCondtition() || isPositiveSchemaCondtition();
    }
    
    public boolean isNegativeSchemaCondtition() {
        return !this.negativePatternsSchemaParameter.isEmpty();
    }
    
    public boolean isPositiveSchemaCondtition() {
        return !this.positivePatternsSchemaParameter.isEmpty();
    }
    

    /**
     * Exclusion groups come before inclusion groups, each non-empty list in its own parentheses
     * with nothing between groups, e.g. (NOT 'db1','','')('','s1','') if the patterns print as
     * their names.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        
        result.append(getListPatterns(this.negativePatternsDatabaseParameter, NOT_STR));
        result.append(getListPatterns(this.negativePatternsSchemaParameter, NOT_STR));
        result.append(getListPatterns(this.negativePatternsTableParameter, NOT_STR));
        result.append(getListPatterns(this.positivePatternsDatabaseParameter, ""));
        result.append(getListPatterns(this.positivePatternsSchemaParameter, ""));
        result.append(getListPatterns(this.positivePatternsTableParameter, ""));
        return result.toString();
    }
    
    
    /**
     * The NOT marker is written once per group rather than per entry, and only when notStr equals
     * NOT_STR. Entries inside a group are separated by "; ", and an empty list yields an empty
     * builder.
     */
    private StringBuilder getListPatterns(List<DatabaseObjectIdentifier> patterns, String notStr) {
        StringBuilder result = new StringBuilder();
        
        if(patterns.size() > 0) {
            result.append("(");
            if(NOT_STR.equals(notStr))
                result.append(notStr + " ");
            int iCount = 0;
            for (DatabaseObjectIdentifier pattern : patterns) {
                result.append(pattern.toString());
                iCount++;
                if (iCount < patterns.size())
                    result.append("; ");
            }
            result.append(")");
        }
        
        return result;
    }
}
