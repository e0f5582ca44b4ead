package MITI.bridges.jdbc4.Import.database.objects;

/**
 * A database object read from the metadata: its name, comment and native id.
 */
public class DbObject {
	private final String name;
	private String comment;
	private String nativeId;

	public DbObject(String name) {
		this.name = name;
	}

	/** The name without the blanks that CHAR catalog columns pad it with; null stays null. */
	protected static String getNameString(String name) {
		return name == null ? null : name.replaceAll("\\s+$", "");
	}

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNativeId() {
		return nativeId;
	}

	public void setNativeId(String nativeId) {
		this.nativeId = nativeId;
	}
}
