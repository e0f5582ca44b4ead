package MITI.bridges.bridgelib.parsers;

import MITI.sdk.MIROperation;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.util.ObjectCollector;
import MITI.util.log.MIRLogger;

/**
 * Reads the body of each operation of a store model: every statement that writes a table gets a classifier map in
 * the model, with a feature map per written column.
 */
public class OperationParser extends SQLLineageParser {
	/** The choices per operation; each has a default. */
	public interface OperationParserParams {
		/** The schema of unqualified names, when not the operation's own. */
		default String getDefaultSchema(MIROperation operation) {
			return null;
		}

		/** "..." is a string rather than a name. */
		default boolean supportDoubleQuoteStrings(MIROperation operation) {
			return false;
		}
	}

	private OperationParser(MIRLogger logger, MIRStoreModel model, MIROperation operation, int parserType,
			int databaseType) {
		super(logger, model, operation, parserType, databaseType);
	}

	public static void processOperations(MIRLogger logger, MIRStoreModel model, int parserType, int databaseType,
			OperationParserParams params) {
		// 66: operations
		ObjectCollector collector = new ObjectCollector(new short[] { 66 });
		model.depthTraversal(collector);
		for (Object object : collector.getObjects()) {
			MIROperation operation = (MIROperation) object;
			OperationParser parser = new OperationParser(logger, model, operation, parserType, databaseType);
			parser.setDefaultSchema(params.getDefaultSchema(operation));
			parser.init(operation.getSemantics(), params.supportDoubleQuoteStrings(operation));
			parser.parseStatements(operation.getName());
		}
	}
}
