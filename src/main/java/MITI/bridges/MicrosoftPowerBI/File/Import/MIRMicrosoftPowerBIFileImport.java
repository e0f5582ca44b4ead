/*
 * Converts a PBIX report archive into one MIRStoreModel. run decodes the options, extracts the
 * archive to a temporary directory and fills the model in a fixed order: tabular model or mashup
 * metadata, then live and dataset connections, diagrams, query-expression lineage for mashup
 * tables, and finally report pages with their visuals and fields. Instance fields carry state
 * between these steps: mashup tables, the last live connection package, custom visual names and
 * report measures awaiting expression parsing. Report fields resolve first against the tabular
 * model cache and fall back to the live connection. test only decodes the options and checks that
 * the file is readable.
 */
package MITI.bridges.MicrosoftPowerBI.File.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.bridges.MicrosoftPowerBI.File.Archive.Connections;
import MITI.bridges.MicrosoftPowerBI.File.Archive.Metadata;
import MITI.bridges.MicrosoftPowerBI.File.Archive.PBIXArchive;
import MITI.bridges.MicrosoftPowerBI.File.Archive.Version;
import MITI.bridges.MicrosoftPowerBI.File.ColumnIdentifier;
import MITI.bridges.MicrosoftPowerBI.File.DiagramLayout;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.Extension;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ExtensionEntity;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ExtensionMeasure;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.FromTable;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.PrototypeQuery;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ReportLayout;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ReportLayoutConfig;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ReportSection;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ResourceItem;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ResourcePackage;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.SelectColumn;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.SemanticQueryDataShapeCommand;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.VisualContainer;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.VisualContainerConfig;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.VisualDefinition;
import MITI.bridges.MicrosoftSqlServerAs.Import.ConnectionStringParser;
import MITI.bridges.MicrosoftSqlServerAs.Import.DataModelSchema;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelDataTypeMapper;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelImport;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelObjectCache;
import MITI.bridges.MicrosoftSqlServerAs.Import.TabularModelUtil;
import MITI.bridges.MicrosoftSqlServerAs.Import.UndefinedBaseTypeSetter;
import MITI.bridges.MicrosoftSqlServerAs.Import.Util;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.bridgelib.MIRGraphicsLib;
import MITI.bridges.bridgelib.MIRReportingLib;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.datatypelib.MIRDataTypeLib;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.javabridge.ModelImport;
import MITI.bridges.javabridge.ModelTest;
import MITI.bridges.profiles.ProfileIds;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.messages.MIRMicrosoftSqlServerAs.MBC_SSASDX;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.powerquery.PowerQueryOptions;
import MITI.qdeff.QueryDefinitionFileFormat;
import MITI.qdeff.metadata.LocalPackageMetadata;
import MITI.qdeff.metadata.MetadataItem;
import MITI.qdeff.metadata.RelationshipInfoContainer;
import MITI.sdk.MIRAllClasses;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassDiagram;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRDesignPackage;
import MITI.sdk.MIRDimension;
import MITI.sdk.MIRDimensionAttribute;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRHierarchy;
import MITI.sdk.MIRHierarchyLevelAssociation;
import MITI.sdk.MIRJoin;
import MITI.sdk.MIRJoinRole;
import MITI.sdk.MIRLevel;
import MITI.sdk.MIRLevelAttribute;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRModelObject;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRProjection;
import MITI.sdk.MIRPrompt;
import MITI.sdk.MIRRelationshipProjection;
import MITI.sdk.MIRReport;
import MITI.sdk.MIRReportAttribute;
import MITI.sdk.MIRReportAxis;
import MITI.sdk.MIRReportDataSet;
import MITI.sdk.MIRReportField;
import MITI.sdk.MIRReportItem;
import MITI.sdk.MIRReportPage;
import MITI.sdk.MIRReportText;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.util.MiscParams;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This is Bridge for Microsoft PowerBI Import from a PBIX file
 */

public class MIRMicrosoftPowerBIFileImport extends JavaBridge implements ModelImport, ModelTest {

	/**
	 * Source archive path, set by decodeOptions; both test and run call decodeOptions before using
	 * it.
	 */
	private File file;
	/**
	 * Model under construction, created inside run after the archive is extracted; the import
	 * helpers below write into it and assume run is in progress.
	 */
	private MIRStoreModel model;
	
	private MIRLogger logger = MIRLogger.getLogger();

	/**
	 * Both are created in run once the model exists. The cache is shared by the tabular import,
	 * the expression parser and the diagram and report lookups, so objects created by one step are
	 * found by later ones.
	 */
	private TabularModelImport tabularModelImport;
	private TabularModelObjectCache tabularModelCache;
	
	/**
	 * Taken from the -model.name misc parameter, otherwise derived from the file name; it also
	 * names the report.
	 */
	private String modelName;
	/**
	 * Set by -reportLayoutOnly: the tabular model, mashup metadata, diagrams and expression
	 * lineage are skipped, and remote dataset connections are imported instead.
	 */
	private boolean reportLayoutOnly = false;
	
	/**
	 * Tables created from mashup metadata, in first-seen order without duplicates. Only these get
	 * their query expressions parsed in run, so the list stays empty when the archive has a data
	 * model schema.
	 */
	private List<MIRClassifier> tables = new ArrayList<MIRClassifier>();
	
	/**
	 * Visual type names already logged, so each unknown type is reported once per bridge instance.
	 */
	private Set<String> unknownVisualTypes = new HashSet<String>();
	
	/**
	 * Projection names already logged as unresolved, giving one message per name.
	 */
	private Set<String> unknownColumns = new HashSet<String>();

	/**
	 * Maps a custom visual resource package name to the visual name read from its package.json. It
	 * is filled in run before the report layout is imported and read when setting a visual's
	 * native type.
	 */
	private Map<String, String> customVisualsNames = new HashMap<String, String>();
	
	/**
	 * Keyed by table-or-function name, a slash, then item name; repeated metadata items for the
	 * same key are imported only once.
	 */
	private Map<String, MIRNamespaceElement> metadataItemsMap = new HashMap<String, MIRNamespaceElement>();
	
	/**
	 * Connection package of the most recently imported live or dataset connection; each such
	 * import overwrites it. While it is null, report columns missing from the tabular model stay
	 * unresolved.
	 */
	private MIRConnectionPackage liveCubeConnection = null;
	
	/**
	 * Links each report attribute created from an extension measure to that measure, so the
	 * expression parser in importReportLayout receives the measure definition.
	 */
	private Map<MIRReportAttribute, ExtensionMeasure> reportMeasures = new HashMap<MIRReportAttribute, ExtensionMeasure>();
	
	/**
	 * This method decodes the bridge option string
	 * @param options
	 * @throws MIRException
	 */
	
	private void decodeOptions(BridgeOptions options) throws MIRException {
		
		// The file option is read first because the model name fallback below is derived from the
		// file name.
		String name = options.getValue(MBI_PWBI.BP_FILE, true);

		file = new File(name);
		
		PowerQueryOptions powerQueryOptions = PowerQueryOptions.getInstance();
		
		final String miscParams = options.getValue(MBI_PWBI.BP_MISCELLANEOUS);
		// The connection manager is initialised with the raw string even when it is null or empty;
		// the flag parsing below runs only for a non-empty string.
		MIRConnectionManager.init(miscParams);
		
		if (miscParams != null && !miscParams.isEmpty()) {
			MiscParams params = MiscParams.parse(miscParams);
			// These flags change the PowerQueryOptions instance returned by getInstance:
			// -columns.notpropagated turns column propagation off and -summarizePowerQuerySteps
			// turns step summarizing on.
			if( params.contains("-columns.notpropagated")){
				// column propagation is on by default
				powerQueryOptions.setPropagateColumnsToLeft(false);
			}
			if( params.contains("-summarizePowerQuerySteps")){
				powerQueryOptions.setSummarizeAllSteps(true);
			}
			
			// Null when the parameter is absent, which falls through to the file-name default
			// below.
			modelName = params.getValue("-model.name");
			
			reportLayoutOnly = params.contains("-reportLayoutOnly");
		}
		
		// Removes as many trailing characters as ".pbix" has, without checking the extension; for
		// example Sales.pbix gives the model name Sales.
		if( modelName == null || modelName.isEmpty() ) {
			String fileName = file.getName();
			modelName = fileName.substring(0, fileName.length()-".pbix".length());
		}
				
	}
	
