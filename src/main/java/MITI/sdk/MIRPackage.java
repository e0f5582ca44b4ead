/*
 * Namespace package that owns namespace elements. It can also list and count imported elements,
 * but offers no method to add them.
 */
package MITI.sdk;

import java.util.SortedSet;

public abstract class MIRPackage extends MIRNamespaceElement {
	/**
	 * The element's namespace becomes this package. An element already owned elsewhere makes this
	 * throw IllegalArgumentException.
	 */
	public boolean addNamespaceElement(MIRNamespaceElement namespaceElement) {
		return add("NamespaceElement", namespaceElement, "^Namespace", 0);
	}

	/**
	 * Returns false when the element is not a member. On success the element no longer names this
	 * package as its namespace.
	 */
	public boolean removeNamespaceElement(MIRNamespaceElement namespaceElement) {
		return remove("NamespaceElement", namespaceElement, "^Namespace");
	}

	public SortedSet<MIRNamespaceElement> getNamespaceElements() {
		return all("NamespaceElement");
	}

	public int getNamespaceElementCount() {
		return count("NamespaceElement");
	}

	public SortedSet<MIRNamespaceElement> getImportedNamespaceElements() {
		return all("ImportedNamespaceElement");
	}

	public int getImportedNamespaceElementCount() {
		return count("ImportedNamespaceElement");
	}
}
