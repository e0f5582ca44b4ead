/*
 * Namespace element kind for prompts, adding no members.
 */
package MITI.sdk;

public class MIRPrompt extends MIRNamespaceElement {
}