	/**
	 * This method takes care of interpreting and decoding raw bridge options, testing connectivity to the file, etc. 
	 * @param options(Bridge Options Object)
	 */
	public boolean test(BridgeOptions options) throws MIRException {

		// Only decodes the options and checks that the path names an existing, readable regular
		// file; the archive itself is not opened, so its content is not checked.
		decodeOptions(options);

		if( file.exists() && file.isFile() && file.canRead() ) {
			return true;
		}
		
		return false;
	}

	/**
	 * 
	 * @param options(Bridge Options Object)
	 */
	public MIRStoreModel run(BridgeOptions options) throws MIRException {

		// Options are decoded before anything else, since the file, model name and misc flags all
		// come from them.
		decodeOptions(options);

		TabularModelDataTypeMapper dataTypeMapper = TabularModelDataTypeMapper.get();

	    PBIXArchive archive = new PBIXArchive(file, logger);
	    
		// Extraction target. deleteOnExit is a fallback; the finally block deletes it after
		// archive cleanup, and File.delete removes a directory only when it is already empty.
		File tmpDir = MIRBridgeLib.makeTempDir(file.getName()); 
		tmpDir.deleteOnExit();
		
	    try {

	    	archive.extract(tmpDir);
	    	
	    	model = new MIRStoreModel();
	    	// The model's data store comes from the tabular data type mapper, so later type
	    	// mapping targets the same store.
	    	MIRDataTypeLib.setDataStore(model, dataTypeMapper.getTargetDataStore());
	    	model.setName(modelName);
	    	MIRMetadataOrigin metadataOrigin = generateMetadataOrigin();
	    	metadataOrigin.setSource(file.getPath());
	    	metadataOrigin.setProfileId(ProfileIds.MICROSOFT_SQL_SERVER_ASRS__POWERBI_REPORT);
	    	model.addMetadataOrigin(metadataOrigin);
	    	
	    	// The archive version is recorded as the tool version first; a PBIDesktopVersion
	    	// annotation on the data model overwrites it further down.
	    	Version fileVersion = archive.getVersion();
	    	if(fileVersion != null)
	    	{
	    		String fileVersionStr = fileVersion.getText(); 

	    		MBI_PWBI.DETECTED_FILE_VERSION.log(fileVersionStr);
	    		metadataOrigin.setToolVersion(fileVersionStr);
	    	}	    
	    	
	    	Metadata metadata = archive.getMetadata();
	    	if( metadata != null ) {
		    	model.setDescription(metadata.getFileDescription());
	    	}
	    	
	    	
	    	DataModelSchema dataModelSchema = archive.getDataModelSchema();
	    		    	
	    	File dataMashupFile = archive.getFile("DataMashup");
	    	
	    	// Cache and tabular import are created anew over the new model on each run.
	    	tabularModelCache = new TabularModelObjectCache(model);
	    	tabularModelImport = new TabularModelImport(model, tabularModelCache, logger);
	    	
	    	// The mashup script is stored as the model stereotype whenever the DataMashup entry
	    	// exists, in both full and report-layout-only modes.
	    	if( dataMashupFile != null && dataMashupFile.exists() ) {
	    		importDataMashupScript(dataMashupFile);
	    	}
	    	
	    	if( !reportLayoutOnly ) {
	    		// A data model schema takes precedence: the tabular import builds the model from
	    		// it, and mashup metadata is read only when no schema exists.
	    		if( dataModelSchema != null ) {
	    		    DataModelSchema.Model dataModel = dataModelSchema.getModel();
	    		    
	    		    if( dataModel != null ) {
	    		    	DataModelSchema.Annotation pbiDesktopVersionAnnotation = DataModelSchema.getAnnotation(dataModel.getAnnotations(), "PBIDesktopVersion");
	    		    		
	    		    	if( pbiDesktopVersionAnnotation != null) {
	    		    		String toolVersionStr = pbiDesktopVersionAnnotation.getValue(); 
	    		    		MBI_PWBI.DETECTED_TOOL_VERSION.log(toolVersionStr);
	    			    	metadataOrigin.setToolVersion(toolVersionStr);
	    		    	}
	    		    }
	    			
	    			tabularModelImport.processModel(dataModelSchema, tmpDir, false, modelName);
	    		}
	    		else
	    		if( dataMashupFile != null && dataMashupFile.exists() ) {
	    			// Without a schema, tables come from the mashup metadata, which also fills the
	    			// tables list used by the lineage passes below.
	    			importDataMashupMetadata(dataMashupFile);
	    		}
	    	}
	    	
	    	Connections connections = archive.getConnections();
	    	
	    	if( connections != null ) {
	    	
	    		// Each live connection overwrites liveCubeConnection, so with several connections
	    		// the last one handled resolves report columns.
	    		for(Connections.Connection connection: connections.getConnections()) {
	    			importLiveConnection(connection);
	    		}
	    		
	    		// Remote dataset connections are imported after the live ones, so a dataset with
	    		// an id replaces any live connection package set above.
	    		if( reportLayoutOnly ) {
	    			for(Connections.RemoteArtifact remoteArtifact: connections.getRemoteArtifacts()) {
	    				importDatasetConnection(remoteArtifact);
	    			}
	    		}
	    	}
	    	
	    	if( !reportLayoutOnly ) {
	    	
		    	// Diagrams look tables up in the cache, so this runs after the model import.
		    	DiagramLayout diagramLayout = archive.getDiagramLayout();		    
		    	if( diagramLayout != null ) {
		    		importDiagramLayout(diagramLayout);
		    	}
	    	}
	    	
	    	model.setStoreType((byte) 4);
	    	
	    	if( !reportLayoutOnly ) {
		    	if( dataMashupFile != null && dataMashupFile.exists() ) {
			    	// First pass: the query expression that importQueryItems stored as each mashup
			    	// table's classifier map operation is parsed; tables with an empty operation
			    	// are skipped.
			    	for(MIRClassifier table: tables) {
			    		MBC_SSASDX.MSG_PROCESSING_TABLE.log(table.getName());
			    		
	    	    		String operation = MIRBridgeLib.getDestinationOfClassifierMap(table, true).getOperation();
	    	    		if( !operation.isEmpty() ) {
	    					tabularModelImport.parsePowerQueryExpression(operation, table);
	    	    		}
	    	    	}
			    	
			    	// The second pass post-processes lineage only after every table's expression
			    	// has been parsed, which is why it is a separate loop over the same list.
			    	for(MIRClassifier table: tables) {
	    	    		String operation = MIRBridgeLib.getDestinationOfClassifierMap(table, true).getOperation();
	    	    		if( !operation.isEmpty() ) {
	    	    			tabularModelImport.postprocessPowerQueryLineage(table);
	    	    		}
	    	    	}
			    }
	    	}
	    	
	    	// The report is built last, after the tabular model and connections exist, because its
	    	// fields are resolved against both.
	    	ReportLayout reportLayout = archive.getReportLayout();
	    	
	    	if( reportLayout != null ) {
	    		// The design package may already exist
	    		MIRDesignPackage designPackage = model.getDesignPackage("Report");
	    		if( designPackage == null ) {
		    		designPackage = new MIRDesignPackage();
		    		designPackage.setName("Report");
		    		designPackage.setUserDefined(false);
		    		model.addDesignPackage(designPackage);
	    		}
	    		
	    		// One report per archive, named like the model.
	    		MIRReport mirReport = new MIRReport();
	    		mirReport.setName(modelName);
	    		
	    		designPackage.addNamespaceElement(mirReport);
	    		
	    		List<ResourcePackage> resourcePackages = reportLayout.getResourcePackages();
	    		
	    		// Resource packages of type 0 whose items include type 5 are treated as custom
	    		// visuals: the package.json under the package's folder gives the visual name
	    		// stored in customVisualsNames. This has to finish before importReportLayout,
	    		// which reads that map.
	    		for(ResourcePackage resourcePackage :  resourcePackages) {
	    			String name = resourcePackage.getName();
	    			long type = resourcePackage.getType();
	    			
	    			if( type == 0L ) {
	    				List<ResourceItem> resourcePackageItems = resourcePackage.getItems();
	    				for(ResourceItem resourcePackageItem: resourcePackageItems) {
	    					long rpiType = resourcePackageItem.getType();
	    					String rpiPath = resourcePackageItem.getPath();
	    					if( rpiType == 5L ) {
	    						File customVisualPackageFile = archive.getFile("Report/CustomVisuals/" + name + "/package.json");// TODO: how to get this path programatically? 
	    						if( customVisualPackageFile != null && customVisualPackageFile.exists() ) {
		    	    				JSONObject visualPackageJson = JsonUtil.parseJson(customVisualPackageFile, StandardCharsets.UTF_8, logger);
		    	    				if( visualPackageJson != null ) {
		    		    				Object visualObj = visualPackageJson.get("visual");
		    		    				if( visualObj instanceof JSONObject) {
		    		    					// A visual object without a name stores null, which
		    		    					// importReportVisualContainer treats like a missing
		    		    					// entry.
		    		    					String visualName = (String) ((JSONObject) visualObj).get("name");
		    		    					
		    		    					customVisualsNames.put(name, visualName);
		    		    				}
		    		    			}
	    	    				}
	    					}
	    				}
	    			}
	    		}
	    		
	    		importReportLayout(mirReport, reportLayout);
	    	}
	    	
	    	// Whole-model post-processing: undefined base types are set by a depth traversal,
	    	// types are factorized by MIRTypeLib, and design packages left empty, such as Diagrams
	    	// without diagrams, are removed.
	    	UndefinedBaseTypeSetter undefinedBaseTypeSetter = new UndefinedBaseTypeSetter(model);
	    	model.depthTraversal(undefinedBaseTypeSetter);
	    	MIRTypeLib.factorizeTypes(model);
	    	MIRBridgeLib.deleteEmptyDesignPackages(model);

	    }
	    finally {
	    	// Runs on success and failure alike, releasing the extracted archive before the
	    	// temporary directory is removed.
	    	archive.cleanup();
	    	tmpDir.delete();
	    }
	    
		return model;
	}
	
