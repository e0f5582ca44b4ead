/*
 * Names the three hierarchy levels a filter entry can be parsed for.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.filtering;

public enum FilterType {
    DATABASE,
    SCHEMA,
    TABLE
}
