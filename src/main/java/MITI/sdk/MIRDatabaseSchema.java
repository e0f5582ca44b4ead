/*
 * A data package subclass that adds no members of its own.
 */
package MITI.sdk;

public class MIRDatabaseSchema extends MIRDataPackage {
}
