/*
 * Wraps a DOM element for simple look-ups by tag; each look-up returns new wrappers over matching
 * direct children in document order.
 */
package MITI.bridges.dom;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML element; the look-ups see its direct child elements only.
 */
public class MIRDOMElement {
	private final Element element;

	MIRDOMElement(Element element) {
		this.element = element;
	}

	public String getTagName() {
		return element.getTagName();
	}

	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	/**
	 * Compares the full tag name, prefix included, because MIRDOM's factory is not
	 * namespace-aware; returns an empty list when nothing matches.
	 */
	public List<MIRDOMElement> getElements(String tagName) {
		List<MIRDOMElement> elements = new ArrayList<MIRDOMElement>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
			if (child instanceof Element && ((Element) child).getTagName().equals(tagName))
				elements.add(new MIRDOMElement((Element) child));
		return elements;
	}

	public MIRDOMElement getFirstElement(String tagName) {
		List<MIRDOMElement> elements = getElements(tagName);
		return elements.isEmpty() ? null : elements.get(0);
	}

	public String getFirstElementValue(String tagName) {
		MIRDOMElement first = getFirstElement(tagName);
		// Null when there is no such child; otherwise the text of the child and all its
		// descendants joined, which is empty for an empty element.
		return first == null ? null : first.element.getTextContent();
	}
}
