/*
 * Each TextLiteral registers itself under its key in its enclosing collection when constructed, so
 * getLiteral can find it; a later literal with the same key replaces the earlier one.
 */
package MITI.util.text;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of default texts, each under a case-sensitive key.
 */
public class TextLiteralCollection {
	private final Map<String, TextLiteral> literals = new HashMap<String, TextLiteral>();

	protected TextLiteralCollection(String name) {
	}

	public TextLiteral getLiteral(String key) {
		return literals.get(key);
	}

	public class TextLiteral {
		private final String text;

		public TextLiteral(String key, String defaultText) {
			this.text = defaultText;
			literals.put(key, this);
		}

		public String getText() {
			return text;
		}
	}
}
