package org.talend.dataprep.api.dataset;

import org.talend.dataprep.api.type.Type;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): a column
 * description, made by its Builder.
 */
public class ColumnMetadata {
	private final Type type;

	private ColumnMetadata(Type type) {
		this.type = type;
	}

	public static class Builder {
		private Type type = Type.STRING;

		public static Builder column() {
			return new Builder();
		}

		public Builder type(Type type) {
			this.type = type;
			return this;
		}

		public ColumnMetadata build() {
			return new ColumnMetadata(type);
		}
	}
}
