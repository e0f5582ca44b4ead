/*
 * Resolves the names found in parsed SQL expressions against a metadata model: schemas,
 * classifiers, features and operations. The constructor picks a default schema and catalog from
 * the context element and then works out the database type from that catalog. The database type
 * then decides which name parts are read as connection and schema, which fallback schemas are
 * searched, and which case rule applies. A lookup runs from getElementNameParts through
 * getSchemaFullName into the subclass's four-argument getDataPackage, and then into getClassifier,
 * getFeatures or getOperations. Each of these matches names through getItems with a collation
 * chosen per element. Static helpers label a system package with a type name and delete mapping
 * expressions.
 */
package MITI.bridges.bridgelib.parsers;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionManager;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.bridges.datatypelib.MIRDataTypeLib;
import MITI.expression.MIRExpressionLangType;
import MITI.expression.analyzer.LookupOptions;
import MITI.expression.analyzer.MIRExpressionAnalyzer;
import MITI.expression.analyzer.MIRExpressionAnalyzerHelper;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.expression.analyzer.engine.MIRParserOptions;
import MITI.sdk.MIRClassType;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionDataPackage;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDerivedType;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementNamePart;
import MITI.sdk.MIRElementNode;
import MITI.sdk.MIRExpressionNode;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRModelObject;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperation;
import MITI.sdk.MIROperationNode;
import MITI.sdk.MIRPackage;
import MITI.sdk.MIRStatementNode;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRSystemPackage;
import MITI.sdk.MIRType;
import MITI.util.log.MIRLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the abstract four-argument getDataPackage that turns a connection and schema
 * name into a package, and every package lookup here ends in it.
 */
public abstract class ParserBase extends MIRExpressionAnalyzer
{
    /**
     * Package returned for single-part names. The constructor sets it from the context element,
     * and it can be null.
     */
    protected MIRDataPackage defaultSchema;

    /**
     * Parent of defaultSchema, set only when that parent passes the type check. While it is null,
     * detectDbType keeps the type passed in, and getSchemaFullName reads connection data from a
     * null catalog.
     */
    protected MIRSystemPackage defaultCatalog;

    /**
     * When true, getDataPackage and getAlternativeDataPackagesInternal treat names as
     * catalog-qualified rather than schema-based. It is set by detectDbType or by
     * setIsCatalogSupported.
     */
    protected boolean isCatalogSupported;

    public ParserBase(MIRLogger logger, MIRNamespaceElement ctx, int parserType,
            int databaseType)
    {
        super(logger, parserType, databaseType);

        // Overload resolution picks the static helper: an operation resolves through its
        // associated class, a classifier through its connection package, and other elements
        // through their own package.
        defaultSchema = getDataPackage(ctx);

        if(defaultSchema != null)
        {
            MIRObject parent = defaultSchema.getParent();
            // The type check on the parent guards the cast below.
            if(parent != null && parent.isInstanceOf((short)267))
                defaultCatalog = (MIRSystemPackage)parent;
        }

        // Must run after defaultCatalog is set, because detectDbType reads it and may also turn on
        // isCatalogSupported.
        setDatabaseType(detectDbType(databaseType));
    }

    public void getSrcElements(MIRElementNode node, Collection<MIRClassifier> classifiers,
            Collection<MIRElement> elements)
    {
        // Wraps the node in LookupOptions with the flag false and hands it to the inherited
        // overload.
        getSrcElements(new LookupOptions(node, false), classifiers, elements);
    }

    public void setIsCatalogSupported(boolean isCatalogSupported)
    {
        this.isCatalogSupported = isCatalogSupported;
    }

    /**
     * Returns the type mapped from the catalog's data store when the store info is valid and maps
     * to a non-zero type. In every other case it returns defaultDbType; for example, a store type
     * that maps to 0 leaves the passed-in value unchanged.
     */
    protected int detectDbType(int defaultDbType)
    {
        int databaseType = defaultDbType;

        if(defaultCatalog != null)
        {
            MIRDataStoreVersion dsInfo = MIRDataTypeLib.getDataStore(defaultCatalog);
            if(dsInfo.isValid())
            {
                databaseType = MIRExpressionAnalyzer.getExpressionDatabaseType(dsInfo.getDataStoreType());
                // A type-5 store whose type string contains the checked marker is switched to
                // catalog-based name splitting.
                if(databaseType == 5 &&
                        dsInfo.getDataStoreType().toUpperCase().contains("NETEZZA"))
                {
                    isCatalogSupported = true;
                }

                // Unrecognized data store type: keep the default
                if(databaseType == 0)
                {
                    databaseType = defaultDbType;
                }
            }
        }

        return databaseType;
    }