	/**
	 * Turns one archive connection into a store connection plus a connection package assigned to
	 * liveCubeConnection. Four connection types are handled, each naming the connection from Data
	 * Source and Initial Catalog; any other type is only logged.
	 */
	private void importLiveConnection(Connections.Connection connection) {
		String dataSourceType = connection.getConnectionType();
		String connectionString = connection.getConnectionString();
		
		// Only this type reads a Cube key; when it is missing or empty the package is named Model,
		// the name the other three types use.
		if( dataSourceType.equals("analysisServicesDatabaseLive")) {
			ConnectionStringParser connectionStringParser = new ConnectionStringParser(connectionString);
			
			String server = connectionStringParser.get("Data Source");
			String db = connectionStringParser.get("Initial Catalog");
			String cube = connectionStringParser.get("Cube");
			
			String connectionID = Util.getConnectionName(server, db);
			MIRStoreConnection connectionObject = Util.getConnection(model, connectionID);
			connectionObject.setConnection(connectionString);
			connectionObject.setStoreType((byte) 1);
			connectionObject.setSystemType("MICROSOFT SSAS API");
			
			if( cube == null || cube.isEmpty()) {
				cube = "Model";
			}
			
			liveCubeConnection = Util.createConnectionPackage(connectionObject, cube, false, CollationMode.CaseInsensitive );
			
		}
		else
		if( dataSourceType.equals("pbiServiceLive")) {
			ConnectionStringParser connectionStringParser = new ConnectionStringParser(connectionString);
			
			String server = connectionStringParser.get("Data Source");
			String db = connectionStringParser.get("Initial Catalog");
			
			String connectionID = Util.getConnectionName(server, db);
			MIRStoreConnection connectionObject = Util.getConnection(model, connectionID);
			connectionObject.setConnection(connectionString);
			connectionObject.setStoreType((byte) 1);
			connectionObject.setSystemType("MICROSOFT SSAS API");
			
			liveCubeConnection = Util.createConnectionPackage(connectionObject, "Model", false, CollationMode.CaseInsensitive );
		}
		else
		if( dataSourceType.equals("pbiserviceOnPremLive")) {
			ConnectionStringParser connectionStringParser = new ConnectionStringParser(connectionString);
			
			String server = connectionStringParser.get("Data Source");
			String db = connectionStringParser.get("Initial Catalog");
			
			String connectionID = Util.getConnectionName(server, db);
			MIRStoreConnection connectionObject = Util.getConnection(model, connectionID);
			connectionObject.setConnection(connectionString);
			connectionObject.setStoreType((byte) 1);
			connectionObject.setSystemType("MICROSOFT SSAS API");
			
			liveCubeConnection = Util.createConnectionPackage(connectionObject, "Model", false, CollationMode.CaseInsensitive );
		}	
		else
		if( dataSourceType.equals("pbiServiceXmlaStyleLive")) {
			ConnectionStringParser connectionStringParser = new ConnectionStringParser(connectionString);
			
			String server = connectionStringParser.get("Data Source");
			String db = connectionStringParser.get("Initial Catalog");
			
			String connectionID = Util.getConnectionName(server, db);
			MIRStoreConnection connectionObject = Util.getConnection(model, connectionID);
			connectionObject.setConnection(connectionString);
			connectionObject.setStoreType((byte) 1);
			connectionObject.setSystemType("MICROSOFT SSAS API");
			
			liveCubeConnection = Util.createConnectionPackage(connectionObject, "Model", false, CollationMode.CaseInsensitive );
		}
		else {
			// Unknown types leave liveCubeConnection unchanged.
			MBI_PWBI.UNKNOWN_DATASOURCE_TYPE.log(dataSourceType);
		}			
	}
	
	/**
	 * Called only in report-layout-only mode. A remote dataset id becomes a store connection named
	 * from the id with no database, and its package replaces liveCubeConnection; artifacts with a
	 * null or empty id are ignored.
	 */
	private void importDatasetConnection(Connections.RemoteArtifact remoteArtifact) {
		String datasetId = remoteArtifact.getDatasetId(); 
		if( datasetId != null && !datasetId.isEmpty() ) {
			String datasetConnectionName = Util.getConnectionName(datasetId, null);
			MIRStoreConnection datasetConnectionObject = Util.getConnection(model, datasetConnectionName);
			datasetConnectionObject.setNativeId(datasetId);
			datasetConnectionObject.setNativeType("DataSet");
			datasetConnectionObject.setStoreType((byte) 1);
			datasetConnectionObject.setConnection(""); // connection string is empty for cloud datasets
			datasetConnectionObject.setSystemType("MICROSOFT SSAS API");
			
			liveCubeConnection = Util.createConnectionPackage(datasetConnectionObject, "Model", false, CollationMode.CaseInsensitive );
		}		
	}
	
