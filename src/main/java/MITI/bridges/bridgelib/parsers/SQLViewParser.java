package MITI.bridges.bridgelib.parsers;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRSQLViewAttribute;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.util.ObjectCollector;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the SELECT of each SQL view: a view that lists no columns gets those of the SELECT, and each view column
 * is mapped to the columns it reads. A view that reads another view is read after it.
 */
public class SQLViewParser extends SQLLineageParser {
	public interface SqlViewPostprocessor {
		void postporcess(MIRSQLViewEntity sqlEntity);
	}

	/** The choices per view; each has a default. */
	public interface SQLViewParserParams {
		/** "..." is a string rather than a name. */
		default boolean supportDoubleQuoteStrings(MIRSQLViewEntity sqlEntity) {
			return false;
		}

		/** A new view column takes the type of the one column it reads. */
		default boolean applyDataTypes(MIRSQLViewEntity sqlEntity) {
			return false;
		}

		/** The schema of unqualified names, when not the view's own. */
		default String getDefaultSchema(MIRSQLViewEntity sqlEntity) {
			return null;
		}

		/** Map the view columns to the columns they read. */
		default boolean createSrc(MIRSQLViewEntity sqlEntity) {
			return true;
		}

		/** Give a view that lists no columns those of its SELECT. */
		default boolean createDst(MIRSQLViewEntity sqlEntity) {
			return true;
		}

		/** Replace the maps of a view that has some; otherwise they are kept. */
		default boolean rebuildAssociations(MIRSQLViewEntity sqlEntity) {
			return true;
		}

		default boolean captureComments(MIRSQLViewEntity sqlEntity) {
			return false;
		}

		/** Names may be catalog.schema.table. */
		default boolean isCatalogSupported() {
			return false;
		}

		default SqlViewPostprocessor getSqlViewPostprocessor() {
			return null;
		}
	}

	private final MIRSQLViewEntity view;
	private final SQLViewParserParams params;
	private final Set<MIRSQLViewEntity> pending;

	private SQLViewParser(MIRLogger logger, MIRStoreModel model, MIRSQLViewEntity view, int parserType,
			int databaseType, SQLViewParserParams params, Set<MIRSQLViewEntity> pending) {
		super(logger, model, view, parserType, databaseType);
		this.view = view;
		this.params = params;
		this.pending = pending;
	}

	public static void processSqlViewAssociations(MIRLogger logger, MIRStoreModel model, int parserType,
			int databaseType, SQLViewParserParams params) throws MIRException {
		ObjectCollector collector = new ObjectCollector(new short[] { 25 });
		model.depthTraversal(collector);
		List<MIRSQLViewEntity> views = new ArrayList<MIRSQLViewEntity>();
		for (Object view : collector.getObjects())
			views.add((MIRSQLViewEntity) view);
		processSqlViewAssociations(logger, model, views, parserType, databaseType, params);
	}

	public static void processSqlViewAssociations(MIRLogger logger, MIRStoreModel model,
			Collection<? extends MIRSQLViewEntity> views, int parserType, int databaseType, SQLViewParserParams params)
			throws MIRException {
		Set<MIRSQLViewEntity> pending = new LinkedHashSet<MIRSQLViewEntity>(views);
		while (!pending.isEmpty()) {
			MIRSQLViewEntity view = pending.iterator().next();
			pending.remove(view);
			new SQLViewParser(logger, model, view, parserType, databaseType, params, pending).run();
		}
	}

	@Override
	boolean shadows() {
		return params.createSrc(view);
	}

	@Override
	void onTable(MIRClassifier table) {
		if (pending.remove(table))
			new SQLViewParser(logger, (MIRStoreModel) model, (MIRSQLViewEntity) table, getParserType(), getDatabaseType(),
					params, pending).run();
	}

	private void run() {
		if (params.isCatalogSupported())
			setIsCatalogSupported(true);
		setDefaultSchema(params.getDefaultSchema(view));
		try {
			if (!view.getViewStatement().isBlank())
				parse();
		} catch (MIRException e) {
			WRN_SQL.log(logger, view.getName(), e.getMessage());
		}
		if (params.getSqlViewPostprocessor() != null)
			params.getSqlViewPostprocessor().postporcess(view);
	}

	private void parse() throws MIRException {
		init(view.getViewStatement(), params.supportDoubleQuoteStrings(view));
		List<Col> cols = parseQuery();
		boolean create = view.getFeatureCount() == 0 && params.createDst(view);
		for (int i = 0; create && i < cols.size(); i++) {
			MIRSQLViewAttribute column = new MIRSQLViewAttribute();
			column.setName(cols.get(i).name);
			column.setPosition((short) (i + 1));
			if (params.applyDataTypes(view) && cols.get(i).src.size() == 1)
				column.addType(cols.get(i).src.get(0).getType());
			view.addFeature(column);
		}
		if (params.createSrc(view)
				&& (params.rebuildAssociations(view) || view.getDestinationOfClassifierMapCount() == 0)) {
			for (MIRClassifierMap map : model.getClassifierMaps())
				if (map.getDestinationClassifier() == view)
					map.delete();
			map(view, view.getFeatureByPosition(), cols, view.getViewStatement());
		}
	}
}
