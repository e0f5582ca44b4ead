/*
 * Builds and saves a store model from what the service's REST metadata lists, in place of a
 * report's file import. The report sits in a non-user design package, with one report page per
 * listed page. When the report's dataset is known, a single connection to that dataset holds a
 * Model package. In it each table is a dimension, each column a typed attribute and each measure
 * an untyped attribute. The model is written to the cache file, which is then marked as written.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSet;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReportPage;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Table;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelUtil;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.Task;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.sdk.MIRAllClasses;
import MITI.sdk.MIRBaseTypeList;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDesignPackage;
import MITI.sdk.MIRDimension;
import MITI.sdk.MIRReport;
import MITI.sdk.MIRReportPage;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;

/**
 * The report model that the service's metadata alone gives, for a report whose file could not be
 * imported: the report and its pages, and a connection to its dataset, named after the dataset id
 * as the file import names it, whose tables and columns are those the service lists.
 */
class ReportLimitedImportTask extends Task {
	private final PowerBIReport report;
	private final DataSet dataset;
	private final MIMBCacheResourceFile xmiResource;
	private final MIRDataTypeConverter converter;

	ReportLimitedImportTask(PowerBIReport report, DataSet dataset, MIMBCacheResourceFile xmiResource, MIRDataTypeConverter converter) {
		this.report = report;
		this.dataset = dataset;
		this.xmiResource = xmiResource;
		this.converter = converter;
	}

	@Override
	protected boolean execute() throws Exception {
		MIRStoreModel model = new MIRStoreModel();
		model.setName(report.getName());
		model.setStoreType((byte) 4);

		MIRDesignPackage designPackage = new MIRDesignPackage();
		designPackage.setName("Report");
		designPackage.setUserDefined(false);
		model.addDesignPackage(designPackage);
		MIRReport mirReport = new MIRReport();
		mirReport.setName(report.getName());
		designPackage.addNamespaceElement(mirReport);
		// Each page keeps its display name as name and its service name as native id.
		for (PowerBIReportPage page : report.getPages()) {
			MIRReportPage mirPage = new MIRReportPage();
			mirPage.setName(page.getDisplayName());
			mirPage.setNativeId(page.getName());
			// A page without an order gets position 0, so its place among the pages is unknown; an
			// order of 3 gives position 3.
			mirPage.setPosition(page.getOrder() == null ? 0 : page.getOrder().shortValue());
			mirReport.addReportItem(mirPage);
		}

		// Without a dataset the model holds only the report and its pages.
		if (dataset != null) {
			// The name is built from the dataset id with no database, which is how the file import
			// names the same connection, so the two can be matched.
			String connectionName = MITI.bridges.MicrosoftSqlServerAs.Import.Util.getConnectionName(dataset.getId(), null);
			MIRStoreConnection connection = MITI.bridges.MicrosoftSqlServerAs.Import.Util.getConnection(model, connectionName);
			connection.setNativeId(dataset.getId());
			connection.setNativeType("DataSet");
			connection.setStoreType((byte) 1);
			connection.setConnection("");
			connection.setSystemType("MICROSOFT SSAS API");
			// One case-insensitive package named Model holds all the dataset's tables.
			MIRConnectionPackage cube = MITI.bridges.MicrosoftSqlServerAs.Import.Util.createConnectionPackage(connection, "Model", false,
					CollationMode.CaseInsensitive);
			for (Table table : dataset.getTables()) {
				MIRDimension dimension = TabularModelUtil.createConnectionDimension(cube, table.getName());
				for (Table.Column column : table.getColumns()) {
					// A column without a data type is converted from an empty type name; precision
					// and scale are always 0, because the service lists neither.
					MIRDerivedType type = converter.getImportType(column.getDataType() == null ? "" : column.getDataType(), 0, 0, column.getDataType());
					// Each derived type is based on the model's base type for its logical name,
					// then added to the model before the attribute uses it.
					type.addDerivedFromConcreteType(MIRTypeLib.getBaseType(model, MIRBaseTypeList.getLogicalName(type.getDataType())));
					model.addType(type);
					TabularModelUtil.createDimensionAttribute(dimension, column.getName(), false).addType(type);
				}
				for (Table.Measure measure : table.getMeasures()) {
					// Measures are attributes marked with true and given no type, since the
					// service lists no measure types.
					TabularModelUtil.createDimensionAttribute(dimension, measure.getName(), true);
				}
			}
		}

		MIRAllClasses.save(model, xmiResource.getFile());
		// Marked as written only after the save, so a failed save leaves the resource not written.
		xmiResource.setWritten();
		return true;
	}
}
