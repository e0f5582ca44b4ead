/*
 * Structural feature kind for SQL view columns, adding no members.
 */
package MITI.sdk;

public class MIRSQLViewAttribute extends MIRStructuralFeature {
}