    /**
     * Returns null for any other node, including element nodes whose destination type is none of
     * the four accepted codes. getDataPackage then returns null as well.
     */
    protected List<MIRElementNamePart> getElementNameParts(MIRExpressionNode expressionNode)
    {
        List<MIRElementNamePart> elementNameParts = null;

        if(expressionNode instanceof MIRElementNode &&
                (((MIRElementNode)expressionNode).getDestinationElementType() == 75 ||
                 ((MIRElementNode)expressionNode).getDestinationElementType() == 66 ||
                 ((MIRElementNode)expressionNode).getDestinationElementType() == 49 ||
                 ((MIRElementNode)expressionNode).getDestinationElementType() == 23))
        {
            elementNameParts = ((MIRElementNode)expressionNode).getElementNamePartByPosition();
        }
        else if(expressionNode instanceof MIROperationNode)
        {
            elementNameParts = ((MIROperationNode)expressionNode).getElementNamePartByPosition();
        }

        return elementNameParts;
    }

    /**
     * Returns a pair: index 0 holds the connection or schema prefix, and index 1 holds the
     * unquoted name of the second-to-last part. Example with parts a.b.c.d: index 1 is c, the
     * connection is a, and the schema is b, so the prefix is the formatted pair of a and b, unless
     * the known database name already equals "a.b" ignoring case.
     */
    protected String[] getSchemaFullName(List<MIRElementNamePart> elementNameParts, boolean isSchemaBased)
    {
        String schemaConnName = MIRConnectionManager.getServerName(defaultCatalog);
        String schemaFullName = null;
        // For catalog-based types, the database name comes from the connection manager, then from
        // the DB_NAME property, and last from the catalog's own name if the catalog is a store
        // connection.
        if(!isSchemaBased)
        {
            schemaFullName = MIRConnectionManager.getDatabaseName(defaultCatalog);
            if(schemaFullName == null && defaultCatalog != null)
            {
                schemaFullName = MIRUdpLib.getPropertyValueValue(
                        MIRUdpLib.fetchPropertyType(defaultCatalog, (short)2,
                                "DB_NAME", (byte)0, "", "",
                                "SQL_VARCHAR", true), defaultCatalog);
            }

            if((schemaFullName == null || schemaFullName.isEmpty()) &&
                    defaultCatalog instanceof MIRStoreConnection)
            {
                schemaFullName = defaultCatalog.getName();
            }
        }
        else if((schemaConnName == null || schemaConnName.isEmpty()) &&
                defaultCatalog instanceof MIRStoreConnection && !isRdbms(defaultCatalog))
        {
            schemaConnName = defaultCatalog.getName();
        }

        String schemaName = schemaFullName;

        // Takes the second-to-last part, so s.t.c gives t; a single part gives that part.
        String attributeName = MIRBridgeLib.removeQuotes(
                (elementNameParts.size() > 1 ? elementNameParts.get(elementNameParts.size()-2) :
                    elementNameParts.get(0)).getName());

        // With four or more parts, every part before the last three is joined with dots to form
        // the connection name, and the third part from the end becomes the schema.
        if(elementNameParts.size() > 3)
        {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < elementNameParts.size()-3; i++)
            {
                if(i != 0)
                    sb.append('.');
                sb.append(MIRBridgeLib.removeQuotes(elementNameParts.get(i).getName()));
            }

            schemaConnName = getConnectionName(sb.toString());

            schemaName = elementNameParts.get(elementNameParts.size()-3).getName();
        }
        else if(elementNameParts.size() > 2)
        {
            if(!isSchemaBased)
                schemaName = elementNameParts.get(elementNameParts.size()-3).getName();
            else
            {
                schemaName = "";
                schemaConnName = getConnectionName(elementNameParts.get(elementNameParts.size()-3).getName());
            }
        }

