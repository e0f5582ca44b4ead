package MITI.bridges.jdbc4.Import.database.metadata;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.jdbc4.Import.database.SchemaChecksumData;
import MITI.bridges.jdbc4.Import.database.jdbc.JdbcImportBridge;
import MITI.bridges.jdbc4.Import.database.mimb.ImportOptions;
import MITI.bridges.jdbc4.Import.database.mir.ModelProcessor;
import MITI.bridges.jdbc4.Import.database.objects.Schema;
import MITI.sdk.MIRArgument;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRBaseTypeList;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRSQLViewAttribute;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.MIRStructuralFeature;
import MITI.util.MiscParams;
import MITI.util.StringDigest;

/**
 * Reads a database through JDBC metadata into a store model: for each schema its tables and views
 * with their columns and keys, and its procedures with their arguments. The text of the views and
 * procedures, which JDBC metadata does not give, comes from the database system's own catalog.
 */
public abstract class DatabaseImporter {
	protected final JdbcImportBridge bridge;
	protected final ImportOptions options;

	public DatabaseImporter(JdbcImportBridge bridge, ImportOptions options) {
		this.bridge = bridge;
		this.options = options;
	}

	/** The system type of the models, as the SQL parsers name it. */
	public abstract String getSystemType();

	/** The SELECT of each view and the text of each procedure of the schema, by name. */
	protected abstract Map<String, String> getTexts(String schema) throws MIRException, SQLException;

	/** A schema of the database system itself, left out unless the Miscellaneous holds -s. */
	protected boolean isSystemSchema(String name) {
		return name.equalsIgnoreCase("INFORMATION_SCHEMA");
	}

	/** The schemas whose names match the JDBC pattern (all for null) that pass the Database and Schema filters. */
	List<Schema> getSchemas(String pattern) throws MIRException {
		boolean system = MiscParams.parse(options.getMiscellaneous()).contains("-s");
		List<Schema> schemas = new ArrayList<Schema>();
		try (ResultSet rs = bridge.getConnection().getMetaData().getSchemas(null, pattern)) {
			while (rs.next()) {
				Schema schema = new Schema(rs.getString("TABLE_CATALOG"), rs.getString("TABLE_SCHEM"));
				schema.setSystem(isSystemSchema(schema.getName()));
				if ((system || !schema.isSystem())
						&& (schema.getCatalogName() == null || options.getCatalogsFilter().matches(schema.getCatalogName()))
						&& options.getSchemasFilter().matches(schema.getName()))
					schemas.add(schema);
			}
		} catch (SQLException e) {
			throw new MIRException(e.getMessage(), e);
		}
		return schemas;
	}

	/** Reads the schemas that the loader gives into the model, each into the package the processor makes for it. */
	public void importModel(MIRStoreModel model, ModelProcessor processor, StreamingLoader loader) throws MIRException {
		model.setStoreType((byte) 0);
		model.setSystemType(getSystemType());
		processor.setModel(model);
		try {
			for (Schema schema = loader.getNextSchema(); schema != null; schema = loader.getNextSchema())
				importSchema(model, processor.getSchemaPackage(schema), schema.getOriginalName());
		} catch (SQLException e) {
			throw new MIRException(e.getMessage(), e);
		}
		processor.postprocess();
		MIRTypeLib.factorizeTypes(model, true, true);
	}

