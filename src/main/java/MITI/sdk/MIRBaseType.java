/*
 * A base type: a type subclass that adds no members of its own.
 */
package MITI.sdk;

public class MIRBaseType extends MIRType {
}
