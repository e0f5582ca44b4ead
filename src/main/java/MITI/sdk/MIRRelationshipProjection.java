/*
 * Projection kind for relationships, with no members of its own.
 */
package MITI.sdk;

public class MIRRelationshipProjection extends MIRProjection {
}
