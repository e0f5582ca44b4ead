/*
 * Feature kind for dimension attributes, adding no members of its own.
 */
package MITI.sdk;

public class MIRDimensionAttribute extends MIRFeature {
}
