package MITI.bridges.jdbc4.Import.database;

/**
 * What tells whether a schema changed since an earlier import: the models cached for the schema
 * are reused only while it stays the same.
 */
public class SchemaChecksumData {
	private final String lastModificationDate;

	public SchemaChecksumData(String lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public String getLastModificationDate() {
		return lastModificationDate;
	}
}
