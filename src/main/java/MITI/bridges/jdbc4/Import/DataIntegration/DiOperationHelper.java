/*
 * Builds a data-integration (d&i) design model and a runtime model for each stored procedure found
 * in a stored-procedures store model, and files them under schema and package folders of the
 * enclosing directory structure model. processOperations drives everything: for each procedure it
 * either restores the design model from the model cache or builds a new one, parsing the body with
 * the SQL parser or the optional alternate parser. It then prunes unused maps and connection
 * roles, records external connection usage through processConnections, caches the design model and
 * derives the runtime copy, whose native ID comes from setOperationId. The alternate parser must
 * be set before processOperations runs, and empty package folders are removed once every procedure
 * is done.
 */
package MITI.bridges.jdbc4.Import.DataIntegration;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRConnectionSummarizer;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.bridgelib.parsers.DiOperationParser;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.javabridge.JavaBridge;
import MITI.bridges.jdbc4.Import.cache.ModelCacheManager;
import MITI.bridges.jdbc4.Import.database.SchemaChecksumData;
import MITI.bridges.jdbc4.Import.database.mir.ModelProcessor;
import MITI.bridges.profiles.ProfileIds;
import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.expression.analyzer.MIRExpressionAnalyzerHelper;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRArgument;
import MITI.sdk.MIRBaseTypeList;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiDesignContent;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRDiRuntimeContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRFolderContentModel;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.MIRTransformation;
import MITI.sdk.MIRTransformationDataSet;
import MITI.sdk.MIRType;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.mix.MIRMixManager;
import MITI.sdk.util.ObjectCollector;
import MITI.summary.EtlSummarizer;
import MITI.util.StringDigest;
import MITI.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.stream.Collectors;

/**
 * Parses stored procedures data and creates d&i data model
 */
public class DiOperationHelper {
    /**
     * The name to give to the property type with programming language of the procedure
     */
    public static final String PROPERTY_TYPE__LANGUAGE = "Language";
    /**
     * Callback used for procedures whose language is neither empty nor "SQL". By the time it is
     * called the parameters data set already holds one attribute per procedure argument, and the
     * body passed in is the raw Script property value, which may be empty.
     */
    public interface NonSqlAlternateParser {
        public void parseOperation(final MIRDiModel diModel, final MIRConnectionPackage operationPackage, final MIRClassifier paramsDataSet, final String operationBody, final String language) throws MIRException;
    }

    /**
     * Supplies the metadata origin for each new d&i model and for each placeholder external store
     * model created in createConnections.
     */
    private final JavaBridge bridge;
    /**
     * When true, procedures are filed under a "CATALOG SCHEMA" folder inside the store's folder;
     * when false they go straight into the store's folder. The flag is also handed to the SQL
     * parser.
     */
    private final boolean isCatalogSupported;

    /**
     * Stays null unless setAlternateParser is called. While null, procedures in a non-SQL language
     * get no parse at all, and a non-empty Script property replaces the procedure semantics.
     */
    private NonSqlAlternateParser alternateParser = null;

    /**
     * The constructor
     * @param bridge - Java Bridge
     * @param isCatalogSupported - flag, signalling if the data model supports catalogs or database schemas
     */
    public DiOperationHelper(final JavaBridge bridge, final boolean isCatalogSupported) {
        this.bridge = bridge;
        this.isCatalogSupported = isCatalogSupported;
    }

    /**
     * Only affects procedures processed after this call, because processOperations reads the field
     * for each procedure it builds.
     */
    public void setAlternateParser(final NonSqlAlternateParser alternateParser) {
        this.alternateParser = alternateParser;
    }

