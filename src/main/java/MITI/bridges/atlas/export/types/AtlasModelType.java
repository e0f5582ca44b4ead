package MITI.bridges.atlas.export.types;

/** The Atlas model families whose types and qualified names the export writes. */
public enum AtlasModelType {
	AZURE_SQL("azure_sql"), MSSQL("mssql");

	private final String prefix;

	AtlasModelType(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}
}
