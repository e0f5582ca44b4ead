/*
 * Feature kind for query columns, adding no members.
 */
package MITI.sdk;

public class MIRQueryColumn extends MIRFeature {
}