	private void importSchema(MIRStoreModel model, MIRDataPackage pkg, String schema) throws MIRException, SQLException {
		DatabaseMetaData metaData = bridge.getConnection().getMetaData();
		Map<String, String> texts = getTexts(schema);
		Map<String, MIRClassifier> tables = new LinkedHashMap<String, MIRClassifier>();
		try (ResultSet rs = metaData.getTables(null, schema, "%", new String[] { "TABLE", "VIEW" })) {
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME");
				if (!options.getTableFilter().matches(name))
					continue;
				MIRClassifier table;
				if ("VIEW".equals(rs.getString("TABLE_TYPE"))) {
					table = new MIRSQLViewEntity();
					((MIRSQLViewEntity) table).setViewStatement(texts.getOrDefault(name, ""));
				} else {
					table = new MIRClass();
					((MIRClass) table).setCppClassType((byte) 0);
					((MIRClass) table).setCppPersistent(true);
				}
				table.setName(name);
				table.setNativeType(rs.getString("TABLE_TYPE"));
				table.setDescription(rs.getString("REMARKS"));
				pkg.addNamespaceElement(table);
				tables.put(name, table);
			}
		}
		MIRDataTypeConverter converter = new MIRDataTypeConverter(new MIRDataStoreVersion(getSystemType(), 0, 0, 0),
				"MIRGENERIC");
		try (ResultSet rs = metaData.getColumns(null, schema, "%", "%")) {
			while (rs.next()) {
				MIRClassifier table = tables.get(rs.getString("TABLE_NAME"));
				if (table == null)
					continue;
				MIRStructuralFeature column = table instanceof MIRSQLViewEntity ? new MIRSQLViewAttribute()
						: new MIRAttribute();
				column.setName(rs.getString("COLUMN_NAME"));
				column.setPosition(rs.getShort("ORDINAL_POSITION"));
				column.setOptional(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
				column.setDescription(rs.getString("REMARKS"));
				column.addType(getType(model, converter, rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"),
						rs.getInt("DECIMAL_DIGITS")));
				table.addFeature(column);
			}
		}
		for (MIRClassifier table : tables.values())
			if (table instanceof MIRClass)
				importKeys(metaData, schema, table);
		List<MIRStoredProcedure> procedures = new ArrayList<MIRStoredProcedure>();
		try (ResultSet rs = metaData.getProcedures(null, schema, "%")) {
			while (rs.next()) {
				MIRStoredProcedure procedure = new MIRStoredProcedure();
				// Sybase names the procedures of a group "name;1", "name;2"...
				procedure.setName(rs.getString("PROCEDURE_NAME").replaceFirst(";\\d+$", ""));
				procedure.setNativeType("PROCEDURE");
				procedure.setDescription(rs.getString("REMARKS"));
				procedure.setSemantics(texts.getOrDefault(procedure.getName(), ""));
				pkg.addNamespaceElement(procedure);
				procedures.add(procedure);
			}
		}
		for (MIRStoredProcedure procedure : procedures)
			try (ResultSet rs = metaData.getProcedureColumns(null, schema, procedure.getName(), "%")) {
				while (rs.next()) {
					int kind = rs.getInt("COLUMN_TYPE");
					if (kind != DatabaseMetaData.procedureColumnIn && kind != DatabaseMetaData.procedureColumnInOut
							&& kind != DatabaseMetaData.procedureColumnOut)
						continue;
					MIRArgument argument = new MIRArgument();
					argument.setName(rs.getString("COLUMN_NAME"));
					argument.setPosition((short) (procedure.getArguments().size() + 1));
					argument.addType(getType(model, converter, rs.getString("TYPE_NAME"), rs.getInt("PRECISION"),
							rs.getInt("SCALE")));
					procedure.addArgument(argument);
				}
			}
	}

	private static MIRDerivedType getType(MIRModel model, MIRDataTypeConverter converter, String name, int length,
			int scale) {
		MIRDerivedType type = converter.getImportType(name, length, scale, name);
		type.addDerivedFromConcreteType(MIRTypeLib.getBaseType(model, MIRBaseTypeList.getLogicalName(type.getDataType())));
		model.addType(type);
		return type;
	}

	/** The table's keys as text, e.g. "PRIMARY KEY (ID); FOREIGN KEY (CUST) REFERENCES DBO.CUSTOMER (ID)", in its "Keys" property. */
	private static void importKeys(DatabaseMetaData metaData, String schema, MIRClassifier table) throws SQLException {
		List<String> keys = new ArrayList<String>();
		Map<Short, String> primary = new TreeMap<Short, String>();
		try (ResultSet rs = metaData.getPrimaryKeys(null, schema, table.getName())) {
			while (rs.next())
				primary.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
		}
		if (!primary.isEmpty())
			keys.add("PRIMARY KEY (" + String.join(", ", primary.values()) + ")");
		List<String[]> foreign = new ArrayList<String[]>();
		try (ResultSet rs = metaData.getImportedKeys(null, schema, table.getName())) {
			// The columns of each key come in order, the first with KEY_SEQ 1.
			while (rs.next()) {
				if (rs.getShort("KEY_SEQ") == 1)
					foreign.add(new String[] { "", rs.getString("PKTABLE_SCHEM") + "." + rs.getString("PKTABLE_NAME"), "" });
				String[] key = foreign.get(foreign.size() - 1);
				String separator = key[0].isEmpty() ? "" : ", ";
				key[0] += separator + rs.getString("FKCOLUMN_NAME");
				key[2] += separator + rs.getString("PKCOLUMN_NAME");
			}
		}
		for (String[] key : foreign)
			keys.add("FOREIGN KEY (" + key[0] + ") REFERENCES " + key[1] + " (" + key[2] + ")");
		if (!keys.isEmpty())
			MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(table, table.getElementType(), "Keys", (byte) 0, "",
					"", "SQL_VARCHAR", true), String.join("; ", keys), table);
	}

	/** A digest of the schema's view and procedure texts and of its columns, which changes when they do. */
	public SchemaChecksumData getChecksumData(String schema) throws MIRException {
		try {
			StringDigest digest = StringDigest.getMd5().update(getTexts(schema).toString());
			try (ResultSet rs = bridge.getConnection().getMetaData().getColumns(null, schema, "%", "%")) {
				while (rs.next())
					digest.update(rs.getString("TABLE_NAME") + "." + rs.getString("COLUMN_NAME") + " "
							+ rs.getString("TYPE_NAME") + "(" + rs.getInt("COLUMN_SIZE") + ");");
			}
			return new SchemaChecksumData(digest.toString());
		} catch (SQLException e) {
			throw new MIRException(e.getMessage(), e);
		}
	}
}
