/*
 * Turns a DDL script file into repository models. Options and a miscellaneous-parameter string are
 * read first, and shell parameters can be substituted into a temporary copy of the script. The
 * script is then parsed by a DdlParser that feeds an observer, and views, operations, types and
 * empty packages are post-processed. runSingleModelImport returns one store model.
 * runMultiModelImport builds a directory-structure model with a folder and store content per
 * schema, or one for the whole file, saves each through a MIRMixManager, and turns stored
 * procedures into DI design and runtime models. Subclasses supply the system, case and database
 * types and whether the script splits by schema.
 */
package MITI.bridges.ddlscript.Import;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.bridgelib.MIRConnectionSummarizer;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.bridgelib.parsers.DiOperationParser;
import MITI.bridges.bridgelib.parsers.OperationParser;
import MITI.bridges.bridgelib.parsers.SQLViewParser;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.javabridge.ModelTest;
import MITI.bridges.profiles.ProfileIds;
import MITI.bridges.sqlfilter.SqlFilterParser;
import MITI.ddl.parser.DdlParser;
import MITI.ddl.util.DdlFilterMatcher;
import MITI.ddl.util.DdlParserObserver;
import MITI.ddl.util.DdlParserObserverMultiModel;
import MITI.ddl.util.DdlParserObserverSingleModel;
import MITI.ddl.util.LiteralMatcher;
import MITI.ddl.util.ScriptTextReader;
import MITI.ddl.util.ShellParameters;
import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.messages.MIRDdlScript.MBI_DDLSC;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDiDesignContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRDiRuntimeContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRFolderContentModel;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperation;
import MITI.sdk.MIRSQLViewEntity;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.MIRTransformation;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.mix.MIRMixManager;
import MITI.sdk.util.ObjectCollector;
import MITI.summary.EtlSummarizer;
import MITI.util.MiscParams;
import MITI.util.StringDigest;
import MITI.util.StringUtil;
import MITI.util.log.MIRLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class MIRDdlScriptImportBase extends JavaBridge implements ModelTest
{   
    /**
     * Native type given to connection store contents that createConnections builds for connections
     * whose native type is not LOCAL_CONNECTION.
     */
    public final static String EXTERNAL_CONNECTION_CONTENT = "ExternalConnectionContent";
    
    /**
     * Set at the start of each run and read by the rest of the class, so it must exist before
     * processMiscellaneous or any filter is built.
     */
    private Options options;
    
    //miscellaneous parameters
    private String misc_charset; 
    /**
     * Value of the -p miscellaneous option, passed to both observer kinds; it stays null when no
     * miscellaneous string is given.
     */
    private String misc_path = null;
    /**
     * This and the next two are filled from -default.databasetype, -default.database and
     * -default.server, and are written as model properties only when non-empty.
     */
    private String misc_default_dbtype;
    private String misc_default_db;
    private String misc_default_server;
    /**
     * Set by -purview; in the schema-based branch it makes OperationParser handle operations
     * instead of processOperations.
     */
    private boolean misc_purview;

    /**
     * Built only when the schemas or tables option is non-blank; while the schema matcher is null,
     * modifyConnectionsBySchemaFilter changes nothing.
     */
    private DdlFilterMatcher schemasMatcher = null;
    private DdlFilterMatcher tablesMatcher = null;

    /**
     * Maps a shell parameter name, with any ${...} or leading $ stripped, to its replacement text.
     * It is filled from the -s file, and when it is non-empty the script is rewritten into a
     * temporary file before parsing.
     */
    private Map<String, String> misc_shellParameters;
    /**
     * Returned by isMultiModel; becomes true only when the miscellaneous string contains
     * -model.split.
     */
    private boolean multiModel;
    private boolean clearCache;
    
    /**
     * UTF-8 stays the script charset unless -e names a charset that the JVM supports.
     */
    public MIRDdlScriptImportBase() 
    {
        misc_charset = StandardCharsets.UTF_8.name();
        misc_shellParameters = new HashMap<String, String>();
        clearCache = false;
        multiModel = false;
    }

    /**
     * Used as the system type of the directory-structure model and passed to the multi-model
     * observer.
     */
    protected abstract String getSystemType();
    
    /**
     * Passed only to the multi-model observer.
     */
    protected abstract byte getCaseType();
    
    /**
     * When true, multi-model import gets one store model per schema from the observer and puts
     * operations straight into the store folder. When false, the whole file is one store model and
     * operations go into folders per package.
     */
    protected abstract boolean isSchemaBased();
    
    /**
     * Both name and description are filled, and the store name is also the native id. One MIRDate
     * object gives both the last-modification time and the model key string, so the two stay
     * consistent.
     */
    private MIRStoreContent createStoreContent(String storeName, String connectionName, boolean isSchema)
    {
        MIRStoreContent content = new MIRStoreContent();
        content.setName(connectionName);
        content.setDescription(storeName);
        content.setNativeId(storeName);
        if (isSchema)
            content.setNativeType("SCHEMA");
        else
            content.setNativeType("CATALOG");
        MIRDate modelKey = new MIRDate();
        content.setLastModificationTime(modelKey);
        content.setModelKey(modelKey.toString());
        return content;
    }

    /**
     * Sets up options, filters and misc settings, then parses the script into one or many store
     * models. Each model is placed under a folder in a new directory-structure model, enriched and
     * saved. Connection models are saved after that, and the directory structure is saved last and
     * returned.
     */
    protected MIRDirectoryStructureModel runMultiModelImport(BridgeOptions bridgeOptions, MIRMixManager manager) throws MIRException
    {
        options = new Options(bridgeOptions);
        processOptions(bridgeOptions);
        
        // Blank schema or table options leave the matching field as it was.
        if (!options.schemas.isEmpty())
            schemasMatcher = new DdlFilterMatcher(new SqlFilterParser(options.schemas), getDbType());
        
        if (!options.tables.isEmpty())
            tablesMatcher = new DdlFilterMatcher(new SqlFilterParser(options.tables), getDbType());
        
        // Must follow Options construction because it reads options.misc; it also sets the
        // charset, the shell parameters and the purview flag used further down.
        processMiscellaneous();

        File file = new File(options.file);
        MBI_DDLSC.STS_LOADING_METADATA_START.log(file.getAbsolutePath());
        
        // Root that every folder and connection store content below is attached to; it is saved
        // after all store contents.
        MIRDirectoryStructureModel dsm = new MIRDirectoryStructureModel(); 
        dsm.setName(file.getName());
        dsm.setType((byte) 4);
        dsm.addMetadataOrigin(generateMetadataOrigin());
        dsm.getMetadataOrigin().setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__SERVER);
        dsm.setSystemType(getSystemType());
        if (isSchemaBased())
        {
            // The observer collects one store model per schema. Its map key is also used to look
            // up the root data package that names the folder and store content.
            DdlParserObserverMultiModel ddlParserObserver = 
                    new DdlParserObserverMultiModel(getSystemType(), getCaseType(), 18,
                            options.defaultSchema, schemasMatcher, tablesMatcher, misc_path);
            // The reader decodes with misc_charset and is closed before deletePublicSynonyms runs.
            try (Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), misc_charset)))
            {
                parse(ddlParserObserver, in, getDbType());
                Map<String, MIRStoreModel> sourceStoreModels = ddlParserObserver.getStoreModels();
                // Each schema model is wrapped as folder, then store content, then model, under
                // the directory structure. It then gets views, operations, types and connections,
                // and is saved or, if cleanup left no data packages, detached and deleted.
                for(Map.Entry<String, MIRStoreModel> entry : sourceStoreModels.entrySet())
                {                
                    MIRStoreModel sourceStoreModel = entry.getValue();
                    sourceStoreModel.setNativeType("DATABASE_SCHEMA");
                    // The map key locates the schema's root package, whose name becomes the name
                    // of the store content and of its folder.
                    MIRDataPackage rootPkg = sourceStoreModel.getDataPackage(entry.getKey());
                    MIRStoreContent storeContent = createStoreContent(rootPkg.getName(), rootPkg.getName(), true);
                    storeContent.addModel(sourceStoreModel);

                    MIRFolder folder = new MIRFolder();
                    folder.setName(rootPkg.getName());
                    folder.addFolderContent(storeContent);
                    dsm.addFolderContent(folder);
                        
                    MIRMetadataOrigin org = generateMetadataOrigin();
                    org.setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__DATABASE);
                    sourceStoreModel.addMetadataOrigin(org);
                    
                    // The expression database type comes from each model's own system type.
                    final int dbType = MIRExpressionAnalyzer.getExpressionDatabaseType(sourceStoreModel.getSystemType());                                   
                    // Resolved through the observer, so views use the default schema name as the
                    // observer knows it.
                    final String defaultSchema = ddlParserObserver.getSchemaName(options.defaultSchema);
                    // Hands every view the parser builds back to the observer, so CREATE TABLE AS
                    // statements can be finished with view information.
                    final SQLViewParser.SqlViewPostprocessor  viewPostprocessor = new SQLViewParser.SqlViewPostprocessor() {
                        @Override
                        public void postporcess(MIRSQLViewEntity sqlEntity) {
                            ddlParserObserver.postprocessCreateTableAs(sqlEntity);
                        }
                    };
                    // Double-quoted text is not treated as strings, data types are applied, and
                    // both source and destination sides are created for every view.
                    SQLViewParser.SQLViewParserParams params = new SQLViewParser.SQLViewParserParams() {
                        @Override
                        public boolean supportDoubleQuoteStrings(MIRSQLViewEntity sqlEntity) {
                            return false;
                        }
                        @Override
                        public boolean applyDataTypes(MIRSQLViewEntity sqlEntity) {
                            return true;
                        }
                        @Override
                        public String getDefaultSchema(MIRSQLViewEntity sqlEntity) {
                            return defaultSchema;
                        }

                        @Override
                        public boolean createSrc(MIRSQLViewEntity sqlEntity) {
                            return true;
                        }

                        @Override
                        public boolean createDst(MIRSQLViewEntity sqlEntity) {
                            return true;
                        }
                        
                        @Override
                        public SQLViewParser.SqlViewPostprocessor getSqlViewPostprocessor() { return viewPostprocessor; }
                    };
                    
                    SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), sourceStoreModel, 0, 
                            dbType, params);
                    
                    // Purview mode keeps operations inside the store model through
                    // OperationParser; otherwise processOperations builds separate DI models for
                    // each stored procedure.
                    if (this.misc_purview)
                    {
                        BLIB.DBG_DEBUG.log("Post-processing operations");
                        OperationParser.OperationParserParams operationParserParams = new OperationParser.OperationParserParams() {
                        };
                        OperationParser.processOperations(MIRLogger.getLogger(), sourceStoreModel, 0, 
                            dbType, operationParserParams);
                    }
                    else
                    {
                        // The store content is already attached to the folder and the directory
                        // structure here, which processOperations needs when it climbs from the
                        // model's content to the directory structure.
                        processOperations(sourceStoreModel, manager);
                    }
                    
                    MIRTypeLib.factorizeTypes(sourceStoreModel, true, true);
                    ddlParserObserver.postprocess(sourceStoreModel);

                    // Runs before createConnections, so a local connection cleared by the schema
                    // filter gets a store content marked EXTERNAL_CONNECTION_CONTENT.
                    modifyConnectionsBySchemaFilter(sourceStoreModel);
                    // Cleanup runs first so the data-package count below only counts packages that
                    // still hold elements.
                    cleanup(sourceStoreModel);
                    createConnections((MIRDirectoryStructureModel)storeContent.getRootModel(), sourceStoreModel);
                    MIRConnectionSummarizer.summarizeConnections(sourceStoreModel);
                    // A schema whose packages were all removed is undone link by link, so the
                    // directory structure lists no empty schema folder.
                    if (sourceStoreModel.getDataPackageCount() != 0)
                        manager.saveModel(storeContent);
                    else
                    {
                        folder.removeFolderContent(storeContent);
                        storeContent.removeModel();
                        storeContent.delete();
                        dsm.removeFolderContent(folder);
                        folder.delete();
                        sourceStoreModel.delete();
                    }
                    sourceStoreModel.delete();
                }
                // Frees each store model the observer produced once the whole map has been
                // handled.
                for(Map.Entry<String, MIRStoreModel> entry : sourceStoreModels.entrySet())
                {                
                    entry.getValue().delete();
                }
                
            } catch (IOException ex)
            {
                throw new MIRException(ex.getMessage(), ex);
            }
            
            // Called once, after every schema model has been processed and the reader is closed.
            ddlParserObserver.deletePublicSynonyms();
            
        } else 
        {
            // Single-store path: it parses like runSingleModelImport, but also saves the store
            // content and builds DI models for procedures.
            MIRStoreModel sourceStoreModel = new MIRStoreModel(); 
            sourceStoreModel.setName(file.getName());
            sourceStoreModel.setStoreType((byte) 0);
            setSystemType(sourceStoreModel);
            MIRMetadataOrigin org = generateMetadataOrigin();
            org.setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__DATABASE);
            sourceStoreModel.addMetadataOrigin(org);  
            
            MIRStoreContent storeContent = createStoreContent(sourceStoreModel.getName(), sourceStoreModel.getName(), false);
            storeContent.addModel(sourceStoreModel);
            
            MIRFolder folder = new MIRFolder();
            folder.setName(sourceStoreModel.getName());
            folder.addFolderContent(storeContent);
            dsm.addFolderContent(folder);         
    
            File file2parse = null;
            // Substitution path. The temporary file keeps the script's base name and extension:
            // "orders.sql" gives "orders" and "sql". A name with no dot, or a leading dot as in
            // ".ddl", keeps the whole name and an empty extension.
            if (!misc_shellParameters.isEmpty())
            {
                String fileName = file.getName();
                int index = fileName.lastIndexOf(".");
                String bareFileName = fileName;
                String extension = "";
                if (index > 0)
                {
                    extension = fileName.substring(index + 1);
                    bareFileName = fileName.substring(0, index);
                }
                
                file2parse = MIRBridgeLib.makeTempFile(bareFileName, extension);
                // Raw bytes are decoded with misc_charset before substitution.
                byte[] script = ScriptTextReader.readScriptText(file.getAbsolutePath());
                try 
                {
                    String processedScript = processShellParameters(new String(script, misc_charset));
                    
                    // written in the same charset the parser reads it with
                    BufferedWriter wrt = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2parse), misc_charset));
                    wrt.write(processedScript);
                    wrt.close();
                    
                    // From here on the parser reads the substituted copy instead of the user's
                    // file.
                    file = file2parse;
                    
                } catch (IOException e)
                {
                    throw new MIRException(e.getMessage(), e);
                }
            }
            
            // The single-model observer writes directly into sourceStoreModel.
            DdlParserObserver ddlParserObserver = new DdlParserObserverSingleModel(sourceStoreModel, 
                    options.defaultSchema, schemasMatcher, tablesMatcher, misc_path);
            
            try (Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), misc_charset)))
            {
                parse(ddlParserObserver, in, getDbType());
            } catch (IOException e)
            {
                throw new MIRException(e.getMessage(), e);
            }
            
            // The temporary copy is deleted once parsing ends; if deletion fails, the import stops
            // with a MIRException.
            if(file2parse != null)
            {
                try
                {
                    Files.delete(file2parse.toPath());
                } catch (IOException e)
                {
                    throw new MIRException(e.getMessage(), e);
                }
            }
    
            // Same view settings as the schema-based branch, built against this single model.
            final int dbType = MIRExpressionAnalyzer.getExpressionDatabaseType(sourceStoreModel.getSystemType());                                   
            final String defaultSchema = ddlParserObserver.getSchemaName(options.defaultSchema);
            final SQLViewParser.SqlViewPostprocessor  viewPostprocessor = new SQLViewParser.SqlViewPostprocessor() {
                @Override
                public void postporcess(MIRSQLViewEntity sqlEntity) {
                    ddlParserObserver.postprocessCreateTableAs(sqlEntity);
                }
            };
            SQLViewParser.SQLViewParserParams params = new SQLViewParser.SQLViewParserParams() {
                @Override
                public boolean supportDoubleQuoteStrings(MIRSQLViewEntity sqlEntity) {
                    return false;
                }

                @Override
                public boolean applyDataTypes(MIRSQLViewEntity sqlEntity) {
                    return true;
                }
                @Override
                public String getDefaultSchema(MIRSQLViewEntity sqlEntity) {
                    return defaultSchema;
                }

                @Override
                public boolean createSrc(MIRSQLViewEntity sqlEntity) {
                    return true;
                }

                @Override
                public boolean createDst(MIRSQLViewEntity sqlEntity) {
                    return true;
                }
                
                @Override
                public SQLViewParser.SqlViewPostprocessor getSqlViewPostprocessor() { return viewPostprocessor; }
            };
            
            SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), sourceStoreModel, 0, 
                    dbType, params);

            // Types are factorized before the observer's postprocess, the same order as in
            // runSingleModelImport.
            MIRTypeLib.factorizeTypes(sourceStoreModel, false, false);
            ddlParserObserver.postprocess();
            
            processOperations(sourceStoreModel, manager);

            // Empty packages and connections are removed before the default properties are added
            // and before connections are created, so createConnections sees only live store
            // connections.
            cleanup(sourceStoreModel);
            setDefaultModelProperties(sourceStoreModel);
            createConnections((MIRDirectoryStructureModel)storeContent.getRootModel(), sourceStoreModel);
            MIRConnectionSummarizer.summarizeConnections(sourceStoreModel);
            manager.saveModel(storeContent);
            sourceStoreModel.delete();
        }
        // A failure while saving connection models is only printed; the directory structure is
        // still saved.
        try
        {
            MIRConnectionSummarizer.saveConnectionModels(dsm, manager);
        } catch (MIRException e)
        {
            e.printStackTrace();
        }
        manager.saveDirectoryStructure(dsm);
            
        return dsm;
    }

    /**
     * Clears the native type of each LOCAL_CONNECTION connection whose name the schema filter
     * rejects, so createConnections treats it as external. For example, with a filter matching
     * only SALES, a local connection named HR loses its local type. With no schema filter nothing
     * changes.
     */
    private void modifyConnectionsBySchemaFilter(MIRStoreModel sourceStoreModel)
    {
        for (MIRStoreConnection conn : sourceStoreModel.getStoreConnections())
        {
            if ("LOCAL_CONNECTION".equals(conn.getNativeType()))
            {
                if (schemasMatcher != null && !schemasMatcher.matched(conn.getName()))
                {
                    conn.setNativeType("");
                }
            }
        }
    }

    /**
     * Builds a DI design model and a runtime model for each stored procedure found in the store
     * model. The body is parsed into a classifier map, the procedure's result columns are filled
     * from it, and both contents are saved and summarized. The store model must already sit in a
     * folder chain that ends at a folder content model.
     */
    public void processOperations(MIRStoreModel sourceStoreModel, MIRMixManager manager) throws MIRException
    {
        MIRFolderContent content = sourceStoreModel.getContent();
        MIRFolderContentModel folderContentModel;
        // Climbs from the model's content through parent folders until one has a folder content
        // model; that model holds the store folder looked up later.
        do
        {
            folderContentModel = content.getFolderContentModel();
            content = content.getFolder();
        } while (folderContentModel == null);

        // Collects the store model's objects of the given element-type code through a depth
        // traversal.
        final ObjectCollector collector = new ObjectCollector(new short[]{67});
        sourceStoreModel.depthTraversal(collector);
        if (collector.getObjects().size() > 0)
        {
            BLIB.STS_PARSING_PROCEDURES.log();
        }
        
        // Procedures already inside a MIRConnectionPackage are skipped, so shadow operations added
        // by earlier iterations are not turned into DI models again.
        for (MIRStoredProcedure procedure : (Set<MIRStoredProcedure>)(Set) collector.getObjects())
        {
            //skip operations that have already been converted
            if (procedure.getNamespace() instanceof MIRConnectionPackage)
            {
                continue;
            }

            // The package comes from the namespace when there is one; otherwise it comes from the
            // associated classifier, whose name becomes the type folder. Methods of a TYPE
            // classifier are skipped, and a procedure with neither keeps an empty package name.
            String procedurePackage = "";
            String procedureType = null;
            
            if (procedure.getNamespace() != null)
            {
                procedurePackage = procedure.getNamespace().getName();
            }
            else if (procedure.getAssociatedClass() != null)
            {
                MIRClassifier procedureClassifier = procedure.getAssociatedClass();
                if (procedureClassifier.getNativeType().equals("TYPE"))
                    continue;
                procedurePackage = procedureClassifier.getNamespace().getName();
                procedureType = procedureClassifier.getName();
            }

            // The store folder is found in the directory structure by the store model's name.
            MIRFolder storeFolder = (MIRFolder)folderContentModel.getFolderContent(sourceStoreModel.getName());
            MIRFolder pkgFolder = null;
            
            // Without schema splitting, each package gets a "CATALOG SCHEMA" folder under the
            // store folder, reused when one with that name already exists.
            if (!isSchemaBased())
            {
                pkgFolder = (MIRFolder)storeFolder.getFolderContent(procedurePackage);
                if (pkgFolder == null)
                {
                    pkgFolder = new MIRFolder();
                    pkgFolder.setName(procedurePackage);
                    pkgFolder.setNativeType("CATALOG SCHEMA");
                    storeFolder.addFolderContent(pkgFolder);
                }
            }           
            else
                pkgFolder = storeFolder;

            MIRFolder folder = pkgFolder;

            // Procedures from a classifier get one more "PACKAGE" folder, created once per type
            // name.
            if (procedureType != null)
            {
                folder = (MIRFolder)folder.getFolderContent(procedureType);
                if (folder == null)
                {
                    folder = new MIRFolder();
                    folder.setName(procedureType);
                    folder.setNativeType("PACKAGE");
                    pkgFolder.addFolderContent(folder);
                }
            }

            // prepare a DI model
            MIRDiDesignContent operationContent = new MIRDiDesignContent();
            operationContent.setName(procedure.getName());
            operationContent.setNativeType("PROCEDURE");
            operationContent.setLastModificationTime(sourceStoreModel.getContent().getLastModificationTime());
            operationContent.setExecutable(true);

            MIRDiModel diModel = new MIRDiModel();
            // With package SALES, type PKG_ORD and procedure CALC the model is
            // "SALES.PKG_ORD.CALC"; with only SALES it is "SALES.CALC"; with no package it is
            // "CALC".
            String diModelPrefix = procedureType != null? procedurePackage + '.' + procedureType + '.' : !procedurePackage.isEmpty()? procedurePackage + '.' : "";
            diModel.setName(diModelPrefix + procedure.getName());
            diModel.addMetadataOrigin(generateMetadataOrigin());
            diModel.getMetadataOrigin().setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__OPERATION);
            diModel.setSystemType(sourceStoreModel.getSystemType());
            diModel.setSystemTypeOld(sourceStoreModel.getSystemTypeOld());

            // add a placeholder linked to imported STORE model
            MIRStoreConnection sourceStoreConnection = new MIRStoreConnection();
            // Named after the store model, so createConnections can match this connection to the
            // store model's own store content.
            sourceStoreConnection.setName(sourceStoreModel.getName());
            sourceStoreConnection.setStoreType((byte) 0);
            sourceStoreConnection.setSystemType(sourceStoreModel.getSystemType());
            diModel.addStoreConnection(sourceStoreConnection);
            // Registered as both source and destination; cleanup(diModel) later drops whichever
            // side no classifier uses.
            diModel.addSourceStoreConnection(sourceStoreConnection);
            diModel.addDestinationStoreConnection(sourceStoreConnection);

            // The parser gets this package as the namespace for what it finds in the body.
            MIRConnectionPackage procedurePackageConnection = new MIRConnectionPackage();
            procedurePackageConnection.setName(procedurePackage);
            sourceStoreConnection.addConnectionPackage(procedurePackageConnection);

            // add a shadow operation (for the sake of DI model structure's integrity)
            MIRStoredProcedure shadowOperation = new MIRStoredProcedure();
            shadowOperation.setName(procedure.getName());
            procedurePackageConnection.addNamespaceElement(shadowOperation); //add shadow operation

            // add a shadow dataset (again, for the sake of DI model's structure)
            MIRDataSet dataSet = new MIRDataSet();
            dataSet.setName(procedure.getName());
            shadowOperation.addResultDataSet(dataSet);
            MIRDataSet parameterDataSet = new MIRDataSet();
            parameterDataSet.setName(procedure.getName() + "_params");
            shadowOperation.addParametersDataSet(parameterDataSet);
            
            MIRClassifierMap operationClassifierMap = new MIRClassifierMap();
            // The procedure's SQL body becomes the mapping's operation text, which
            // diOperationParser.parse reads.
            operationClassifierMap.setOperation(procedure.getSemantics());
            diModel.addClassifierMap(operationClassifierMap);

            // connect the result dataset with the mapping
            operationClassifierMap.addDestinationClassifier(dataSet);

            // add user defined property, containing procedure's body 
            MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(diModel, diModel.getElementType(), "Script", (byte) 0, "", "", "SQL_VARCHAR", true),
                    procedure.getSemantics(), diModel);

            // The parameters dataset is handed to the parser along with the expression database
            // type from the DI model's system type.
            DiOperationParser diOperationParser = new DiOperationParser(diModel, procedurePackageConnection, MIRLogger.getLogger(), 
                    0, MIRExpressionAnalyzer.getExpressionDatabaseType(diModel.getSystemType()), 
                    parameterDataSet);

            diOperationParser.parse(operationClassifierMap);

            // get list of attributes
            MIRDataSet procedureDataset = procedure.getResultDataSet();
            // A procedure with no result dataset gets one named after it. Columns are copied from
            // the shadow dataset only while the result dataset is empty, and each copy gets the
            // store model's undefined base type.
            if (procedureDataset == null)
            {
                procedureDataset = new MIRDataSet();
                procedureDataset.setName(procedure.getName());
                procedure.addResultDataSet(procedureDataset);
            }

            if (procedureDataset.getFeatureCount() == 0)
            {
                for (MIRFeature feature : dataSet.getFeatureByPosition())
                {
                    if (feature instanceof MIRDataAttribute)
                    {
                        MIRDataAttribute attribute = new MIRDataAttribute((MIRDataAttribute)feature);
                        attribute.addType(MIRTypeLib.getUndefinedBaseType(sourceStoreModel));
                        procedureDataset.addFeature(attribute);                    
                    }
                }
            }
            
            // Cleanup
            cleanup(diModel);

            // Add a generic DI model to the design content
            operationContent.addModel(diModel);

            //Add an operation to the folder
            folder.addFolderContentUniqueName(operationContent);
            
            // Taken from the store model's content folder, so the store content must sit directly
            // in a folder of the directory structure.
            MIRDirectoryStructureModel dsm = (MIRDirectoryStructureModel)sourceStoreModel.getContent().getFolder().getFolderContentModel();
            
            // Create MIRConnection objects for all MIRStoreConnection objects in the instance         
            createConnections(dsm, diModel);
            
            // Build summaries
            MIRConnectionSummarizer.summarizeConnections(diModel);

            // Finally, save the model into the temporary storage 
            manager.saveModel(operationContent);

            // create a "runtime" content and save the runtime model
            MIRDiRuntimeContent runtimeContent = new MIRDiRuntimeContent();
            runtimeContent.setName(operationContent.getName());
            runtimeContent.setNativeType(operationContent.getNativeType());
            runtimeContent.setLastModificationTime(operationContent.getLastModificationTime());
            operationContent.addDiRuntimeContent(runtimeContent);
            operationContent.addExecutedDiRuntimeContent(runtimeContent);
            // Must follow addDiRuntimeContent, because setOperationId walks the folders above the
            // design content.
            setOperationId(runtimeContent, procedure);
            
            // The runtime model starts as a copy of the saved design model file, then is loaded
            // and given ETL summary links.
            manager.copyModel(runtimeContent, manager.getFile(operationContent));

            // load model 
            MIRModel runtimeModel = manager.loadModel(runtimeContent);

            // build ETL summary links
            EtlSummarizer etlSummarizer = new EtlSummarizer(new MIRMixCache(manager), true);
            // Summary links, connections and connection summaries are built on the loaded runtime
            // model before it is saved.
            etlSummarizer.buildSummaryLinks((MIRDiModel)runtimeModel);
            createConnections(dsm, runtimeModel);
            MIRConnectionSummarizer.summarizeConnections(runtimeModel);
            
            manager.saveModel(runtimeContent);

            // free some memory
            diModel.delete();
            // Both in-memory models are freed after saving, since the manager holds the saved
            // copies.
            runtimeModel.delete();
        }
    }

    /**
     * Deletes classifier maps that have neither source nor control classifiers; they are collected
     * first, then deleted. Then each store connection's classifiers are checked. With no
     * destination use, the destination link is removed; otherwise, with no source use, the source
     * link is removed. If neither is used, only the destination link goes.
     */
    private void cleanup(MIRDiModel sourceModel)
    {
        List<MIRObject> objects = new ArrayList<MIRObject>();

        for (MIRTransformation transformation : sourceModel.getTransformations())
        {
            for (MIRClassifierMap classifierMap : transformation.getClassifierMaps())
            {
                if ( classifierMap.getSourceClassifierCount() == 0 && classifierMap.getControlClassifierCount() == 0)
                {
                    objects.add(classifierMap);
                }
            }
        }

        for (MIRObject object : objects)
        {
            object.delete();
        }

        for (MIRStoreConnection connection : sourceModel.getStoreConnections())
        {
            boolean hasSource = false;
            boolean hasDestination = false;

            for (MIRConnectionPackage connectionPackage : connection.getConnectionPackages())
            {
                // Classifiers listed as namespace elements are added to the package's own
                // classifier list, so both kinds set the source and destination flags.
                Collection<MIRClassifier> classifiers = new LinkedList<MIRClassifier>(connectionPackage.getClassifiers());

                for (MIRNamespaceElement element : connectionPackage.getNamespaceElements())
                {
                    if (element instanceof MIRClassifier)
                    {
                        classifiers.add((MIRClassifier)element);
                    }
                }

                for (MIRClassifier classifier : classifiers)
                {
                   if (classifier.getSourceOfClassifierMapCount() > 0)
                   {
                       hasSource = true;
                   }
                   if (classifier.getDestinationOfClassifierMapCount() > 0)
                   {
                       hasDestination = true;
                   }
                }
            }

            if (!hasDestination)
            {
                connection.removeDestinationOfMappingModel();
            }
            else if (!hasSource)
            {
                connection.removeSourceOfMappingModel();
            }
        }
    }

    /**
     * Builds an id from the folder path, the procedure name and a hash, and sets it on the runtime
     * content and as the procedure's "Operation Id" property. The hash is the procedure's native
     * id, or, when that is empty and the body is not, the MD5 of the body joined with each
     * argument's name and type. If no hash can be made, nothing is set.
     */
    private void setOperationId(MIRDiRuntimeContent runtimeContent, MIRStoredProcedure procedure)
    {
        String hash = procedure.getNativeId();
        if (hash.isEmpty() && !procedure.getSemantics().isEmpty())
        {
            String argInfo = procedure.getArguments().stream()
                    .map(e -> e.getName() + e.getType())
                    .collect(Collectors.joining());
            hash = StringDigest.getMd5().update(procedure.getSemantics() + argInfo).toString();
        }
        if (hash.isEmpty())
        {
            return;
        }
        // Folder names are gathered from the nearest parent outward: design content in PKG inside
        // SALES gives "PKG/SALES/CALC/<hash>".
        List<String> folders = new LinkedList<>();
        MIRFolderContent fc = runtimeContent.getDiDesignContent();
        while (fc.getFolder() != null)
        {
            fc = fc.getFolder();
            folders.add(fc.getName());
        }
        String prefix = "";
        if (!folders.isEmpty())
        {
            prefix = StringUtil.join(folders, "/") + "/";
        }
        prefix += procedure.getName();
        runtimeContent.setNativeId(prefix + "/" + hash);
        MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(procedure.getRootModel(), procedure.getElementType(), "Operation Id", (byte) 0, "ALL", "", "SQL_VARCHAR", true),
                runtimeContent.getNativeId(), procedure); 
    }

    /**
     * Creates a client MIRConnection on the model's content for each store connection that has
     * none by that name. Usage is 2 for store type 2 or for connections that are both source and
     * destination, 1 for destination only, otherwise 0. The supplier is a store content with the
     * same name: first inside a folder with that name, then among connection store contents, else
     * a new one with its own store model.
     */
    private void createConnections(MIRDirectoryStructureModel dsm, MIRModel model) throws MIRException
    {
        MIRContent content = model.getContent();
        for (MIRStoreConnection sconn : model.getStoreConnections())
        {                   
            String connectionName = sconn.getName();
            MIRConnection conn = content.getClientOfConnection(connectionName);
            
            if (conn == null)
            {
                MIRConnection clientOfConnection = new MIRConnection();
                clientOfConnection.setName(connectionName);
                int connectionUsage = 0;
                if (sconn.getStoreType() == 2)
                    connectionUsage = 2;
                else if (sconn.getSourceOfMappingModel() != null && sconn.getDestinationOfMappingModel() != null)
                    connectionUsage = 2;
                else if (sconn.getDestinationOfMappingModel() != null)
                    connectionUsage = 1; 
                clientOfConnection.setMatchingRule((short) 1);
                clientOfConnection.setUsage((byte)connectionUsage);
                content.addClientOfConnection(clientOfConnection);
                
                // A folder named after the connection is searched for a store content of the same
                // name, the layout built by runMultiModelImport.
                MIRFolderContent fc = dsm.getFolderContent(connectionName);
                if (fc instanceof MIRFolder)
                {
                    fc = ((MIRFolder)fc).getFolderContent(connectionName);                        
                }
                if (fc == null)
                    fc = dsm.getConnectionStoreContent(connectionName);
                // A new supplier content is registered as a connection store content. It is marked
                // external unless the connection is local, and it holds a store model with the
                // connection's system and store types.
                if (fc == null)
                {
                    MIRStoreContent sc = new MIRStoreContent();
                    sc.setLastModificationTime(MIRDate.getCurrentDate());
                    sc.setName(connectionName);
                    if (!"LOCAL_CONNECTION".equals(sconn.getNativeType()))
                        sc.setNativeType(EXTERNAL_CONNECTION_CONTENT);
                    
                    dsm.addConnectionStoreContent(sc);
                    fc = sc;
    
                    MIRStoreModel sourceStoreModel = new MIRStoreModel();
                    MIRMetadataOrigin org = generateMetadataOrigin();
                    org.setEncoding("UTF-8");
                    sourceStoreModel.addMetadataOrigin(org);
                    org.setProfileId(ProfileIds.META_INTEGRATION_ETL_SUMMARY__DATA_STORE);
                    sourceStoreModel.setName(connectionName);
                    sourceStoreModel.setSystemType(sconn.getSystemType());
                    sourceStoreModel.setStoreType(sconn.getStoreType());                                
                    sc.addModel(sourceStoreModel);                                                                        
                }
                ((MIRStoreContent)fc).addSupplierOfConnection(clientOfConnection);
               
            }
        }
    }

    /**
     * Bridge option values read once per run. The default schema, schema and table values are
     * trimmed, so whitespace-only filters count as empty in the isEmpty checks.
     */
    static private class Options
    {
        final String file;
        final String defaultSchema;
        final String misc;
        final String schemas;
        final String tables;
        
        Options(BridgeOptions bridgeOptions) throws MIRException
        {
            file = bridgeOptions.getValue(MBI_DDLSC.BP_DDL_FILE);
            misc = bridgeOptions.getValue(MBI_DDLSC.BP_MISCELLANEOUS);
            defaultSchema = bridgeOptions.getValue(MBI_DDLSC.BP_DEFAULT_SCHEMA).trim();
            schemas = bridgeOptions.getValue(MBI_DDLSC.BP_SCHEMAS, false).trim();
            tables = bridgeOptions.getValue(MBI_DDLSC.BP_TABLES, false).trim();
        }
    }

    @Override
    public boolean test(BridgeOptions modelTestOptions) throws MIRException
    {
        return false;
    }

    @Override
    public boolean isMultiModel()
    {
        return multiModel;
    }

    @Override
    public boolean isClearCache()
    {
        return clearCache;
    }
    
    /**
     * Treats hidden files and any name starting with a dot as system files.
     */
    private boolean isSystemFile(File file)
    {
        return file.isHidden() || file.getName().startsWith(".");
    }

    /**
     * Checks that the file exists, is a regular file, is not a system file and can be read, each
     * failure with its own error. Then it parses into one store model and post-processes views and
     * operations in place. Nothing is saved; the caller gets the model.
     */
    public MIRStoreModel runSingleModelImport(BridgeOptions bridgeOptions) throws MIRException
    {
        options = new Options(bridgeOptions);
        processOptions(bridgeOptions);
        
        if (!options.schemas.isEmpty())
            schemasMatcher = new DdlFilterMatcher(new SqlFilterParser(options.schemas), getDbType());
        
        if (!options.tables.isEmpty())
            tablesMatcher = new DdlFilterMatcher(new SqlFilterParser(options.tables), getDbType());

        processMiscellaneous();
        File file = new File(options.file);

        if (!file.exists())
        {
            throw new MIRException(MBI_DDLSC.ERR_MISSING_REQUIRED_FILE.getMessage(file.getAbsolutePath()));
        }

        if (!file.isFile())
        {
            throw new MIRException(MBI_DDLSC.ERR_FILE_IS_DIR.getMessage(file.getAbsolutePath()));
        }

        if (isSystemFile(file))
        {
            throw new MIRException(MBI_DDLSC.ERR_FILE_IS_SYSTEM.getMessage(file.getAbsolutePath()));
        }

        if (!file.canRead())
        {
            throw new MIRException(MBI_DDLSC.ERR_FAILED_LOAD_FILE.getMessage(file.getAbsolutePath()));
        }

        MBI_DDLSC.STS_LOADING_METADATA_START.log(file.getAbsolutePath());
        
        MIRStoreModel sourceStoreModel = new MIRStoreModel(); 
        sourceStoreModel.setName(file.getName());
        sourceStoreModel.setStoreType((byte) 0);
        setSystemType(sourceStoreModel);
        MIRMetadataOrigin org = generateMetadataOrigin();
        org.setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__DATABASE);
        sourceStoreModel.addMetadataOrigin(org);  

        File file2parse = null;
        if (!misc_shellParameters.isEmpty())
        {
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            String bareFileName = fileName;
            String extension = "";
            if (index > 0)
            {
                extension = fileName.substring(index + 1);
                bareFileName = fileName.substring(0, index);
            }
            
            file2parse = MIRBridgeLib.makeTempFile(bareFileName, extension);
            byte[] script = ScriptTextReader.readScriptText(file.getAbsolutePath());
            try 
            {
                String processedScript = processShellParameters(new String(script, misc_charset));
                
                // written in the same charset the parser reads it with
                BufferedWriter wrt = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file2parse), misc_charset));
                wrt.write(processedScript);
                wrt.close();
                
                // The parser reads the substituted temporary copy; it is deleted right after
                // parsing.
                file = file2parse;
                
            } catch (IOException e)
            {
                throw new MIRException(e.getMessage(), e);
            }
        }
        
        DdlParserObserver ddlParserObserver = new DdlParserObserverSingleModel(sourceStoreModel, 
                options.defaultSchema, schemasMatcher, tablesMatcher, misc_path);
        
        try (Reader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), misc_charset)))
        {
            parse(ddlParserObserver, in, getDbType());
        } catch (IOException e)
        {
            throw new MIRException(e.getMessage(), e);
        }
        
        if(file2parse != null)
        {
            try
            {
                Files.delete(file2parse.toPath());
            } catch (IOException e)
            {
                throw new MIRException(e.getMessage(), e);
            }
        }

        final int dbType = MIRExpressionAnalyzer.getExpressionDatabaseType(sourceStoreModel.getSystemType());                                   
        final String defaultSchema = ddlParserObserver.getSchemaName(options.defaultSchema);
        final SQLViewParser.SqlViewPostprocessor  viewPostprocessor = new SQLViewParser.SqlViewPostprocessor() {
            @Override
            public void postporcess(MIRSQLViewEntity sqlEntity) {
                ddlParserObserver.postprocessCreateTableAs(sqlEntity);
            }
        };
        SQLViewParser.SQLViewParserParams params = new SQLViewParser.SQLViewParserParams() {
            @Override
            public boolean supportDoubleQuoteStrings(MIRSQLViewEntity sqlEntity) {
                return false;
            }

            @Override
            public boolean applyDataTypes(MIRSQLViewEntity sqlEntity) {
                return true;
            }

            @Override
            public String getDefaultSchema(MIRSQLViewEntity sqlEntity) {
                return defaultSchema;
            }

            @Override
            public boolean createSrc(MIRSQLViewEntity sqlEntity) {
                return true;
            }

            @Override
            public boolean createDst(MIRSQLViewEntity sqlEntity) {
                return true;
            }
            
            @Override
            public SQLViewParser.SqlViewPostprocessor getSqlViewPostprocessor() { return viewPostprocessor; }
        };
        
        SQLViewParser.processSqlViewAssociations(MIRLogger.getLogger(), sourceStoreModel, 0, 
                dbType, params);
        
        // Unlike the purview branch, whose parameters override nothing, these give the resolved
        // default schema and turn off double-quoted strings for operations.
        OperationParser.OperationParserParams operationParserParams = new OperationParser.OperationParserParams() {
            @Override
            public String getDefaultSchema(MIROperation operation) {
                return defaultSchema;
            }

            @Override
            public boolean supportDoubleQuoteStrings(MIROperation operation) {
                return false;
            }
        };
        OperationParser.processOperations(MIRLogger.getLogger(), sourceStoreModel, 0, 
                dbType, operationParserParams);
        
        MIRTypeLib.factorizeTypes(sourceStoreModel, false, false);
        ddlParserObserver.postprocess();
        cleanup(sourceStoreModel);
        setDefaultModelProperties(sourceStoreModel);
        
        return sourceStoreModel;
    }

    /**
     * Hook for subclasses to read extra options; it runs right after Options is built and before
     * the filters and miscellaneous settings.
     */
    protected void processOptions(BridgeOptions bridgeOptions) throws MIRException
    {
    }

    protected abstract void setSystemType(MIRStoreModel sourceStoreModel);

    protected abstract DdlParser.DatabaseType getDbType();
    
    /**
     * Uses a new DdlParser on each call; callers ignore the boolean result.
     */
    private boolean parse(DdlParserObserver observer, Reader in, DdlParser.DatabaseType dbType) throws IOException
    {
        return new DdlParser().parse(dbType, in, observer);
    }

    /**
     * Does nothing when the miscellaneous string is null or empty, so the defaults stay. Otherwise
     * it sets up the connection manager with the raw string and reads -model.split, -e, -s, -p,
     * the three -default options and -purview. An unsupported -e charset only logs a warning, and
     * UTF-8 or the earlier charset stays.
     */
    private void processMiscellaneous() throws MIRException
    {
        if (options.misc != null && !options.misc.isEmpty()) 
        {
            MiscParams params = MiscParams.parse(options.misc);

            MIRConnectionManager.init(options.misc);

            multiModel = params.contains("-model.split");

            String value = params.getValue("-e");
            if (value != null)
            {
                if (Charset.isSupported(value))
                {
                    this.misc_charset = value;
                }
                else 
                {
                    MBI_DDLSC.WRN_UNSUPPORTED_ENCODING.log(value);
                }
            }
            
            value = params.getValue("-s");
            if (value != null)
            {              
                // The -s file is read line by line as name:value. "${DB}:SALES" maps DB to SALES,
                // and "A:b:c" maps A to "b:c", because the value is everything after the first
                // separator.
                try (BufferedReader br = new BufferedReader(new FileReader(value))) 
                {
                    String line;
                    while ((line = br.readLine()) != null) 
                    {
                        // Splits on colons that no backslash comes before, so "a\:b:c" gives
                        // "a\:b" and "c".
                        String[] shellPair = line.split("(?<!\\\\):");
                        // lines without a separator after the parameter name are skipped
                        String shellParameter = shellPair != null && shellPair.length > 0 && shellPair[0].length() < line.length()? shellPair[0] : null;
                        value = shellParameter != null? line.substring(shellParameter.length() + 1, line.length()).trim() : null;
                        if (shellParameter != null && value != null)
                        {
                            // Escaped colons in the name are restored, so "a\:b" becomes the key
                            // "a:b".
                            shellParameter = shellParameter.replaceAll("\\\\:", ":");
                            misc_shellParameters.put(getShellParameter(shellParameter.trim()), value);
                        }
                    }
                }
                catch (IOException e)
                {
                    throw new MIRException(e.getMessage(), e);
                }
            }
            
            // These are read on every non-empty miscellaneous string; missing options set the
            // fields to whatever getValue returns for them.
            this.misc_path = params.getValue("-p");   
            this.misc_default_dbtype = params.getValue("-default.databasetype");            
            this.misc_default_db = params.getValue("-default.database");
            this.misc_default_server = params.getValue("-default.server");
            
            this.misc_purview = params.contains("-purview");
        }
    }

    /**
     * Adds Server, Database and DatabaseType properties to the store model from the -default
     * options.
     */
    private void setDefaultModelProperties(MIRStoreModel sourceStoreModel)
    {
        setDefaultModelProperty(sourceStoreModel,"Server", misc_default_server);
        setDefaultModelProperty(sourceStoreModel,"Database", misc_default_db);
        setDefaultModelProperty(sourceStoreModel,"DatabaseType", misc_default_dbtype);
    }

    /**
     * A null or empty value adds no property, so a missing option leaves the model without it.
     */
    private void setDefaultModelProperty(MIRStoreModel sourceStoreModel, String pname, String pvalue)
    { 
        if (pvalue != null && !pvalue.isEmpty())
        {
            MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(sourceStoreModel, sourceStoreModel.getElementType(), pname, 
                    (byte) 0, "Connection", "", "SQL_VARCHAR", true, ""), pvalue, sourceStoreModel);
        }
    }

    /**
     * "${DB}" gives "DB" and "$DB" gives "DB"; "${DB" has no closing brace and falls to the $
     * rule, giving "{DB"; anything else is returned as is.
     */
    private String getShellParameter(String shellParameter)
    {
        if (shellParameter.startsWith("${") && shellParameter.endsWith("}"))
        {
            return shellParameter.substring(2, shellParameter.length() - 1);
        }
        
        if (shellParameter.startsWith("$"))
        {
            return shellParameter.substring(1, shellParameter.length());
        }
        
        return shellParameter;
    }
  
    /**
     * Registers %name%, ${name} and $name as parameter patterns, plus a double-quote pair with
     * backslash escape, then lets ShellParameters replace names using misc_shellParameters. Every
     * substitution made is logged.
     */
    protected String processShellParameters(String ddlScript) throws MIRException
    {
        LiteralMatcher matcher = new LiteralMatcher(ddlScript);
        matcher.addPatternPair("%", "%");
        matcher.addPatternPair("${", "}");
        matcher.addPatternPair("$", null);
        matcher.addEscapePair('"', '"', '\\');
        
        ShellParameters shellParameters = new ShellParameters(ddlScript, matcher, misc_shellParameters);
        String str = shellParameters.processShellParameters();
        
        MBI_DDLSC.DBG_SUBSTITUTIONS.log(print(shellParameters.getSubstitutions(), "=", ";"));
        return str;
    }

    /**
     * Each entry ends with the record delimiter: {DB=SALES, ENV=PROD} with "=" and ";" gives
     * "DB=SALES;ENV=PROD;", in the map's iteration order.
     */
    protected String print(Map<String, String> substitutions, String pairDelimiter, String recordDelimiter)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> en : substitutions.entrySet())
        {
            sb.append(en.getKey() + pairDelimiter + en.getValue() + recordDelimiter);
        }
        return sb.toString();
    }

    /**
     * Runs three passes in order: empty data packages, then empty connection packages, then store
     * connections left with no packages and no namespaces. The order matters: a connection whose
     * packages were all empty is only removed because the second pass deleted them first. Each
     * pass collects before deleting, so the model's lists are not changed while they are iterated.
     */
    private void cleanup(MIRStoreModel sourceStoreModel)
    {
        List<MIRObject> objects = new ArrayList<MIRObject>();

        for (MIRDataPackage dpkg : sourceStoreModel.getDataPackages())
        {
            if (dpkg.getNamespaceElementCount() == 0 && dpkg.getImportedNamespaceElementCount() == 0)
            { 
                objects.add(dpkg);
            }
        }

        for (MIRObject object : objects)
        {
            object.delete();
        }
        
        objects.clear();

        for (MIRStoreConnection scon : sourceStoreModel.getStoreConnections())
        {
            for (MIRConnectionPackage cpkg : scon.getConnectionPackages())
            {
                if (cpkg.getNamespaceElementCount() == 0 && cpkg.getImportedNamespaceElementCount() == 0)
                { 
                    objects.add(cpkg);
                }
            }
        }

        for (MIRObject object : objects)
        {
            object.delete();
        }
        
        objects.clear();

        for (MIRStoreConnection scon : sourceStoreModel.getStoreConnections())
        {
            if (scon.getConnectionPackageCount() == 0 && scon.getConnectionNamespaceCount() == 0)
            { 
                objects.add(scon);
            }
        }
        
        for (MIRObject object : objects)
        {
            object.delete();
        }
    }
}