        // Strip a leading '@' from the connection name
        if(isSchemaBased && getDatabaseType() == 1)
        {
            if(schemaConnName != null && schemaConnName.startsWith("@"))
                schemaConnName = MIRBridgeLib.removeQuotes(schemaConnName.substring(1));
        }

        String schemaFullNamePrefix = "";

        boolean lookupFullName = false;
        // schemaFullName can only be non-null on the catalog-based path, so schema-based names
        // always go through the formatted connection name.
        if(schemaFullName != null && !schemaFullName.isEmpty() &&
                schemaFullName.equalsIgnoreCase(schemaConnName + "." + schemaName))
        {
            lookupFullName = true;
        }

        if(lookupFullName)
        {
            // The known full name is used as the prefix unchanged, and the separate connection is
            // dropped so it is not applied twice.
            schemaFullNamePrefix = schemaFullName;
            schemaConnName = null;
        }
        else
            schemaFullNamePrefix = MIRConnectionManager.getInstance().getFormattedConnectionName(
                    schemaConnName, schemaName);

        // Falls back to the bare connection name when the formatted prefix is null or empty.
        return new String[] {schemaFullNamePrefix != null && !schemaFullNamePrefix.isEmpty() ?
                schemaFullNamePrefix : schemaConnName, MIRBridgeLib.removeQuotes(attributeName)};
    }

    /**
     * Treats the catalog as relational when its root model is a DI model with no content, a store
     * model with store type 0, or a model whose content's root directory model has type 4.
     */
    private boolean isRdbms(MIRSystemPackage catalog)
    {
        MIRModel catalogModel = catalog.getRootModel();
        if(catalogModel.getContent() == null && catalogModel instanceof MIRDiModel)
            return true;

        return (catalogModel instanceof MIRStoreModel &&
                ((MIRStoreModel)catalogModel).getStoreType() == 0) ||
                (catalogModel.getContent() != null &&
                        ((MIRDirectoryStructureModel)catalogModel.getContent().getRootModel()).getType() ==
                        4);
    }

    /**
     * Removes a single leading '@' and leaves quotes untouched.
     */
    protected String getConnectionName(String fullName)
    {
        if(fullName.startsWith("@"))
            fullName = fullName.substring(1);

        return fullName;
    }

    /**
     * removeQuotes gets the quoted flag of the schema part from getDataPackage(MIRExpressionNode,
     * boolean), and true from the fallback-schema lookup.
     */
    protected abstract MIRDataPackage getDataPackage(String schemaConnName, String schemaName, boolean removeQuotes, boolean isLocalCtx);

    /**
     * Single-part names resolve to defaultSchema. Other names go through getSchemaFullName first,
     * and the schema-based flag is forced off when catalogs are supported.
     */
    protected MIRDataPackage getDataPackage(MIRExpressionNode expressionNode, boolean isLocalCtx)
    {
        MIRDataPackage dataPackage = null;
        List<MIRElementNamePart> elementNameParts = getElementNameParts(expressionNode);

        if(elementNameParts != null)
        {
            String schemaConnName = null;
            String schemaName = null;
            MIRElementNamePart schemaPart;

            if(elementNameParts.size() == 1)
            {
                dataPackage = defaultSchema;
            }
            else
            {
                boolean isSchemaBasedDB =
                        !isCatalogSupported && isSchemaBasedDatabase(getDatabaseType());

                String[] schemaFullName = getSchemaFullName(elementNameParts, isSchemaBasedDB);
                // When a package name is present, the schema part is third from the end, and the
                // computed prefix goes in as the schema with an empty connection. Otherwise the
                // prefix and the second-to-last name go in as connection and schema.
                if(getPackageName(expressionNode) != null)
                {
                    schemaPart = elementNameParts.get(elementNameParts.size()-3);
                    schemaConnName = "";
                    schemaName = schemaFullName[0];
                }
                else
                {
                    schemaPart = elementNameParts.get(elementNameParts.size()-2);
                    schemaConnName = schemaFullName[0];
                    schemaName = schemaFullName[1];
                }

                dataPackage = getDataPackage(schemaConnName, schemaName, schemaPart.getQuoted(), isLocalCtx);
            }
        }

        return dataPackage;
    }

    /**
     * Handles only operation nodes, and only when the options allow packages. Parts s.p.f give p,
     * the part just before the operation name, while two or fewer parts give null.
     */
    protected String getPackageName(MIRExpressionNode expressionNode)
    {
        String packageName = null;

        if(!getOptions().supportPackages() || !(expressionNode instanceof MIROperationNode))
            return null;

        MIROperationNode operationNode = (MIROperationNode)expressionNode;
        if(operationNode.getElementNamePartCount() > 2)
            packageName = operationNode.getElementNamePartByPosition().get(
                operationNode.getElementNamePartCount()-2).getName();

        return packageName;
    }

    /**
     * Shared empty result, returned instead of null so callers can loop over it directly.
     */
    private static final MIRDataPackage[] NO_PACKAGES = new MIRDataPackage[0];

    /**
     * Fallback schemas are searched only for unqualified operation names: a single part, or an
     * empty second-to-last part. Any other name gets the empty array. The lookup runs with the
     * local-context flag false.
     */
    MIRDataPackage[] getAlternativeDataPackages(MIROperationNode operationNode)
    {
        List<MIRElementNamePart> elementNameParts = operationNode.getElementNamePartByPosition();
        if(elementNameParts.isEmpty() || (elementNameParts.size() != 1 &&
                !elementNameParts.get(elementNameParts.size()-2).getName().isEmpty()))
            return NO_PACKAGES;
        return getAlternativeDataPackagesInternal(operationNode, false);
    }

    /**
     * Same qualification test as the operation overload, but the lookup runs with the
     * local-context flag true.
     */
    MIRDataPackage[] getAlternativeDataPackages(MIRElementNode elementNode)
    {
        List<MIRElementNamePart> elementNameParts = elementNode.getElementNamePartByPosition();
        if(elementNameParts.isEmpty() || (elementNameParts.size() != 1 &&
                !elementNameParts.get(elementNameParts.size()-2).getName().isEmpty()))
            return NO_PACKAGES;
        return getAlternativeDataPackagesInternal(elementNode, true);
    }

    /**
     * Operations and single-part elements use an empty connection, while other elements take index
     * 0 of getSchemaFullName as the connection. Each fallback schema name is then resolved in the
     * order getAlternativeDataPackageNames gives, with quotes removed.
     */
    protected MIRDataPackage[] getAlternativeDataPackagesInternal(MIRExpressionNode expressionNode,
            boolean isLocalCtx)
    {
        String schemaConnName = "";

        if((expressionNode instanceof MIROperationNode) ||
                (expressionNode instanceof MIRElementNode &&
                    ((MIRElementNode)expressionNode).getElementNamePartCount() == 1))
        {
            schemaConnName = "";
        }
        else
        {
            boolean isSchemaBasedDB =
                    !isCatalogSupported && isSchemaBasedDatabase(getDatabaseType());

            List<MIRElementNamePart> elementNameParts = getElementNameParts(expressionNode);

            String[] names = getSchemaFullName(elementNameParts, isSchemaBasedDB);
            schemaConnName = names[0];
        }

        String[] schemaNames = getAlternativeDataPackageNames();
        if(schemaNames == null)
            return NO_PACKAGES;

        List<MIRDataPackage> dataPackages = new LinkedList<MIRDataPackage>();
        for(String schemaName : schemaNames)
            dataPackages.add(getDataPackage(schemaConnName, schemaName, true, isLocalCtx));

        return dataPackages.toArray(new MIRDataPackage[dataPackages.size()]);
    }

    /**
     * Fixed fallback schema names per database type. Any other type returns null, which makes the
     * caller return the empty array.
     */
    protected String[] getAlternativeDataPackageNames()
    {
        if(getDatabaseType() == 1)
            return new String[] {"PUBLIC", "SYS"};
        if(getDatabaseType() == 5)
            return new String[] {"pg_catalog"};
        if(getDatabaseType() == 2)
            return new String[] {"dbo"};
        return null;
    }

    /**
     * Searches the package's own namespace elements first and its imported ones only when nothing
     * matched. The hit is kept only if it passes one of the two type checks; otherwise the result
     * is null, as it is for a null package.
     */
    protected MIRElement getClassifier(String name, boolean quotedDefault, MIRPackage dataPackage)
    {
        MIRElement type = null;

        if(dataPackage == null)
            return type;

        MIRModelObject result =
                getItem(name, quotedDefault, dataPackage.getNamespaceElements());

        if(result == null)
        {
            //Lookup imported types.
            result = getItem(name, quotedDefault,
                            dataPackage.getImportedNamespaceElements());
        }

        if(result != null && (result.isInstanceOf((short)49) ||
                result.isInstanceOf((short)75)))
        {
            type = result;
        }

        return type;
    }

    protected List<MIRFeature> getFeatures(String name, boolean quotedDefault,
            Collection<MIRClassifier> classifiers)
    {
        return getFeatures(new String[] {name}, quotedDefault, classifiers);
    }

    /**
     * Follows a dotted path one name per round, looking each name up in every current classifier.
     * A match before the last name whose type, or array element type, is a class type passes that
     * class to the next round; a match that is not structured is added to the result at once.
     * Example: for {addr, city}, if addr has a class type, that class is searched for city in
     * round two.
     */
    protected List<MIRFeature> getFeatures(String[] names, boolean quotedDefault,
            Collection<MIRClassifier> classifiers)
    {
        List<MIRFeature> featureList = new ArrayList<MIRFeature>();
        for(int i = 0; i < names.length; i++)
        {
            String name = names[i];

            List<MIRClassifier> nextClassifiers = new ArrayList<MIRClassifier>();
            for(MIRClassifier classifier : classifiers)
            {
                MIRFeature feature = getItem(name, quotedDefault, classifier.getFeatures());
                if(feature != null)
                {
                    if(i != names.length-1)
                    {
                        // Descend into the structured type for the next name part
                        MIRClassType ct = getHierarchicalType(feature.getType());
                        if(ct != null)
                            nextClassifiers.add(ct.getAssociatedClass());
                        else
                            featureList.add(feature);
                    }
                    else
                        featureList.add(feature);
                }
            }
            // Only the classes gathered this round are searched next, so if nothing matched, every
            // later round finds nothing.
            classifiers = nextClassifiers;
        }
        return featureList;
    }

    /**
     * Unwraps one array level. Anything that is not then a class type gives null.
     */
    private static MIRClassType getHierarchicalType(MIRType type)
    {
        if(type instanceof MIRDerivedType)
            type = ((MIRDerivedType)type).getArrayOfType();
        if(type instanceof MIRClassType)
            return (MIRClassType)type;

        return null;
    }

    /**
     * Collects every feature at the given position across all classifiers, in classifier order and
     * then feature order.
     */
    protected List<MIRFeature> getFeaturesByPosition(
            int position, Collection<MIRClassifier> classifiers)
    {
        List<MIRFeature> featureList = new ArrayList<MIRFeature>();
        for(MIRClassifier classifier : classifiers)
        {
            for(MIRFeature feature : classifier.getFeatures())
            {
                if(feature.getPosition() == position)
                    featureList.add(feature);
            }
        }
        return featureList;
    }

    /**
     * Returns null only when the package is null. Imported elements are searched when the
     * package's own elements give no match.
     */
    protected List<MIRNamespaceElement> getOperations(String name, boolean quotedDefault,
            MIRDataPackage dataPackage)
    {
        if(dataPackage == null)
            return null;

        List<MIRNamespaceElement> opList =
                getItems(name, quotedDefault, dataPackage.getNamespaceElements());

        if(opList == null || opList.isEmpty())
        {
            //Lookup imported types.
            opList = getItems(
                    name, quotedDefault, dataPackage.getImportedNamespaceElements());
        }


        return opList;
    }

    /**
     * Climbs through parents until the element type code is 134 and returns that statement's type.
     * It returns -1 as soon as a parent is null or is not an expression node; the starting object
     * itself is not checked.
     */
    protected int getStatementType(MIRObject obj)
    {
        while(obj.getElementType() != 134)
        {
            obj = obj.getParent();
            if(obj == null || !(obj instanceof MIRExpressionNode))
                return -1;
        }

        return ((MIRStatementNode)obj).getStatementType();
    }

    protected void setCollationLineageOption(MIRObject lineageNode, boolean isLocalCtx)
    {
        // Passes the collation chosen for this node, so per-database and per-connection case rules
        // reach the lineage option.
        MIRExpressionAnalyzerHelper.setCollationLineageOption(lineageNode, isLocalCtx,
                getCollationMode(lineageNode));
    }

    /**
     * Works only when the class map has its own expression: it deletes that expression and then
     * each feature map's expression. A class map without an expression keeps its feature map
     * expressions untouched.
     */
    static void cleanupExpressions(MIRClassifierMap classifierMap)
    {
        if(classifierMap.getExpression() == null)
            return;

        classifierMap.getExpression().delete();

        for(MIRFeatureMap featureMap : classifierMap.getFeatureMaps())
        {
            if(featureMap.getExpression() != null)
                featureMap.getExpression().delete();
        }
    }

    /**
     * Keeps the model's own system type when that type maps to the requested non-zero database
     * type. Otherwise it writes the fixed label for the known type, a shared label for 9 and 0,
     * and the language type's name for any other value.
     */
    public static void setSystemType(int databaseType, MIRSystemPackage systemPackage)
    {
        MIRModel systemModel = systemPackage.getRootModel();
        if(systemModel != null && getExpressionDatabaseType(systemModel.getSystemType()) == databaseType
                && databaseType != 0)
        {
            systemPackage.setSystemType(systemModel.getSystemType());
        }
        else if (databaseType == 1)
        {
            systemPackage.setSystemType("ORACLE");
        }
        else if (databaseType == 4)
        {
            systemPackage.setSystemType("TERADATA");
        }
        else if (databaseType == 11)
        {
            systemPackage.setSystemType("HIVE");
        }
        else if (databaseType == 2)
        {
            systemPackage.setSystemType("MICROSOFT SQL SERVER");
        }
        else if (databaseType == 5)
        {
            systemPackage.setSystemType("POSTGRESQL");
        }
        else if (databaseType == 20)
        {
            systemPackage.setSystemType("SNOWFLAKE");
        }
        else if (databaseType == 3)
        {
            systemPackage.setSystemType("DB2/UDB");
        }
        else if (databaseType == 10)
        {
            systemPackage.setSystemType("MYSQL");
        }
        else if (databaseType == 12)
        {
            systemPackage.setSystemType("ACCESS");
        }
        else if (databaseType == 13)
        {
            systemPackage.setSystemType("TALEND.VECTORWISE");
        }
        else if (databaseType == 14)
        {
            systemPackage.setSystemType("ORACLE BI SERVER");
        }
        else if (databaseType == 15)
        {
            systemPackage.setSystemType("APACHE CASSANDRA");
        }
        else if (databaseType == 16)
        {
            systemPackage.setSystemType("HP VERTICA");
        }
        else if (databaseType == 17)
        {
            systemPackage.setSystemType("SALESFORCE");
        }
        else if (databaseType == 18)
        {
            systemPackage.setSystemType("SAP HANA");
        }
        else if (databaseType == 19)
        {
            systemPackage.setSystemType("PRESTO");
        }
        else if (databaseType == 21)
        {
            systemPackage.setSystemType("REDSHIFT");
        }
        else if (databaseType == 22)
        {
            systemPackage.setSystemType("DENODO");
        } else if (databaseType == 23) {
            systemPackage.setSystemType("AMAZONAURORA");
        } else if (databaseType == 24) {
            systemPackage.setSystemType("GOOGLE BIGQUERY");
        } else if (databaseType == 25) {
            systemPackage.setSystemType("AMAZONATHENA");
        } else if (databaseType == 26) {
            systemPackage.setSystemType("SYBASE AS ENTERPRISE");
        } else if (databaseType == 9 || databaseType == 0)
        {
            systemPackage.setSystemType("ODBC");
        }
        else
        {
            systemPackage.setSystemType(MIRExpressionLangType.getName(databaseType));
        }
    }


    /**
     * Returns the first match from getItems, or null when there is none.
     */
    protected <T extends MIRObject> T getItem(
            String name, boolean quotedDefault, Collection<T> items)
    {
        List<T> itemList = getItems(name, quotedDefault, items);
        return itemList != null && !itemList.isEmpty() ? itemList.get(0) : null;
    }

    /**
     * The collation is taken from the first item only, so every item in the collection is matched
     * under that item's rule. Null or empty input gives an immutable empty list.
     */
    protected <T extends MIRObject> List<T> getItems(
            String name, boolean quotedDefault, Collection<T> items)
    {
        if(items == null || items.isEmpty())
            return Collections.emptyList();

        return MIRExpressionAnalyzerHelper.getItems(
                name, quotedDefault, items, getCollationMode(items.iterator().next()));
    }

    /**
     * Walks up to the nearest system package. Namespace elements that are not data packages jump
     * to their data package, and everything else moves to its parent; the result is null when no
     * system package is found.
     */
    private static MIRSystemPackage getCatalog(MIRObject obj)
    {
        while(obj != null && !(obj instanceof MIRSystemPackage))
        {
            if(obj instanceof MIRNamespaceElement && !(obj instanceof MIRDataPackage))
                obj = getDataPackage((MIRNamespaceElement)obj);
            else
                obj = obj.getParent();
        }
        return (MIRSystemPackage)obj;
    }

    /**
     * Prefers an operation's associated class, then a classifier's connection package, and then
     * the element's own package.
     */
    private static MIRDataPackage getDataPackage(MIRNamespaceElement nse)
    {
        if(nse instanceof MIRDataPackage)
            return (MIRDataPackage)nse;

        if(nse instanceof MIROperation && ((MIROperation)nse).getAssociatedClass() != null)
            nse = ((MIROperation)nse).getAssociatedClass();

        if(nse instanceof MIRClassifier)
        {
            MIRConnectionDataPackage conDp = ((MIRClassifier)nse).getConnectionDataPackage();
            if(conDp != null)
                return conDp;
        }

        return nse != null ? nse.getDataPackage() : null;
    }

    /**
     * Starts from the analyzer's mode and sets features to case-insensitive for type 10, though
     * the checks below can still make them case-sensitive again. Classifiers under type 24 are
     * always case-sensitive.
     */
    private CollationMode getCollationMode(MIRObject namedElement)
    {
        CollationMode collationMode = this.getCollationMode();

        if(this.getDatabaseType() == 10 &&
                namedElement instanceof MIRFeature)
        {
            collationMode = CollationMode.CaseInsensitive;
        }

        if(this.getDatabaseType() == 24
                && namedElement instanceof MIRClassifier)
        {
            collationMode = CollationMode.CaseSensitive;
        }
        else
        {
            Set<String> caseSensitiveConns;
            MIRObject catalog;
            // The assignments inside the condition mean the catalog is fetched only when some
            // connections are marked case-sensitive. When that list is empty or the catalog is
            // null, the branch below runs and fetches the catalog again.
            if(MIRParserOptions.isConfigurableCollation(this.getDatabaseType(), this.getParserType()) &&
                    !(caseSensitiveConns =
                            MIRConnectionManager.getInstance().getCaseSensitiveConnections()).isEmpty() &&
                    (catalog = getCatalog(namedElement)) != null)
            {
                // A catalog whose name is in the case-sensitive set forces case-sensitive
                // matching; any other catalog keeps the mode chosen so far.
                if(caseSensitiveConns.contains(catalog.getName()))
                    collationMode = CollationMode.CaseSensitive;
            }
            else
            {
                MIRSystemPackage systemCatalog;
                // Without configured connections, a catalog that is itself a model with system
                // case 1 forces case-sensitive matching.
                if((systemCatalog = getCatalog(namedElement)) instanceof MIRModel &&
                    ((MIRModel)systemCatalog).getSystemCase() == 1)
                {
                    collationMode = CollationMode.CaseSensitive;
                }
            }
        }

        return collationMode;
    }
}
