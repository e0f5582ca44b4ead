/*
 * A feature subclass that adds no members of its own.
 */
package MITI.sdk;

public class MIRConnectionDataAttribute extends MIRFeature {
}
