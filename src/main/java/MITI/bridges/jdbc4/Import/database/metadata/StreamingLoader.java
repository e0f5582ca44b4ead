package MITI.bridges.jdbc4.Import.database.metadata;

import java.util.Iterator;

import MITI.MIRException;
import MITI.bridges.jdbc4.Import.database.SchemaChecksumData;
import MITI.bridges.jdbc4.Import.database.objects.Schema;

/**
 * Hands out the schemas to import one at a time, read from the database when the first is asked
 * for; a sub-loader does the same for one schema.
 */
public class StreamingLoader {
	private final DatabaseImporter importer;
	private final String schemaPattern;
	private Iterator<Schema> schemas;
	private String originalSchema;
	private SchemaChecksumData checksumData;

	/** The schemas whose names match the JDBC pattern, or all for null, that pass the filters. */
	public StreamingLoader(DatabaseImporter importer, String schemaPattern) {
		this.importer = importer;
		this.schemaPattern = schemaPattern;
	}

	/** The next schema, or null after the last. */
	public Schema getNextSchema() throws MIRException {
		if (schemas == null)
			schemas = importer.getSchemas(schemaPattern).iterator();
		return schemas.hasNext() ? schemas.next() : null;
	}

	/** The name in the database of the schema that the next sub-loader reads. */
	public void setOriginalSchema(String originalSchema) {
		this.originalSchema = originalSchema;
	}

	public String getOriginalSchema() {
		return originalSchema;
	}

	/** A loader of the schema set last, whose name the options' filters hold quoted. */
	public StreamingLoader subLoader(String quotedSchema) {
		StreamingLoader loader = new StreamingLoader(importer, originalSchema);
		loader.checksumData = checksumData;
		return loader;
	}

	public SchemaChecksumData getChecksumData() {
		return checksumData;
	}

	public void setChecksumData(SchemaChecksumData checksumData) {
		this.checksumData = checksumData;
	}
}