	/**
	 * Extracts the DataMashup entry into its own temporary directory beside it and stores all
	 * formula section texts as the model stereotype, each followed by a newline; sections "A" and
	 * "B" give A, newline, B, newline.
	 */
	private void importDataMashupScript(File dataMashupFile) throws MIRException {
		File qdefTmpDir = MIRBridgeLib.makeTempDir(dataMashupFile.getParentFile(), dataMashupFile.getName());
		qdefTmpDir.deleteOnExit();
						
		QueryDefinitionFileFormat qdffPowerQuery = new QueryDefinitionFileFormat(dataMashupFile);
		
		try {
			qdffPowerQuery.extract(qdefTmpDir, logger);

			StringBuffer sb = new StringBuffer();
			
			List<String> formulaSectionFilesContent = qdffPowerQuery.getFormulaSectionFilesContent();
			for(String content: formulaSectionFilesContent) {
				sb.append(content).append("\n");
			}

			model.setStereotype(sb.toString());

		}	
		finally {
			// Runs even when extraction fails; File.delete removes the directory only if it is
			// empty by then.
			qdffPowerQuery.cleanup();
			qdefTmpDir.delete();
		}
	}
	
	/**
	 * Same extraction as importDataMashupScript, but reads the package metadata XML and imports
	 * its items as tables, functions and parameters; a null metadata file or parse result imports
	 * nothing.
	 */
	private void importDataMashupMetadata(File dataMashupFile) throws MIRException {
		File qdefTmpDir = MIRBridgeLib.makeTempDir(dataMashupFile.getParentFile(), dataMashupFile.getName());
		qdefTmpDir.deleteOnExit();
						
		QueryDefinitionFileFormat qdffPowerQuery = new QueryDefinitionFileFormat(dataMashupFile);
		
		try {
			qdffPowerQuery.extract(qdefTmpDir, logger);

			File metadataXml = qdffPowerQuery.getMetadataXmlFile();
			if( metadataXml != null ) {
				LocalPackageMetadata localPackageMetadata = LocalPackageMetadata.parse(metadataXml, logger);
				if( localPackageMetadata != null ) {
					importLocalPackageMetadata(localPackageMetadata);
				}
			}

		}	
		finally {
			qdffPowerQuery.cleanup();
			qdefTmpDir.delete();
		}
	}
	
	/**
	 * Items are imported in document order, which matters because the first item seen for a name
	 * decides how it is imported.
	 */
	private void importLocalPackageMetadata(LocalPackageMetadata localPackageMetadata) throws MIRException {
		List<MetadataItem> items = localPackageMetadata.getItems();
		
		for(MetadataItem item: items) {
			importLocalPackageMetadataItem(item);
		}
	}
	
