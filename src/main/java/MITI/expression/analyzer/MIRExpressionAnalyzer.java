package MITI.expression.analyzer;

import MITI.expression.MIRExpressionLangType;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.expression.analyzer.engine.MIRParserOptions;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRExpressionNode;
import MITI.sdk.MIRPackage;
import MITI.util.log.MIRLogger;

import java.util.Collection;
import java.util.List;

/**
 * The base of the SQL analyzers: the database type, its options, and the lookup of the model elements a name
 * refers to.
 */
public abstract class MIRExpressionAnalyzer {
	protected final MIRLogger logger;
	private final int parserType;
	private int databaseType;
	private MIRParserOptions options;

	protected MIRExpressionAnalyzer(MIRLogger logger, int parserType, int databaseType) {
		this.logger = logger;
		this.parserType = parserType;
		setDatabaseType(databaseType);
	}

	public void setDatabaseType(int databaseType) {
		this.databaseType = databaseType;
		options = new MIRParserOptions(databaseType, parserType);
	}

	public int getDatabaseType() {
		return databaseType;
	}

	public int getParserType() {
		return parserType;
	}

	public MIRParserOptions getOptions() {
		return options;
	}

	/** Unquoted SQL names are case-insensitive. */
	public CollationMode getCollationMode() {
		return CollationMode.CaseInsensitive;
	}

	/** The code of a system or data store type name, ignoring case; 0 for null, empty or unknown. */
	public static int getExpressionDatabaseType(String systemType) {
		if (systemType == null)
			return 0;
		for (int i = 1; i < 27; i++)
			if (systemType.equalsIgnoreCase(MIRExpressionLangType.getName(i)))
				return i;
		String[] aliases = { "NETEZZA", "5", "MICROSOFT SQL AZURE", "2", "DB2/ZOS", "3", "DB2/390", "3", "AS/400", "3",
				"JDBC", "9" };
		for (int i = 0; i < aliases.length; i += 2)
			if (systemType.equalsIgnoreCase(aliases[i]))
				return Integer.parseInt(aliases[i + 1]);
		return 0;
	}

	/** True where a connection's names are schema.object rather than database.schema.object. */
	public static boolean isSchemaBasedDatabase(int databaseType) {
		switch (databaseType) {
		case 1: case 3: case 4: case 5: case 10: case 11: case 15: case 16: case 18: case 21: case 22: case 23:
			return true;
		default:
			return false;
		}
	}

	/** Adds the classifier that the node's name refers to. */
	public void getSrcElements(LookupOptions options, Collection<MIRClassifier> classifiers,
			Collection<MIRElement> elements) {
		List<MIRElementNamePart> parts = options.getNode().getElementNamePartByPosition();
		if (parts.isEmpty())
			return;
		MIRElementNamePart last = parts.get(parts.size() - 1);
		MIRElement element = getClassifier(last.getName(), last.getQuoted(),
				getDataPackage(options.getNode(), options.isLocalCtx()));
		if (element instanceof MIRClassifier) {
			classifiers.add((MIRClassifier) element);
			elements.add(element);
		}
	}

	protected abstract MIRDataPackage getDataPackage(MIRExpressionNode expressionNode, boolean isLocalCtx);

	protected abstract MIRElement getClassifier(String name, boolean quoted, MIRPackage dataPackage);
}
