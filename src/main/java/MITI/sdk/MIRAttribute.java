/*
 * An attribute: a structural feature that adds no members of its own.
 */
package MITI.sdk;

public class MIRAttribute extends MIRStructuralFeature {
}