	/**
	 * Only Formula items with a path of at least two segments create objects, and types other than
	 * AllFormulas and Formula are ignored. The path splits into name, item and optional column:
	 * Section1/Sales/Amount gives Section1, Sales and Amount, while a one-segment path is ignored.
	 */
	private void importLocalPackageMetadataItem(MetadataItem item) throws MIRException {
		String type = item.getType();
		String path = item.getPath();
		
		if( type.equals("AllFormulas")) {
			String relationshipsStr = item.getStringEntry("Relationships");
			
			if( relationshipsStr != null && !relationshipsStr.isEmpty() ) {
				Base64.getMimeDecoder().decode(relationshipsStr);
			}
			
			String queryGroupsStr = item.getStringEntry("QueryGroups");
			
			if( queryGroupsStr != null && !queryGroupsStr.isEmpty() ) {
				Base64.getMimeDecoder().decode(queryGroupsStr);
			}
		}
		else
		if( type.equals("Formula")) {
			if( path != null && !path.isEmpty() ) {
				// String.split never returns null, and trailing empty segments are dropped, so
				// Section1/Sales/ yields two segments.
				String[] subpaths = path.split("/");
				if( subpaths != null) {

					String tableOrFunctionName = null;
					String itemType = null;
					String columnName = null;
					if( subpaths.length >= 2 ) {
						// Only the item and column segments are URL-decoded; the first segment is
						// used as is.
						tableOrFunctionName = subpaths[0];
						itemType = replaceSpecialCharacters(subpaths[1]);
					}
					if( subpaths.length >= 3 ) {
						columnName = replaceSpecialCharacters(subpaths[2]);
					}
					
					if( tableOrFunctionName != null && !tableOrFunctionName.isEmpty()) {
						if( itemType != null && !itemType.isEmpty()) {
							importLocalPackageMetadataFormulaItem(item, tableOrFunctionName, itemType, columnName);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates the element for one Formula item. The key leaves out the column, so the first item
	 * seen for a name/item pair decides everything; later items for that pair, with or without a
	 * column, return at once.
	 */
	private void importLocalPackageMetadataFormulaItem(MetadataItem item, String tableOrFunctionName, String itemType, String columnName) throws MIRException {
        String key = tableOrFunctionName + "/" + itemType;
        
        MIRNamespaceElement existing = metadataItemsMap.get(key);
        if( existing != null ) {
        	return;
        }
        
		String fillObjectType = item.getStringEntry("FillObjectType");
		// this could be unused attribute
		boolean isPrivate = item.getBooleanEntry("IsPrivate");			
		// ignore for now
		boolean loadToReportDisabled = item.getBooleanEntry("LoadToReportDisabled");
		// not needed at the moment
		boolean loadToAnalysisServices = item.getBooleanEntry("LoadedToAnalysisServices");

		// ignore for now
		String queryGroupId = item.getStringEntry("QueryGroupID");

		// ConnectionOnly, TableWithLoadedData, Function
		String resultType = item.getStringEntry("ResultType");

		if( tableOrFunctionName != null && !tableOrFunctionName.isEmpty() ) {
			if( itemType != null && !itemType.isEmpty() ) {

				// Classification: a Function result type gives a stored procedure, a
				// ConnectionOnly fill type gives a prompt parameter, and anything else gives a
				// table, which is also queued once for the lineage passes in run.
				if( "Function".equals(resultType)) {
					MIRStoredProcedure func = tabularModelCache.getFunction(itemType, true);
					metadataItemsMap.put(key, func);
				}
				else
				if( "ConnectionOnly".equals(fillObjectType)) {
					MIRPrompt prompt = tabularModelCache.getPromptParameter(itemType, true);
					metadataItemsMap.put(key, prompt);
				}
				else {

					MIRDimension table = tabularModelCache.getTabularModelTable(itemType, true);

					metadataItemsMap.put(key, table);

					if( !this.tables.contains(table) ) {
						tables.add(table);
					}

					// There are two types of Item elements:
					// With and without column names. 
					// First one contains general information for the query and upstream columns.
					// The second one contains information regarding downstream column.
					// Only the item without a column name is processed here:
					// it creates the columns and their lineage.

					if( columnName == null || columnName.isEmpty() ) {
						importQueryItems(table, item);
					}				
				}
			}
		}
	}

	/**
	 * URL-decodes a path segment as UTF-8, so %20 and + both become a space; My%20Sales+Data gives
	 * My Sales Data. UTF-8 is a charset every Java platform supports, so the catch returning the
	 * input unchanged is not reached in practice.
	 */
	private String replaceSpecialCharacters(String path) {
		String replacedStr = path;
		
		try {
			replacedStr = URLDecoder.decode(path,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		
		return replacedStr;
	}
	
	/**
	 * Fills a table from a Formula item: FillColumnNames creates columns in listed order,
	 * RootFormulaText inside LastAnalysisServicesFormulaText becomes the table's classifier map
	 * operation read later by the lineage passes, and column identities from
	 * RelationshipInfoContainer are parsed.
	 */
	private void importQueryItems(MIRClassifier table, MetadataItem item) throws MIRException {
		MIRClassifierMap classifierMap = MIRBridgeLib.getDestinationOfClassifierMap(table, true);

		String navigationStepName = item.getStringEntry("NavigationStepName");
		String resultType = item.getStringEntry("ResultType");
		
		String fillColumnNames = item.getStringEntry("FillColumnNames");
		// Only text shaped like a JSON array is parsed; ["Id","Name"] creates Id then Name through
		// getFeature, and non-string entries are skipped.
		if( fillColumnNames != null && fillColumnNames.startsWith("[") && fillColumnNames.endsWith("]") ) {
			JSONArray fillColumnNamesJson = JsonUtil.parseJsonArray(fillColumnNames, logger);
			if( fillColumnNamesJson != null ) {
				for(Object fillColumnNameObj: fillColumnNamesJson ) {
					if( fillColumnNameObj instanceof String) {
						getFeature(table, (String)fillColumnNameObj);
					}
				}
			}
			
		}
		
		String lastAnalysisServicesFormulaText = item.getStringEntry("LastAnalysisServicesFormulaText");
		
		// The text has to be shaped like a JSON object; three keys are read but only
		// RootFormulaText is stored.
		if( lastAnalysisServicesFormulaText != null && lastAnalysisServicesFormulaText.startsWith("{") && lastAnalysisServicesFormulaText.endsWith("}") ) {
			JSONObject lastAnalysisServicesFormulaJson = JsonUtil.parseJson(lastAnalysisServicesFormulaText, logger);
			if( lastAnalysisServicesFormulaJson != null ) {
				Object includesReferencedQueriesObj = lastAnalysisServicesFormulaJson.get("IncludesReferencedQueries");	
				Object rootFormulaTextObj = lastAnalysisServicesFormulaJson.get("RootFormulaText");
				Object referencedQueriesFormulaTextObj = lastAnalysisServicesFormulaJson.get("ReferencedQueriesFormulaText");
			
				classifierMap.setOperation((String) rootFormulaTextObj);
			}
		}
		
		String relationshipInfoContainerJsonString = item.getStringEntry("RelationshipInfoContainer");
		if( relationshipInfoContainerJsonString != null && relationshipInfoContainerJsonString.startsWith("{") && relationshipInfoContainerJsonString.endsWith("}") ) {
			JSONObject relationshipInfoContainerJson = JsonUtil.parseJson(relationshipInfoContainerJsonString, logger);
			if( relationshipInfoContainerJson != null ) {
				RelationshipInfoContainer relationshipInfoContainer = new RelationshipInfoContainer(relationshipInfoContainerJson);
			
				List<String> columnIdentities = relationshipInfoContainer.getColumnIdentities();
				for( String columnIdentity: columnIdentities ) {
					if( columnIdentity != null && !columnIdentity.isEmpty() ) {
						importQueryColumnIdentity(table, columnIdentity);
					}
				}
			}
		}
	}
	
	/**
	 * Splits a column identity on unescaped slashes and unescapes each segment closed by a slash,
	 * turning a double backslash into one and backslash-slash into a slash. For srv/a\/b/c the
	 * slash after the backslash does not split, giving srv, a/b and c.
	 */
	private List<String> parseColumnIdentity(String columnIdentity){
		List<String> elements = new ArrayList<String>(); 

		boolean endOfStr = false;
		int indexOfNextChar = 0;
		int indexOfPrevChar = 0;
		int indexOfDelimiter = -1;
		
		do {
			// The search restarts just past each slash, escaped or not, while indexOfPrevChar
			// moves only past slashes that split, so an escaped slash stays inside the current
			// segment.
			indexOfDelimiter = columnIdentity.indexOf("/", indexOfNextChar);
			if( indexOfDelimiter >= 0 ) {

				// a delimiter preceded by a backslash is escaped
				if( indexOfDelimiter == 0 || indexOfDelimiter >= 1 && columnIdentity.charAt(indexOfDelimiter-1) != '\\' ) {
					String unescaped = columnIdentity.substring(indexOfPrevChar, indexOfDelimiter).replace("\\\\", "\\").replace("\\/", "/");
					elements.add(unescaped);
					indexOfPrevChar = indexOfDelimiter + 1;
				}

				indexOfNextChar = indexOfDelimiter + 1;
			}
			else {
				// Text after the last splitting slash is added without unescaping; a string with
				// no slash yields one element.
				String lastPart = columnIdentity.substring(indexOfPrevChar);
				elements.add(lastPart);
				endOfStr = true;	
			}
			
		} while( !endOfStr );
		
		return elements;
	}
	
	/**
	 * Three segments are read as server, database and a column identifier parsed by
	 * ColumnIdentifier; five as server, database, schema and table. Other counts are ignored, and
	 * neither form creates model objects.
	 */
	private void importQueryColumnIdentity(MIRClassifier table, String columnIdentity) {
		List<String> elements = parseColumnIdentity(columnIdentity);
		
		final int elementsCount = elements.size();
		
		if( elementsCount == 3 ) { 
			String serverName = elements.get(0);
			String databaseName = elements.get(1);
			ColumnIdentifier columnIdentifier = new ColumnIdentifier(elements.get(2));
			columnIdentifier.parse();
			
			String tableName = columnIdentifier.getClassifierName();
			String columnName = columnIdentifier.getFeatureName();
			columnIdentifier.getPosition();
		}
		else
		if( elementsCount == 5 ) { // we are not using these items yet
			String serverName = elements.get(0);
			String databaseName = elements.get(1);
			String schemaName = elements.get(2);
			String tableName = elements.get(3);

		}
		
	}
	
	/**
	 * Returns the named column, creating it when missing. The feature class follows the table's
	 * kind, tested in the order data set, class, dimension. A new column's position is the feature
	 * count after adding, so a table's third column gets 3, and it starts with the model's
	 * undefined base type, which run's UndefinedBaseTypeSetter traversal later visits.
	 */
	private MIRFeature getFeature(MIRClassifier table, String columnName) {
		MIRFeature feature = table.getFeature(columnName);
		
		if( feature == null ) {
			if( table instanceof MIRDataSet ) {
				feature = new MIRDataAttribute();
			}
			else
			if( table instanceof MIRClass ) {
				feature = new MIRAttribute();
			}
			else
			if( table instanceof MIRDimension ) {
				feature = new MIRDimensionAttribute();
			}

			feature.setName(columnName);
			
			table.addFeatureUniqueName(feature);
			feature.setPosition((short) table.getFeatureCount());

			feature.addType(MIRTypeLib.getUndefinedBaseType(model));
		}
		
		return feature;
	}
	
	/**
	 * Builds report content in two stages. With a config present, its model extension measures are
	 * created first and each report attribute in the report's data sets then has its expression
	 * parsed; afterwards each section becomes a page holding its visuals.
	 */
	private void importReportLayout(MIRReport mirReport, ReportLayout reportLayout) throws MIRException {
		ReportLayoutConfig config = reportLayout.getConfig();
		
		if( config != null ) {
			List<Extension> modelExtensions = config.getModelExtensions();
			
			if( !modelExtensions.isEmpty() ) {
				MBI_PWBI.IMPORTING_REPORT_CALCULATIONS.log(logger);
				
				for(Extension modelExtension: modelExtensions) {
					List<ExtensionEntity> entities = modelExtension.getEntities();
					
					for(ExtensionEntity entity: entities) {
						importExtension(mirReport, entity);
					}
				}
			}
			
			// This loop sees only report attributes that exist now, those from the config's model
			// extensions; extensions met later in visual containers add their measures after it
			// has run.
			SortedSet<MIRClassifier> classifiers = mirReport.getClassifiers();
			for(MIRClassifier classifier: classifiers) {
				if( classifier instanceof MIRReportDataSet ) {
					MIRReportDataSet reportDataSet = (MIRReportDataSet) classifier;
					
					SortedSet<MIRFeature> features = reportDataSet.getFeatures();
					for(MIRFeature feature: features) {
						if( feature instanceof MIRReportAttribute ) {
							MBI_PWBI.IMPORTING_REPORT_MEASURE.log(logger, reportDataSet.getName(), feature.getName());
							
							ExtensionMeasure extensionMeasure = reportMeasures.get(feature); 
							
							// The parser is built per attribute from its data set, its source
							// measure from reportMeasures, the tabular cache and the live
							// connection package; attributes with an empty expression are not
							// parsed.
							DAXExpressionParser parser = new DAXExpressionParser(logger, reportDataSet, extensionMeasure, tabularModelCache, liveCubeConnection);
							
							MIRFeatureMap featureMap = MIRBridgeLib.getDestinationOfFeatureMap(feature, true);
							
							String expression = featureMap.getOperation();
							
							if( !expression.isEmpty() ) {

								parser.parse(featureMap);
							}
						}
					}
				}
			}
		}
		
		List<MIRReportPage> pages = new ArrayList<MIRReportPage>();
		
		for(ReportSection reportSection: reportLayout.getSections()) {
			String displayName = reportSection.getDisplayName();
			String name = reportSection.getName();
			
			MBI_PWBI.IMPORTING_PAGE.log(displayName);
			
			MIRReportPage page = new MIRReportPage();
			page.setName(displayName);
			page.setNativeId(name);
			// The section ordinal becomes the page position, narrowed to short.
			page.setPosition((short) (int) reportSection.getOrdinal());
			
			mirReport.addReportItem(page);
			
			pages.add(page);
			
			List<VisualContainer> visualContainers = reportSection.getVisualContainers();
			
			// Containers are sorted in place by their own ordering, so page children are added in
			// that order.
			Collections.sort(visualContainers);
			
			for(VisualContainer visualContainer: visualContainers) {
				importReportVisualContainer(mirReport, page, visualContainer, reportLayout);
			}
		}
	}
	
	/**
	 * Maps a visual type name to the MIR object type code passed to MIRAllClasses.createMIRObject;
	 * many names share one code, and unlisted names take the default in createVisual.
	 */
	private static Map<String, Short> visualTypes = new HashMap<String, Short>();
	
	static {
		visualTypes.put("actionButton", (short) 131);
		visualTypes.put("areaChart", (short) 121);
		visualTypes.put("barChart", (short) 121);
		visualTypes.put("basicShape", (short) 121);
		visualTypes.put("card", (short) 121);
		visualTypes.put("clusteredBarChart", (short) 121);
		visualTypes.put("clusteredColumnChart", (short) 121);
		visualTypes.put("columnChart", (short) 121);
		visualTypes.put("decompositionTreeVisual", (short) 121);
		visualTypes.put("donutChart", (short) 121);
		visualTypes.put("esriVisual", (short) 121);
		visualTypes.put("filledMap", (short) 121);
		visualTypes.put("funnel", (short) 121);
		visualTypes.put("gauge", (short) 121);
		visualTypes.put("hundredPercentStackedBarChart", (short) 121);
		visualTypes.put("hundredPercentStackedColumnChart", (short) 121);
		visualTypes.put("image", (short) 133);
		visualTypes.put("keyDriversVisual", (short) 121);
		visualTypes.put("kpi", (short) 121);
		visualTypes.put("lineChart", (short) 121);
		visualTypes.put("lineClusteredColumnComboChart", (short) 121);
		visualTypes.put("lineStackedColumnComboChart", (short) 121);
		visualTypes.put("map", (short) 121);
		visualTypes.put("matrix", (short) 126);
		visualTypes.put("multiRowCard", (short) 121);
		visualTypes.put("pieChart", (short) 121);
		visualTypes.put("pivotTable", (short) 126);
		visualTypes.put("qnaVisual", (short) 121);
		visualTypes.put("ribbonChart", (short) 121);
		visualTypes.put("scriptVisual", (short) 121);
		visualTypes.put("scatterChart", (short) 121);
		visualTypes.put("shapeMap", (short) 121);
		visualTypes.put("slicer", (short) 121);
		visualTypes.put("stackedAreaChart", (short) 121);
		visualTypes.put("table", (short) 132);
		visualTypes.put("tableEx", (short) 132);
		visualTypes.put("textbox", (short) 133);
		visualTypes.put("treemap", (short) 121);
		visualTypes.put("waterfallChart", (short) 121);
		
	}
	
	/**
	 * Creates the report item for a visual type. A type missing from visualTypes, or a null type,
	 * gets the default code; it is logged only when no resource package matches, so types backed
	 * by a package are not reported.
	 */
	private MIRReportItem createVisual(String visualType, ResourcePackage resourcePackage) {
		Short reportItemType = null;
		if( visualType != null ) {
			reportItemType = visualTypes.get(visualType);
		}
		if( reportItemType == null ) {
			if( resourcePackage == null ) {
				complainUnknownVisualType(visualType);
			}
			
			// unknown visual types default to a shape
			reportItemType = (short) 121;
		}
		
		return (MIRReportItem) MIRAllClasses.createMIRObject(reportItemType);
	}

	/**
	 * Logs each distinct unknown visual type once per bridge instance, a null type included.
	 */
	private void complainUnknownVisualType(String visualType) {
		if( !unknownVisualTypes.contains(visualType) ) {
			unknownVisualTypes.add(visualType);
			BLIB.DBG_DEBUG.log("Unknown visual type: " + visualType);
		}
	}
	
	/**
	 * Gets or creates the report data set named after the entity and adds the entity's measures to
	 * it.
	 */
	private void importExtension(MIRReport mirReport, ExtensionEntity entity) {
		MIRReportDataSet reportDataSet = PowerBIUtil.getReportDataSet(mirReport, entity.getName(), true);
		
		List<ExtensionMeasure> measures = entity.getMeasures();
		for(ExtensionMeasure measure: measures) {
			importExtensionMeasure(reportDataSet, measure);
		}
	}
	
	/**
	 * Adds a report attribute for the measure unless a feature of the entity already has the same
	 * expression. Matching is by expression text, not name, so two measures with equal expressions
	 * yield one attribute carrying the first name. Only newly created attributes are recorded in
	 * reportMeasures.
	 */
	private void importExtensionMeasure(MIRClassifier entity, ExtensionMeasure measure) {
		String modelCreatedName = measure.getName();
		String expression = measure.getExpression();
		measure.getDatatype();
		
		MIRFeature existingMeasure = null;
		
		SortedSet<MIRFeature> features = entity.getFeatures();
		for(MIRFeature feature: features) {
			MIRFeatureMap featureMap = MIRBridgeLib.getDestinationOfFeatureMap(feature, true);
			String existingExpression = featureMap.getOperation();
			if( existingExpression.equals(expression)) {
				existingMeasure = feature;
				break;
			}
		}
		
		if( existingMeasure == null ) {
			MIRReportAttribute reportAttribute;
			
			reportAttribute = new MIRReportAttribute();
			
			reportAttribute.setName(modelCreatedName);
			entity.addFeature(reportAttribute);
			
			reportMeasures.put(reportAttribute, measure);
			
			MIRFeatureMap featureMap = MIRBridgeLib.getDestinationOfFeatureMap(reportAttribute, true);
			featureMap.setOperation(expression);
		}
	}
	
	/**
	 * Imports one visual: semantic query extensions first, then, unless it is a basic shape or
	 * hidden, a report item named, typed and attached to the page, with one axis per projection
	 * role holding a field for each resolvable column.
	 */
	private void importReportVisualContainer(MIRReport mirReport, MIRReportPage page, VisualContainer visualContainer, ReportLayout reportLayout) {
		VisualContainerConfig config = visualContainer.getConfig();

		visualContainer.getQuery();
		visualContainer.getFilters();
		visualContainer.getDataTransforms();
		SemanticQueryDataShapeCommand semanticQuery = visualContainer.getSemanticQuery();
		
		if( semanticQuery != null ) {
			Extension extension = semanticQuery.getExtension();
			
			if( extension != null ) {
				List<ExtensionEntity> entities = extension.getEntities();
				for(ExtensionEntity entity: entities) {
					importExtension(mirReport, entity);
				}
			}
		}
		
		String configName = config.getName();	
		VisualDefinition visualDefinition = config.getVisualDefinition();
		
		if( visualDefinition != null ) {
			String visualType = visualDefinition.getVisualType();

			// Basic shapes and hidden visuals return before any report item exists, although their
			// semantic query extensions were already imported above.
			if( visualType.equals("basicShape") ) {
				return; // shapes are not imported
			}
			
			if( visualDefinition.isHidden() ) {
				return;
			}
			
			BLIB.DBG_DEBUG.log("Importing visual '" + configName + "' (" + visualType + ")");
			
			// A matching resource package marks a custom visual; it silences the unknown-type log
			// and can supply the native type.
			ResourcePackage resourcePackage = reportLayout.getResourcePackage(visualType);
						
			String value = null;
			List<String> textValues = visualDefinition.getTextValues();
			String imageFileName = visualDefinition.getImageFileName();
			String tooltip = visualDefinition.getTooltip();
			String showText = visualDefinition.getShowText();
			
			// Text values joined with newlines take precedence over an image file name; values
			// Total and Revenue give Total, newline, Revenue.
			if( textValues != null && !textValues.isEmpty() ) {
				value = String.join("\n", textValues);
			}
			else
			if( imageFileName != null ) {
				value = imageFileName;
			}
			
			MIRReportItem reportItem = createVisual(visualType, resourcePackage);
			
			String name = visualDefinition.getTitle();
			
			// Name fallback when the title is null or empty: text or image value, then showText,
			// then tooltip, then the container config name.
			if( name == null || name.isEmpty() ) {
				if( value != null && !value.isEmpty() ) {
					name = value;
				} 
				else
				if( showText != null && !showText.isEmpty() ) {
					name = showText;
				}
				else
				if( tooltip != null && !tooltip.isEmpty() ) {
					name = tooltip;
				}
				else {
					name = configName;
				}
			}
			reportItem.setName(name);
			
			// The native type stays the visual type unless a type-0 resource package maps to a
			// non-empty custom visual name from package.json.
			String nativeType = visualType;
			
			if( resourcePackage != null ) {
				if( resourcePackage.getType() == 0L ) {
					String packageName = resourcePackage.getName();
					String packageNameAsName = customVisualsNames.get(packageName);
					if( packageNameAsName != null && !packageNameAsName.isEmpty() ) {
						nativeType = packageNameAsName; 
					}
				}
			}
			reportItem.setNativeType(nativeType);
			
			// Combines page id and config name; page section1 with visual v7 gives section1/v7.
			String nativeId = page.getNativeId() + "/" + configName;
			reportItem.setNativeId(nativeId);
			
			// Only text items keep the value; other item kinds may use it only as their name.
			if( reportItem instanceof MIRReportText ) {
				MIRReportText reportText = (MIRReportText) reportItem;
				reportText.setValue(value);
			}
			
			MIRReportingLib.addChildReportItem(page, reportItem);

			PrototypeQuery prototypeQuery = visualDefinition.getPrototypeQuery();
			Map<String, List<String>> projections = visualDefinition.getProjections();
			
			// Axes are created only when both the prototype query and projections exist; each
			// projection key becomes an axis even if none of its columns resolve.
			if( prototypeQuery != null && projections != null ) {
			
				Set<String> axisNames = projections.keySet();
	
				for(String axisName: axisNames) {
					List<String> projectionNames = projections.get(axisName);
					MIRReportAxis axis = new MIRReportAxis();
					axis.setName(axisName);
	
					MIRReportingLib.addChildReportItem(reportItem, axis);
	
					for(String projectionName: projectionNames) {
						// The column properties map gives an optional display name per projection,
						// used instead of the select column's own name.
						Map<String, String> columnProperties = visualDefinition.getColumnProperties();
	
						String displayName = columnProperties.get(projectionName);
	
						SelectColumn selectColumn = prototypeQuery.getSelectColumn(projectionName);
						MIRFeature feature = null;
	
						if( selectColumn != null ) {
							FromTable fromTable = prototypeQuery.getFromTable(selectColumn.getSource());
	
							// The tabular model is tried first; the live connection is used only
							// when the source table is known to the query, the column was not
							// found and a connection package was imported.
							if( fromTable != null ) {
								feature = importReportField(selectColumn, fromTable);
	
								if( feature == null && liveCubeConnection != null) {
									feature = importLiveConnectionColumn(mirReport, fromTable, selectColumn);
								}
							}
							else {
								MBI_PWBI.UNKNOWN_TABLE.log(selectColumn.getSource());
							}
						}
	
						if( feature != null ) {
							MIRReportField reportField = new MIRReportField();
							// feature is non-null only when selectColumn was found, so the name
							// fallback always has a select column.
							reportField.setName(displayName!=null ? displayName : selectColumn.getName());
							MIRReportingLib.addChildReportItem(axis, reportField);
	
							reportField.addFeature(feature);
						}
						else {
							// Unresolved projections, including those without a select column or
							// with an unknown source table, get one log message per name.
							complainUnknownReportColumn(projectionName);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resolves a column through the live connection, using a dimension for the query entity
	 * obtained from TabularModelUtil under liveCubeConnection. A property resolves to a report
	 * data set feature when the source has a non-empty schema and such a feature exists, otherwise
	 * to a dimension attribute flagged as measure by the select column. A hierarchy with a level
	 * yields an attribute named after the level; without a level the result is null.
	 */
	private MIRFeature importLiveConnectionColumn(MIRReport mirReport, FromTable fromTable, SelectColumn selectColumn) {
		String tableName = fromTable.getEntity();		
		 
		MIRReportDataSet mirReportDataSet = null;		
		MIRDimension connectionDimension = TabularModelUtil.createConnectionDimension(liveCubeConnection, tableName);
		MIRFeature feature = null;
		
		String schema = fromTable.getSchema();
		// A schema means the column may be a report-only measure
		if( schema != null && !schema.isEmpty() ) {
			// false: an existing report data set is looked up, none is created.
			mirReportDataSet = PowerBIUtil.getReportDataSet(mirReport, tableName, false);
		}

		String property = selectColumn.getProperty();
		if( property != null ) {
			if( mirReportDataSet != null ) {
				feature = mirReportDataSet.getFeature(property);
			}
			if( feature == null ) {
				feature = TabularModelUtil.createDimensionAttribute(connectionDimension, property, selectColumn.isMeasure());
			}
		} 
		else
		if( selectColumn.getHierarchy() != null) {
			MIRHierarchy hierarchy = TabularModelUtil.createDimensionHierarchy(connectionDimension, selectColumn.getHierarchy());
			if( selectColumn.getLevel() != null ) {
				MIRLevelAttribute levelAttribute = TabularModelUtil.createDimensionHierarchyLevelAttribute(TabularModelUtil.createDimensionHierarchyLevel(connectionDimension, hierarchy, selectColumn.getLevel()), selectColumn.getLevel());
				MIRFeature attribute = TabularModelUtil.createDimensionAttribute(connectionDimension, selectColumn.getLevel(), false);
				// The attribute is linked only when the level attribute has none yet, so repeated
				// calls add no second link.
				if( levelAttribute.getDimensionAttribute() == null && attribute instanceof MIRDimensionAttribute ) {
					levelAttribute.addDimensionAttribute((MIRDimensionAttribute) attribute);
				}
				feature = attribute;
			}
		}				
		
		return feature;
	}
	
	/**
	 * Resolves a column against the tabular model cache without creating anything: a property is
	 * looked up as a table column, then as a model measure; a hierarchy with a level maps to the
	 * dimension attribute of the level's default level attribute. Unknown hierarchies and levels
	 * are logged; they, a hierarchy without a level and a table absent from the cache all give
	 * null.
	 */
	private MIRFeature importReportField(SelectColumn selectColumn, FromTable fromTable) {
		MIRFeature feature = null;
		
		MIRDimension dimension = tabularModelCache.getTabularModelTable(fromTable.getEntity(), false);
		if( dimension != null ) {
			String property = selectColumn.getProperty();
			if( property != null ) {
				feature = dimension.getFeature(property);
				if( feature == null ) {
					// this could be a free measure
					feature = tabularModelCache.getTabularModelMeasure(property);
				}
			} 
			else
			if( selectColumn.getHierarchy() != null) {
				MIRHierarchy hierarchy = dimension.getHierarchy(selectColumn.getHierarchy());
				if( hierarchy == null ) {
					MBI_PWBI.UNKNOWN_HIERARCHY.log(fromTable.getEntity() + "." + selectColumn.getHierarchy());
				}
				else {
					if( selectColumn.getLevel() != null ) {
						MIRLevel level = getLevel(hierarchy, selectColumn.getLevel());
						
						if( level == null ) {
							MBI_PWBI.UNKNOWN_LEVEL.log(fromTable.getEntity() + "." + selectColumn.getHierarchy() + "." + selectColumn.getLevel());
						}
						else {
				            MIRLevelAttribute levelAttribute = level.getDefaultLevelAttribute();
				            if( levelAttribute != null ) {
				            	feature = levelAttribute.getDimensionAttribute();
				            }
						}
					}
				}
			}
		}
		
		return feature;
	}
	
	/**
	 * Logs each unresolved projection name once per bridge instance.
	 */
	private void complainUnknownReportColumn(String projectionName) {
		if( !unknownColumns.contains(projectionName) ) {
			unknownColumns.add(projectionName);
			MBI_PWBI.UNKNOWN_COLUMN.log(projectionName);
		}
	}
	
	/**
	 * Scans the hierarchy's level associations for the first level whose name equals levelName
	 * exactly, case included; null when none matches.
	 */
	private MIRLevel getLevel(MIRHierarchy hierarchy, String levelName) {
		SortedSet<MIRHierarchyLevelAssociation> hierarchies = hierarchy.getHierarchyLevelAssociations();
		for(MIRHierarchyLevelAssociation association: hierarchies) {
			MIRLevel level = association.getLevel();
			
			if( level.getName().equals(levelName) ) {
				return level;
			}
		}
		
		return null;
	}
	
	/**
	 * Adds one class diagram per layout diagram into the Diagrams design package, creating it if
	 * needed. Listed tables and node tables get projections, nodes also set geometry, and once a
	 * diagram holds at least two elements every relationship known to the tabular import is added.
	 */
	private void importDiagramLayout(DiagramLayout diagramLayout) {
		MIRDesignPackage designPackage = model.getDesignPackage("Diagrams");
		
		if( designPackage == null ) {
			designPackage = new MIRDesignPackage();
			designPackage.setName("Diagrams");
			designPackage.setUserDefined(false);
			model.addDesignPackage(designPackage);
		}
		
		for(DiagramLayout.Diagram diagramElement: diagramLayout.getDiagrams()) {
			MIRClassDiagram mirDiagram = new MIRClassDiagram();
			mirDiagram.setName(diagramElement.getName());
			mirDiagram.setNotation((byte) 1);
			
			designPackage.addDiagram(mirDiagram);
			
			if( diagramElement.isDefault() ) {
				designPackage.addDefaultDiagram(mirDiagram);
			}
			
			for(String tableName: diagramElement.getTables()) {
				MIRDimension table = tabularModelCache.getTabularModelTable(tableName, false);
				
				if( table != null ) {
					getDiagramProjection(mirDiagram, table);
				}
			}
			
			DiagramLayout.Layout layout = diagramElement.getLayout();
			if( layout != null ) {
				for(DiagramLayout.Node node: layout.getNodes()) {
					String nodeIndex = node.getNodeIndex();
					
					// The node index is looked up as a table name; nodes without a matching table
					// are skipped.
					MIRDimension table = tabularModelCache.getTabularModelTable(nodeIndex, false);
					
					if( table != null ) {
						MIRProjection proj = getDiagramProjection(mirDiagram, table);
						
						Double xDbl = node.getLeft();
						Double yDbl = node.getTop();
						Integer x = xDbl.intValue();
						// Coordinates are truncated to int and y moves down by half the truncated
						// height: left 10.6, top 100.7 and height 50.9 give x 10 and y 100 + 50/2
						// = 125.
						Integer y = yDbl.intValue() + (int) node.getHeight()/2;
						proj.setX(x);
						proj.setY(y);
						
						proj.setWidth((int) node.getWidth());
						proj.setHeight((int) node.getHeight());
					}
				}
			}
			
			
			// Counted after the tables are added, so a diagram with fewer than two elements gets
			// no relationships.
			if( mirDiagram.getModelElements().size() >= 2 ) {
				Collection<MIRJoin> joins = tabularModelImport.getRelationships();
				for(MIRJoin join: joins) {
					// TODO: modify logic in order to import only existing relationships
					getDiagramProjection(mirDiagram, join);
				 }
			}
			
			// Each diagram is checked by MIRGraphicsLib only after all its elements and
			// projections are in place.
			MIRGraphicsLib.verifyDiagram(mirDiagram);
		}
	}
    
    /**
     * Returns a classifier's projection on the diagram, adding the classifier and a new projection
     * only when missing, so repeated calls for one table reuse a single projection and keep
     * geometry set by the caller.
     */
    private static MIRProjection getDiagramProjection(MIRClassDiagram diagram, MIRClassifier classifier){
        if( !diagram.containsModelElement(classifier) ) {
            diagram.addModelElement( classifier );
        }
        
        MIRProjection proj = MIRBridgeLib.getPresentationElement(classifier, diagram);
        if( proj == null ){
            proj = new MIRProjection();
            proj.setName(classifier.getName());
            
            diagram.addPresentationElement(proj);
            
            proj.addSubjectModelObject(classifier);
            
            // Only a new projection gets this fixed flag set; an existing one keeps its flags.
            proj.setDisplayOptions(0
                    | 4
                    | 8
                    | 0x10
                    | 0x20
                    );
        }
        
        return proj;
    
    }
    
    /**
     * Adds a join to the diagram with its own relationship projection, created only if none
     * exists, then a participant projection for each join role. Role projections are created on
     * every call without a lookup, and importDiagramLayout calls this once per join per diagram.
     */
    private static MIRRelationshipProjection getDiagramProjection(MIRClassDiagram diagram, MIRJoin join){
        if( !diagram.containsModelElement(join) ) {
            diagram.addModelElement( join );
        }
        
        // The join's projection and its role projections share these flags.
        int displayOptions = 0;
        
        displayOptions |= 0x20;
        displayOptions |= 0x40;
        
        MIRRelationshipProjection projection = (MIRRelationshipProjection) MIRBridgeLib.getPresentationElement(join, diagram);
        if( projection == null ){

            projection = createDiagramRelationshipProjection(diagram, join);
            projection.setName(join.getName());
            
            projection.setDisplayOptions(displayOptions);
        }
        
        SortedSet<MIRJoinRole> joinRoles = join.getJoinRoles();
        for(MIRJoinRole joinRole: joinRoles) {
        	MIRRelationshipProjection participantProjection = createDiagramRelationshipProjection(diagram, joinRole);
        	participantProjection.setDisplayOptions(displayOptions);
        }
        
        return projection;
    }
    
    /**
     * Creates a relationship projection, registers it on the diagram and attaches the model object
     * as its subject; callers set the name and display options.
     */
    private static MIRRelationshipProjection createDiagramRelationshipProjection(MIRClassDiagram diagram, MIRModelObject modelObject) {
        MIRRelationshipProjection projection = new MIRRelationshipProjection();

        diagram.addPresentationElement(projection);
        projection.addSubjectModelObject(modelObject);
        
        return projection;
    }
}
