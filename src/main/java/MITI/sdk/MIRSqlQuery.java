/*
 * Transformation kind for SQL queries, with no members of its own.
 */
package MITI.sdk;

public class MIRSqlQuery extends MIRTransformation {
}
