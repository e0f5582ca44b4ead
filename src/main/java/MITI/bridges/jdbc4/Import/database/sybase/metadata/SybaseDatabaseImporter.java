package MITI.bridges.jdbc4.Import.database.sybase.metadata;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import MITI.MIRException;
import MITI.bridges.jdbc4.Import.database.jdbc.JdbcImportBridge;
import MITI.bridges.jdbc4.Import.database.metadata.DatabaseImporter;
import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;

/**
 * Reads a Sybase ASE database. The text of views and procedures is kept in syscomments, in rows
 * ordered by colid, for the objects of sysobjects whose owner is the sysusers row of the schema.
 */
public class SybaseDatabaseImporter extends DatabaseImporter {
	private static final String TEXTS = "select o.name, c.text from sysobjects o, sysusers u, syscomments c"
			+ " where o.uid = u.uid and c.id = o.id and u.name = ? order by o.name, c.colid";

	public SybaseDatabaseImporter(JdbcImportBridge bridge, ImportOptions options) {
		super(bridge, options);
	}

	@Override
	public String getSystemType() {
		return "SYBASE AS ENTERPRISE";
	}

	/** The system tables' owners, the guest user and the public group, besides the standard one. */
	@Override
	protected boolean isSystemSchema(String name) {
		return super.isSystemSchema(name) || name.matches("(?i)sys.*|guest|public");
	}

	/** A view's text is its CREATE VIEW statement, of which the SELECT after AS is kept. */
	@Override
	protected Map<String, String> getTexts(String schema) throws MIRException, SQLException {
		Map<String, String> texts = new LinkedHashMap<String, String>();
		try (PreparedStatement statement = bridge.getConnection().prepareStatement(TEXTS)) {
			statement.setString(1, schema);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next())
					texts.merge(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2), String::concat);
			}
		}
		texts.replaceAll((name, text) -> text.replaceFirst("(?is)^\\s*create\\s+view\\s.*?\\bas\\s+", ""));
		return texts;
	}
}