    /**
     * Processing operations of the specified stored procedures model
     * @param mixManager - mix manager used to load and save models
     * @param mbCache - bridge cache
     * @param storedProcs - stored procedures data model
     * @param connectionUsages - flags of external connection used by the data model
     * @param externalConnections - all external connections
     * @param nameExtension - extension to operation model name
     * @param checksumData object
     * @throws MIRException
     */
    public void processOperations(final MIRMixManager mixManager, final MIMBCache mbCache, final MIRStoreModel storedProcs, final Map<MIRContent, Map<String, short[]>> connectionUsages, final Set<String> externalConnections, final String nameExtension, final SchemaChecksumData checksumData) throws MIRException {
        // A null set is treated as empty, so every store connection of a model then counts as an
        // "other" connection in processConnections.
        final Set<String> connNames = externalConnections != null ? externalConnections : Collections.emptySet();
        // detect the directory structure model
        MIRFolderContent storedProcContent = storedProcs.getContent();
        // Climbs from the store model's content through its parent folders and keeps the first
        // folder content model it meets. The loop ends only when some ancestor has one.
        MIRFolderContentModel dirModel = null;
        do {
            dirModel = storedProcContent.getFolderContentModel();
            storedProcContent = storedProcContent.getFolder();
        } while (dirModel == null);

        // Depth traversal gathers every object matching the collector's type filter. The resulting
        // set is the list of procedures handled in the loop below.
        final ObjectCollector procedureCollector = new ObjectCollector(new short[] { 67 });
        storedProcs.depthTraversal(procedureCollector);
        Set parserObjects = null;
        // Parser objects are gathered only when procedures exist; otherwise parserObjects stays
        // null, and it is never used in that case.
        if ( procedureCollector.getObjects().size() > 0 ) {
            BLIB.STS_PARSING_PROCEDURES.log();
            // we have operations, let's collect parser objects for later parsing
            final ObjectCollector parserObjectCollector = new ObjectCollector(new short[] { 13 });
            storedProcs.depthTraversal(parserObjectCollector);
            parserObjects = parserObjectCollector.getObjects();
        }
        for (final MIRStoredProcedure op : (Set<MIRStoredProcedure>) (Set) procedureCollector.getObjects()) {
            // skip procedures of connection packages
            if (op.getNamespace() instanceof MIRConnectionPackage) {
                continue;
            }
            // Standalone procedures use their namespace name as schema. Package procedures use the
            // associated class's namespace as schema and the class name as package. When a
            // procedure has neither, the schema is "" and there is no package.
            String schemaName = "";
            String packageName = null;
            if ( op.getNamespace() != null ) {
                schemaName = op.getNamespace().getName();
            } else if ( op.getAssociatedClass() != null ) {
                // package procedure
                final MIRClassifier parentClass = op.getAssociatedClass();
                schemaName = parentClass.getNamespace().getName();
                packageName = parentClass.getName();
            }

            // determine or create a hierarchy folder (schema folder) for processed stored procedure
            final MIRFolder currFolder = (MIRFolder)dirModel.getFolderContent(storedProcs.getName());
            MIRFolder schFolder = null;
            if ( isCatalogSupported ) {
                // An existing schema folder is reused, so all procedures of one schema end up
                // sharing a single folder.
                schFolder = (MIRFolder)currFolder.getFolderContent(schemaName);
                if ( schFolder == null ) {
                    // we've got a new schema
                    schFolder = new MIRFolder();
                    schFolder.setName(schemaName);
                    schFolder.setNativeType("CATALOG SCHEMA");
                    currFolder.addFolderContent(schFolder);
                }
            } else {
                schFolder = currFolder;
            }
            // For package procedures the package folder is nested in the schema folder (created on
            // first use), and it becomes the target folder for the rest of the iteration.
            if ( packageName != null ) {
                // process the package - create the folder for it
                MIRFolder pkgFolder = (MIRFolder)schFolder.getFolderContent(packageName);
                if ( pkgFolder == null ) {
                    // we've got a new package
                    pkgFolder = new MIRFolder();
                    pkgFolder.setName(packageName);
                    pkgFolder.setNativeType("PACKAGE");
                    schFolder.addFolderContent(pkgFolder);
                }
                schFolder = pkgFolder;
            }

            // make the model of procedure semantics
            MIRDiDesignContent diModelContent = new MIRDiDesignContent();
            diModelContent.setName(op.getName());
            diModelContent.setNativeType("PROCEDURE");
            // The design content takes the store content's modification time, and the runtime
            // content later copies the same value.
            diModelContent.setLastModificationTime(storedProcs.getContent().getLastModificationTime());
            diModelContent.setExecutable(true);
            // The cache key is the extension followed by the procedure name, for example "db1_"
            // plus "CALC" gives "db1_CALC". Neither the schema nor the package is part of the key.
            String modelName = nameExtension + diModelContent.getName();
            // The cache manager is closed after each procedure. Any exception in this block,
            // including one from parsing, lands in the catch below and only drops this procedure.
            try (final ModelCacheManager mcacheMgr = new ModelCacheManager(mixManager, mbCache, "di", modelName)) {
                // When the cache manager reports the model as cached for the checksum data's
                // modification date, the model is restored instead of parsed again.
                if (mcacheMgr.isObjectInCache(checksumData.getLastModificationDate())) {
                    BLIB.DBG_DEBUG.log("Restore operation model " + diModelContent.getPath(false));
                    // add the model content to folder and assign the model name
                    schFolder.addFolderContentUniqueName(diModelContent);
                    mcacheMgr.restoreFromCache(diModelContent);
                    MIRDiModel diModel = (MIRDiModel)mixManager.loadModel(diModelContent);
                } else {
                    // Build path: the model name joins the non-empty schema, the non-empty package
                    // and the procedure name with dots. For example "HR", "PAY" and "CALC" give
                    // "HR.PAY.CALC", and a procedure with an empty schema and no package gives
                    // just "CALC".
                    MIRDiModel diModel = new MIRDiModel();
                    final List<String> namePlus = new LinkedList<>();
                    if (schemaName != null && !schemaName.isEmpty()) {
                        namePlus.add(schemaName);
                    }
                    if (packageName != null && !packageName.isEmpty()) {
                        namePlus.add(packageName);
                    }
                    namePlus.add(op.getName());
                    diModel.setName(StringUtil.join(namePlus, "."));
                    diModel.addMetadataOrigin(bridge.generateMetadataOrigin());
                    diModel.getMetadataOrigin().setProfileId(ProfileIds.RDBMS_RELATIONAL_DATABASE__OPERATION);
                    diModel.setSystemType(storedProcs.getSystemType());
                    diModel.setSystemTypeOld(storedProcs.getSystemTypeOld());

                    // create the connection set for the model
                    MIRStoreConnection conn = new MIRStoreConnection();
                    conn.setName(storedProcs.getName().toUpperCase());
                    conn.setStoreType((byte) 0);
                    conn.setSystemType(storedProcs.getSystemType());
                    conn.setMatchingRule((short) 1);
                    diModel.addStoreConnection(conn);
                    diModel.addSourceStoreConnection(conn);
                    diModel.addDestinationStoreConnection(conn);

                    // create connection package
                    final MIRConnectionPackage connPkg = new MIRConnectionPackage();
                    // The connection package is named after the schema, so it is named "" when the
                    // procedure had no schema.
                    connPkg.setName(schemaName);
                    conn.addConnectionPackage(connPkg);

                    // create the operation
                    final MIRStoredProcedure operation = new MIRStoredProcedure();
                    operation.setName(op.getName());
                    if ( op.getNamespace() != null ) {
                        connPkg.addNamespaceElement(operation);
                    } else if ( op.getAssociatedClass() != null ) {
                        // package procedure - first put the procedure into a class
                        final MIRClass cls = new MIRClass();
                        cls.setCppClassType((byte) 0);
                        cls.setCppPersistent(false);
                        cls.setName(packageName);
                        cls.addOperation(operation);
                        connPkg.addNamespaceElement(cls);
                    }

                    // create result data set
                    final MIRDataSet dataSet = new MIRDataSet();
                    dataSet.setName(op.getName());
                    operation.addResultDataSet(dataSet);

                    // create parameters data set
                    final MIRDataSet paramsDataSet = new MIRDataSet();
                    paramsDataSet.setName(op.getName() + "_params");
                    operation.addParametersDataSet(paramsDataSet);

                    // create a classifier map
                    final MIRClassifierMap clsMap = new MIRClassifierMap();
                    // The map takes the procedure's semantics, or the Script property that replaces
                    // them below.
                    clsMap.setOperation(op.getSemantics());
                    diModel.addClassifierMap(clsMap);
                    clsMap.addDestinationClassifier(dataSet);

                    // Reads the Script property of the source procedure. When it is non-empty and
                    // no alternate parser is set, it overwrites both the procedure semantics and
                    // the map operation, so the SQL parser then works on the Script text.
                    String opBody = MIRUdpLib.getPropertyValueValue(MIRUdpLib.fetchPropertyType(storedProcs, (short) 67, "Script", (byte) 0, "", "", "SQL_VARCHAR", false), op);
                    if (!opBody.isEmpty() && this.alternateParser == null) {
                        op.setSemantics(opBody);
                        clsMap.setOperation(opBody);
                    }
                    // copy the script into the d&i model
                    MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(diModel, diModel.getElementType(), "Script", (byte) 0, "", "", "SQL_VARCHAR", true), op.getSemantics(), diModel);

                    // check language
                    String language = MIRUdpLib.getPropertyValueValue(MIRUdpLib.fetchPropertyType(storedProcs, (short) 67, PROPERTY_TYPE__LANGUAGE, (byte) 0, "", "", "SQL_VARCHAR", true), op);
                    // A null, empty or "SQL" language (any case) selects the built-in SQL parser.
                    // Any other language is parsed only when an alternate parser is set; otherwise
                    // the model keeps only its skeleton.
                    if (language == null || language.isEmpty() || "SQL".equalsIgnoreCase(language)) {
                        // create parser
                        final DiOperationParser parser = new DiOperationParser(diModel, connPkg, 0, MIRExpressionAnalyzer.getExpressionDatabaseType(diModel.getSystemType()), paramsDataSet, parserObjects);
                        // The SQL parser is told whether catalogs are supported, using the same
                        // flag that controls the schema folders.
                        parser.setIsCatalogSupported(this.isCatalogSupported);

                        // parse the procedure
                        parser.parse(clsMap);
                    } else if (this.alternateParser != null) {
                        // Before the alternate parser is called, each argument in position order
                        // becomes an attribute of the parameters data set. Its type is converted
                        // from the store's versioned type system to the generic one. A d&i type
                        // with the same name and element type is reused; otherwise the converted
                        // type is derived from its logical base type and added to the model.
                        for (final MIRArgument arg : op.getArgumentByPosition()) {
                            MIRDataAttribute attr = new MIRDataAttribute();
                            attr.setName(arg.getName());
                            final MIRType mirType = arg.getType();
                            final String argTypeName = mirType.getName();
                            final int argLength = mirType.getLength();
                            final int argScale = mirType.getScale();
                            final String dbType = storedProcs.getSystemType();
                            final int release_major = storedProcs.getSystemMajorVersion();
                            final int release_minor = storedProcs.getSystemMinorVersion();
                            final int release = storedProcs.getSystemReleaseVersion();
                            // The store version is built from the store model's system type and
                            // its major, minor and release numbers, which the converter uses to
                            // interpret the native type names.
                            final MIRDataStoreVersion storeVersion = new MIRDataStoreVersion(
                                    dbType, release_major, release_minor, release
                            );
                            MIRDataTypeConverter sdtConverter = new MIRDataTypeConverter(storeVersion, "MIRGENERIC");
                            MIRDerivedType argType = sdtConverter.getImportType(argTypeName, argLength, argScale, argTypeName);
                            MIRDerivedType diType = (MIRDerivedType)MIRTypeLib.getType(diModel, argType.getName(), argType.getElementType());
                            if (diType == null) {
                                // copy it into our d&i model
                                argType.addDerivedFromConcreteType(
                                        MIRTypeLib.getBaseType(diModel, MIRBaseTypeList.getLogicalName(argType.getDataType()))
                                );
                                diModel.addType(argType);
                                diType = argType;
                            }
                            attr.addType(diType);
                            paramsDataSet.addFeature(attr);
                        }
                        // The body passed here is the Script property value, not the procedure
                        // semantics, and may be empty.
                        this.alternateParser.parseOperation(diModel, connPkg, paramsDataSet, opBody, language);
                    }

                    // The source procedure's own result data set is created when it is missing, so
                    // the copy below always has a target.
                    MIRDataSet resultDataSet = op.getResultDataSet();
                    if (resultDataSet == null) {
                        resultDataSet = new MIRDataSet();
                        resultDataSet.setName(op.getName());
                        op.addResultDataSet(resultDataSet);
                    }
                    // It is filled only when it has no features yet. Each parsed data attribute is
                    // copied, marked with native type "Result" and given the store model's
                    // undefined base type; features of other kinds are skipped.
                    if (resultDataSet.getFeatureCount() == 0) {
                        // copy the result data set from the operation result
                        for (final MIRFeature feature : dataSet.getFeatureByPosition()) {
                            if (feature instanceof MIRDataAttribute) {
                                final MIRDataAttribute attribute = new MIRDataAttribute((MIRDataAttribute)feature);
                                attribute.setNativeType("Result");
                                attribute.addType(MIRTypeLib.getUndefinedBaseType(storedProcs));
                                resultDataSet.addFeature(attribute);
                            }
                        }
                    }

                    // The parser may have put a classifier named like the operation into the
                    // connection package, and the next two checks inspect it.
                    MIRClassifier newOperation = connPkg.getClassifier(operation.getName());
                    // When the first name part of that classifier's first element node is quoted,
                    // both data sets get lineage option 4096.
                    if ( newOperation != null && newOperation.getElementNodeCount() != 0 && newOperation.getElementNodes().first().getElementNameParts().first().getQuoted() ) {
                        dataSet.setLineageOption(4096);
                        paramsDataSet.setLineageOption(4096);
                    }
                    // When the parsed classifier is a transformation data set, it becomes the
                    // map's destination. "SQL CONDITION" features are moved into it as they are.
                    // Every other destination feature is replaced by a new query column with the
                    // same name and an undefined type, and its feature map is rewired to the new
                    // column.
                    if ( newOperation instanceof MIRTransformationDataSet ) {
                        // the parsed operation is a transformation data set - move the features and feature maps to it
                        final MIRTransformationDataSet tds = (MIRTransformationDataSet)newOperation;
                        clsMap.removeDestinationClassifier();
                        clsMap.addDestinationClassifier(tds);
                        for (final MIRFeatureMap fmap : clsMap.getFeatureMaps()) {
                            final MIRFeature feat = fmap.getDestinationFeature();
                            if (feat != null && "SQL CONDITION".equals(feat.getName())) {
                                feat.removeClassifier();
                                tds.addFeature(feat);
                            } else if (feat != null) {
                                final MIRFeature newFeat = new MIRQueryColumn();
                                newFeat.addType(MIRTypeLib.getUndefinedBaseType(diModel));
                                newFeat.setName(feat.getName());
                                tds.addFeature(newFeat);
                                fmap.removeDestinationFeature();
                                fmap.addDestinationFeature(newFeat);
                            }
                        }
                    }

                    // The source procedure's parameters data set is created if missing and, when
                    // empty, gets one attribute per argument carrying the argument's name, type
                    // and position.
                    MIRDataSet dpSet = op.getParametersDataSet();
                    if (dpSet == null) {
                        dpSet = new MIRDataSet();
                        dpSet.setName(op.getName() + "_params");
                        op.addParametersDataSet(dpSet);
                    }
                    if (dpSet.getFeatureCount() == 0) {
                        // copy the parameters from the operation arguments
                        for (final MIRArgument param : op.getArguments()) {
                            final MIRDataAttribute attribute = new MIRDataAttribute();
                            attribute.setName(param.getName());
                            attribute.addType(param.getType());
                            attribute.setPosition(param.getPosition());
                            dpSet.addFeature(attribute);
                        }
                    }

                    // fix/remove some semantics
                    cleanup(diModel);

                    // add the model content to folder and assign the model name
                    diModelContent.addModel(diModel);
                    // The unique-name insert is what finally names and places the new design
                    // content in the schema or package folder.
                    schFolder.addFolderContentUniqueName(diModelContent);
                    BLIB.DBG_DEBUG.log("Cleanup external connections");
                    // The stored-procedures store model is passed through the empty-connections
                    // cleanup after each newly built model.
                    ModelProcessor.emptyConnectionsCleanup(storedProcs);
                }

                // Runs after both the restore and the build branch. A procedure whose semantics
                // are empty gets its model and content deleted, and it skips caching, the runtime
                // model and connection recording.
                if ( op.getSemantics().isEmpty() ) {
                    // don't store the dummy models
                    final MIRModel model = diModelContent.getModel();
                    if ( model != null ) {
                        model.delete();
                    }
                    // don't store the dummy stored procedures
                    diModelContent.delete();
                    continue;
                }

                // process the external connections
                processConnections(connectionUsages, connNames, dirModel, diModelContent);

                // save the design model in the cache
                mcacheMgr.saveModelToCache(diModelContent, null);

                // create deployment model
                final MIRDiRuntimeContent diExeContent = new MIRDiRuntimeContent();
                // The runtime content copies the name, native type and modification time of the
                // design content, and it is registered as both a runtime and an executed runtime
                // content.
                diExeContent.setName(diModelContent.getName());
                diExeContent.setNativeType(diModelContent.getNativeType());
                diExeContent.setLastModificationTime(diModelContent.getLastModificationTime());
                diModelContent.addDiRuntimeContent(diExeContent);
                diModelContent.addExecutedDiRuntimeContent(diExeContent);
                // This must follow the registration above, because setOperationId walks up the
                // folders from the runtime content's design content.
                setOperationId(diExeContent, op);
                // copy contents
                mixManager.copyModel(diExeContent, mixManager.getFile(diModelContent));
                // The runtime model is a file copy of the design model. Summary links are built on
                // it and its connections are recorded under the runtime content before it is
                // saved.
                final MIRModel exeModel = mixManager.loadModel(diExeContent);
                new EtlSummarizer(new MIRMixCache(mixManager), true).buildSummaryLinks((MIRDiModel) exeModel);
                // process the exeModel connections
                processConnections(connectionUsages, connNames, dirModel, diExeContent);
                mixManager.saveModel(diExeContent);
            } catch (final Exception ex) {
                // remove the model but do not stop processing of the rest of operations
                diModelContent.delete();
                connectionUsages.remove(diModelContent);
                final MIRDiRuntimeContent diContent = diModelContent.getDiRuntimeContent(diModelContent.getName());
                if (diContent != null) {
                    connectionUsages.remove(diContent);
                }
                // Only the exception message is logged, at debug level, and the exception is not
                // rethrown.
                BLIB.DBG_DEBUG.log("Failed importing operation model '" + diModelContent.getName() + "': " + ex.getMessage());
            }
        }

