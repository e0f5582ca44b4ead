/*
 * A connection data package subclass that adds no members of its own.
 */
package MITI.sdk;

public class MIRConnectionPackage extends MIRConnectionDataPackage {
}