        // remove empty package folders
        cleanupDirStructModel(dirModel);
    }

    /**
     * The child folders of each top-level folder are examined, and with catalog support those of
     * each schema folder. Empty "PACKAGE" folders are collected first and deleted after the scan,
     * so no list is changed while it is being iterated.
     */
    private void cleanupDirStructModel(final MIRFolderContentModel dirModel) {
        final List<MIRFolder> toRemove = new LinkedList<>();
        for (final MIRFolderContent item : dirModel.getFolderContents()) {
            if ( item instanceof MIRFolder ) {
                // catalog folder
                final MIRFolder catFolder = (MIRFolder)item;
                // Only two levels are checked: children of top-level folders, which are package
                // folders when catalogs are off, and children of those, which are package folders
                // inside schema folders.
                for (final MIRFolderContent schema : catFolder.getFolderContents()) {
                    if ( schema instanceof MIRFolder ) {
                        final MIRFolder pkgFolder = (MIRFolder)schema;
                        if ( "PACKAGE".equals(pkgFolder.getNativeType()) && pkgFolder.getFolderContentCount() == 0 ) {
                            toRemove.add(pkgFolder);
                        }
                        // Checks the children of a schema folder for empty "PACKAGE" folders.
                        // Deeper levels are never examined.
                        for (final MIRFolderContent pkg : pkgFolder.getFolderContents()) {
                            if ( pkg instanceof MIRFolder && "PACKAGE".equals(pkg.getNativeType()) && ((MIRFolder)pkg).getFolderContentCount() == 0 ) {
                                toRemove.add((MIRFolder)pkg);
                            }
                        }
                    }
                }
            }
        }
        // Deletion is deferred until the scan ends, and the folders are removed in the order they
        // were found.
        while ( !toRemove.isEmpty() ) {
            final MIRFolder remFolder = toRemove.remove(0);
            remFolder.delete();
        }
    }

    /**
     * Remove the redundant classifier maps and connection roles from d&i model
     * @param diModel - d&i model
     */
    private void cleanup(final MIRDiModel diModel) {
        // remove all loose classifier maps
        final List<MIRObject> toRemove = new ArrayList<>();
        // A classifier map with neither source nor control classifiers counts as loose. These maps
        // are collected first and deleted after the loop, so the lists being walked are not
        // changed mid-iteration.
        for (final MIRTransformation trans : diModel.getTransformations()) {
            for (final MIRClassifierMap cm : trans.getClassifierMaps()) {
                if ( cm.getSourceClassifierCount() == 0 && cm.getControlClassifierCount() == 0 ) {
                    toRemove.add(cm);
                }
            }
        }
        for (final MIRObject obj : toRemove) {
            obj.delete();
        }
        // remove the unused source or destination roles of the connections
        for (final MIRStoreConnection conn : diModel.getStoreConnections()) {
            boolean hasSrcMap = false;
            boolean hasDestMap = false;
            // Classifiers come from both the package's classifier list and its namespace elements
            // that are classifiers. Duplicates are harmless because they only set the two flags.
            for (final MIRConnectionPackage cPkg : conn.getConnectionPackages()) {
                final Collection<MIRClassifier> classifiers = new LinkedList<>(cPkg.getClassifiers());
                for (final MIRNamespaceElement nsElement : cPkg.getNamespaceElements()) {
                    if ( nsElement instanceof MIRClassifier ) {
                        classifiers.add((MIRClassifier)nsElement);
                    }
                }
                for (final MIRClassifier cls : classifiers) {
                    if ( cls.getSourceOfClassifierMapCount() > 0 ) {
                        hasSrcMap = true;
                    }
                    if ( cls.getDestinationOfClassifierMapCount() > 0 ) {
                        hasDestMap = true;
                    }
                }
            }
            // When no classifier is a map destination and the connection has a source role, the
            // destination role is dropped. Otherwise, when none is a map source and it has a
            // destination role, the source role is dropped. At most one role is removed per
            // connection.
            if ( !hasDestMap && conn.getSourceOfMappingModel() != null ) {
                conn.removeDestinationOfMappingModel();
            } else if ( !hasSrcMap && conn.getDestinationOfMappingModel() != null ) {
                conn.removeSourceOfMappingModel();
            }
        }
    }

    /**
     * Splits the model's store connections into external ones, whose names match connNames
     * ignoring case, and others. For each external one it records {matching rule, usage} by name.
     * Others become client connections linked to supplier store contents, and finally the model is
     * added to the connections summary.
     */
    protected void processConnections(final Map<MIRContent, Map<String, short[]>> connectionUsages, final Set<String> connNames, final MIRFolderContentModel dirModel, final MIRContent diContent) throws MIRException {
        final MIRModel stModel = diContent.getModel();
        // process the external connections
        final Set<MIRStoreConnection> otherConnections = new LinkedHashSet<>();
        final Map<String,short[]> connectionData = new LinkedHashMap<>();
        final Set<String> uppConnNames = new HashSet<>();
        // Names are upper-cased on both sides, so "Sales" in connNames matches a connection named
        // "SALES".
        connNames.stream().forEach(name -> uppConnNames.add(name.toUpperCase()));
        for (final MIRStoreConnection conn : stModel.getStoreConnections()) {
            if ( uppConnNames.contains(conn.getName().toUpperCase()) ) {
                // The key is the connection's own spelling of the name, and the value is a
                // two-element array of matching rule and usage code.
                connectionData.put(conn.getName(), new short[] { conn.getMatchingRule(), getUsage(conn) });
            } else {
                otherConnections.add(conn);
            }
        }
        createConnections((MIRDirectoryStructureModel)dirModel, diContent, otherConnections);
        // record the connection usages of the model
        connectionUsages.put(diContent, connectionData);
        // add this model to the connections summary
        MIRConnectionSummarizer.summarizeConnections(stModel);
    }

    /**
     * The usage code is 2 with both roles, 1 with only a destination role, and 0 with only a
     * source role or none. createConnections computes the same code.
     */
    private short getUsage(final MIRStoreConnection conn) {
        return (short) (conn.getSourceOfMappingModel() != null && conn.getDestinationOfMappingModel() != null ? 2 : (conn.getDestinationOfMappingModel() != null ? 1 : 0));
    }

    /**
     * Compute the native ID based on operation signature
     * @param diContent - d&i content to attach the native ID
     * @param op - the operation
     */
    private void setOperationId(final MIRDiRuntimeContent diContent, final MIRStoredProcedure op) {
        // A native ID takes priority. Without one, and only when semantics exist, the hash is MD5
        // over the semantics followed by each argument's name and the string form of its type, in
        // the order getArguments returns them.
        String opHash = op.getNativeId();
        // without a native ID, compute an MD5 hash based on operation's code and signature
        if ( opHash.isEmpty() && !op.getSemantics().isEmpty() ) {
            final String signature = op.getArguments().stream().map(arg -> arg.getName() + arg.getType()).collect(Collectors.joining());
            opHash = StringDigest.getMd5().update(op.getSemantics() + signature).toString();
        }
        // A procedure with no native ID and empty semantics gets no ID and no "Operation Id"
        // property.
        if ( opHash.isEmpty() ) {
            return;
        }

        // transform the operation hash into d&i: <path inside data store>/<operation name>/<hash>
        final List<String> paths = new LinkedList<>();
        // the data store name itself is not included
        MIRFolderContent parent = diContent.getDiDesignContent();
        // Walks up from the design content, prepending each parent folder's name; the design
        // content's own name is not added. For example, content inside folder "HR" whose parent
        // "SALES" is topmost gives "SALES/HR/", and the ID becomes "SALES/HR/CALC/<hash>".
        while (parent.getFolder() != null) {
            parent = parent.getFolder();
            paths.add(0, parent.getName());
        }
        String parentPath = "";
        if ( !paths.isEmpty() ) {
            parentPath = StringUtil.join(paths, "/") + "/";
        }
        // The ID is also copied into the source procedure's "Operation Id" property, which is
        // fetched or created on its root model.
        diContent.setNativeId(parentPath + op.getName() + "/" + opHash);
        // copy the operation ID to its property of the operation
        MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(op.getRootModel(), op.getElementType(), "Operation Id", (byte) 0, "ALL", "", "SQL_VARCHAR", true), diContent.getNativeId(), op);
    }

    /**
     * For each non-external connection, a client connection is added unless the content already
     * has one with that name. A supplier store content is then found by case-insensitive name, or
     * created, and linked to it.
     */
    private void createConnections(final MIRDirectoryStructureModel dirModel, final MIRContent diContent, final Set<MIRStoreConnection> outerConnections) throws MIRException {
        final CollationMode collation = CollationMode.CaseInsensitive;
        for (final MIRStoreConnection connection : outerConnections) {
            final String connectionName = connection.getName();
            if (diContent.getClientOfConnection(connectionName) != null) {
                continue;
            }
            final MIRConnection newConnection = new MIRConnection();
            newConnection.setName(connectionName);
            int usage = 0;
            if (connection.getSourceOfMappingModel() != null && connection
                    .getDestinationOfMappingModel() != null) {
                usage = 2;
            } else if (connection.getDestinationOfMappingModel() != null) {
                usage = 1;
            }
            newConnection.setMatchingRule((short) 1);
            newConnection.setUsage((byte) usage);
            diContent.addClientOfConnection(newConnection);
            // The search order is a top-level item with the connection's name, then, if that item
            // is a folder, an item of the same name inside it, and then the directory model's
            // connection store contents.
            MIRFolderContent extContent = (MIRFolderContent) MIRExpressionAnalyzerHelper.getItem(connectionName, false, dirModel.getFolderContents(), collation);
            // If a matching folder holds no same-named item, the inner lookup yields null, so the
            // connection store contents are searched next.
            if (extContent instanceof MIRFolder) {
                extContent = (MIRFolderContent) MIRExpressionAnalyzerHelper.getItem(connectionName, false, ((MIRFolder)extContent).getFolderContents(), collation);
            }
            if (extContent == null) {
                extContent = (MIRFolderContent) MIRExpressionAnalyzerHelper.getItem(connectionName, false, dirModel.getConnectionStoreContents(), collation);
            }
            if (extContent == null) {
                final MIRStoreContent storeContent = new MIRStoreContent();
                // A placeholder store content has no modification time. It gets native type
                // "ExternalConnectionContent" and a store model carrying the connection's name,
                // system type and store type.
                storeContent.setLastModificationTime(MIRDate.NONE);
                storeContent.setName(connectionName);
                storeContent.setNativeType("ExternalConnectionContent");
                dirModel.addConnectionStoreContent(storeContent);
                extContent = storeContent;
                final MIRStoreModel storeModel = new MIRStoreModel();
                final MIRMetadataOrigin origin = this.bridge.generateMetadataOrigin();
                origin.setEncoding("UTF-8");
                storeModel.addMetadataOrigin(origin);
                origin.setProfileId(ProfileIds.META_INTEGRATION_ETL_SUMMARY__DATA_STORE);
                storeModel.setName(connectionName);
                storeModel.setSystemType(connection.getSystemType());
                storeModel.setStoreType(connection.getStoreType());
                // The placeholder model has only a metadata origin and naming data. Later
                // connections with the same name find this content through the connection store
                // contents lookup.
                storeContent.addModel(storeModel);
            }
            ((MIRStoreContent)extContent).addSupplierOfConnection(newConnection);
        }
    }
}
