/*
 * Resolves connection type names to a data store family plus a major, minor and revision number,
 * and logs a warning when a name has no match. Two fixed static tables are built when the class
 * loads, one for database types and one for network layers, and each lookup method scans its own
 * table case-insensitively, returning the first matching entry or null. Callers that get null can
 * pass the same name to the matching complain method, which records the name in a static set so
 * that the warning for any one name is logged at most once for the life of the class.
 */
package MITI.bridges.bo.common;

import MITI.bridges.datatypelib.MIRDataStoreVersion;
import MITI.messages.MIRBoCommon.MBI_BOCOM;

import java.util.HashSet;
import java.util.Set;

/**
 * Pairs a type name with the family and version values passed to the superclass constructor; every
 * instance comes from the two static tables below.
 */
public class DatabaseMapping extends MIRDataStoreVersion {
	/**
	 * Compared against the lookup argument, ignoring case; the lookup methods return the shared
	 * table instances, so changing this field on a returned object would change what later lookups
	 * match.
	 */
	public String boType;

	/**
	 * Private, so the set of known mappings is fixed by the table initialisers and cannot be
	 * extended by callers.
	 */
	private DatabaseMapping(String boType, String family, int major, int minor, int revision) {

		super(family, major, minor, revision);
		this.boType = boType;
	}

	/**
	 * Searched only by findDatabaseMapping, from first entry to last, so if two entries ever had
	 * the same name ignoring case the later one could never be returned. Many names deliberately
	 * share one family and version: "Oracle 12" and "Oracle 12c" both give ORACLE 12.0.0, and
	 * every MS Excel entry gives ODBC 2.0.0. Dotted product versions go into the minor field, so
	 * "DB2 10.5 for LUW" gives DB2/UDB 10.5.0 and "Oracle 12c Release 2" gives ORACLE 12.2.0.
	 */
	private static DatabaseMapping targetDatabaseArray[] = { 
			// DB2 UDB and DB2 for z/OS
			new DatabaseMapping("DB2 v9", "DB2/UDB", 9, 0, 0),
			new DatabaseMapping("DB2 UDB v7", "DB2/UDB", 7, 0, 0), 
			new DatabaseMapping("DB2 UDB v8", "DB2/UDB", 8, 0, 0),
			new DatabaseMapping("DB2 UDB for OS/390 v7", "DB2/390", 7, 0, 0),
			new DatabaseMapping("DB2 for z/OS v9", "DB2/ZOS", 9, 0, 0),
			new DatabaseMapping("DB2 for z/OS v11", "DB2/ZOS", 11, 0, 0),
			new DatabaseMapping("DB2 for z/OS v12", "DB2/ZOS", 12, 0, 0),
			new DatabaseMapping("DB2 10 for LUW", "DB2/UDB", 10, 0, 0),
			new DatabaseMapping("DB2 10.5 for LUW", "DB2/UDB", 10, 5, 0),
			new DatabaseMapping("DB2 11 for LUW", "DB2/UDB", 11, 0, 0),
			new DatabaseMapping("DB2 10 for z/OS", "DB2/ZOS", 10, 0, 0),

			//IBM DB2 for i
			new DatabaseMapping("DB2 UDB for iSeries v5", "AS/400", 5, 0, 0), 
			new DatabaseMapping("DB2 for i v6", "AS/400", 6, 0, 0),
			new DatabaseMapping("DB2 for i v7", "AS/400", 7, 0, 0),

			//HIVE
			new DatabaseMapping("Apache Hadoop HIVE", "HIVE", 1, 0, 0),
			new DatabaseMapping("Apache Hadoop Hive 0.12", "HIVE", 1, 0, 0),
			new DatabaseMapping("Amazon EMR HIVE", "HIVE", 1, 0, 0),
			new DatabaseMapping("Amazon Redshift", "REDSHIFT", 1, 0, 0),
			new DatabaseMapping("Athena", "AMAZONATHENA", 1, 0, 0),
			new DatabaseMapping("Cloudera Impala 2.0", "HIVE", 1, 0, 0),
			new DatabaseMapping("Databricks", "HIVE", 1, 0, 0),
			
			new DatabaseMapping("Denodo 7", "DENODO", 7, 0, 0),
			new DatabaseMapping("Denodo 8", "DENODO", 8, 0, 0),
			new DatabaseMapping("Derby 10 Embedded", "DERBY", 10, 0, 0),
			
			new DatabaseMapping("Generic JDBC datasource", "JDBC", 3, 0, 0),
			
			new DatabaseMapping("GreenPlum 3", "POSTGRESQL", 3, 0, 0),
			new DatabaseMapping("GreenPlum 4", "POSTGRESQL", 4, 0, 0),
			new DatabaseMapping("GreenPlum 5", "POSTGRESQL", 5, 0, 0),
			new DatabaseMapping("GreenPlum 6", "POSTGRESQL", 6, 0, 0),
			
			new DatabaseMapping("Google BigQuery", "GOOGLE BIGQUERY", 1, 0, 0),
			new DatabaseMapping("BigQuery", "GOOGLE BIGQUERY", 1, 0, 0),

			new DatabaseMapping("HP Neoview", "NONSTOP SQL", 1, 0, 0),
			new DatabaseMapping("HP Vertica 11", "HP VERTICA", 11, 0, 0),
			new DatabaseMapping("HP Vertica 12", "HP VERTICA", 12, 0, 0),
			
			new DatabaseMapping("Hive in Amazon EMR 5", "HIVE", 1, 0, 0),
			new DatabaseMapping("Hive in Amazon EMR 6", "HIVE", 1, 0, 0),
			new DatabaseMapping("Hive in CDH 6", "HIVE", 1, 0, 0),
			new DatabaseMapping("Hive in CDP 7", "HIVE", 1, 0, 0),
			new DatabaseMapping("Hive in MEP 7", "HIVE", 1, 0, 0),
			new DatabaseMapping("Hive in MEP 8", "HIVE", 1, 0, 0),
			new DatabaseMapping("Hive in HDP 3", "HIVE", 1, 0, 0),
			
			new DatabaseMapping("HSQLDB 1.8 Embedded", "JDBC", 3, 0, 0),

			new DatabaseMapping("Impala in MEP 7", "HIVE", 1, 0, 0),
			new DatabaseMapping("Impala in CDH 6", "HIVE", 1, 0, 0),
			new DatabaseMapping("Impala in CDP 7", "HIVE", 1, 0, 0),

			new DatabaseMapping("Informix Dynamic Server 11", "INFORMIX", 11, 0, 0),
			new DatabaseMapping("Informix Dynamic Server 12","INFORMIX", 12, 0, 0),
			new DatabaseMapping("Informix Dynamic Server 14","INFORMIX", 14, 0, 0),
			new DatabaseMapping("Ingres Database 9", "INGRES", 9, 0, 0),
			new DatabaseMapping("MS SQL Server 6.5", "MICROSOFT SQL SERVER", 6, 5, 0),
			new DatabaseMapping("MS SQL Server 7.x", "MICROSOFT SQL SERVER", 7, 0, 0),
			new DatabaseMapping("MS SQL Server 2000", "MICROSOFT SQL SERVER", 8, 0, 0),
			new DatabaseMapping("MS SQL Server 2005", "MICROSOFT SQL SERVER", 9, 0, 0),
			new DatabaseMapping("MS SQL Server 2008", "MICROSOFT SQL SERVER", 10, 0, 0),
			new DatabaseMapping("MS SQL Server 2012", "MICROSOFT SQL SERVER", 11, 0, 0),
			new DatabaseMapping("MS SQL Server 2014", "MICROSOFT SQL SERVER", 12, 0, 0),
			new DatabaseMapping("MS SQL Server 2016", "MICROSOFT SQL SERVER", 13, 0, 0),
			new DatabaseMapping("MS SQL Server 2017", "MICROSOFT SQL SERVER", 14, 0, 0),
			new DatabaseMapping("MS SQL Server 2019", "MICROSOFT SQL SERVER", 15, 0, 0),
			new DatabaseMapping("MS SQL Server 2022", "MICROSOFT SQL SERVER", 16, 0, 0),
			
			new DatabaseMapping("MS Parallel Data Warehouse", "MICROSOFT SQL SERVER", 10, 0, 0),

			new DatabaseMapping("Azure SQL Database", "MICROSOFT SQL AZURE", 1, 0, 0),
			new DatabaseMapping("Azure SQL Data Warehouse", "MICROSOFT SQL AZURE", 1, 0, 0),
			new DatabaseMapping("Azure Synapse Analytics", "MICROSOFT SQL AZURE", 1, 0, 0),
			
			
			new DatabaseMapping("Netezza Server 4", "NETEZZA", 4, 0, 0),
			new DatabaseMapping("Netezza Server 5", "NETEZZA", 5, 0, 0),
			new DatabaseMapping("Netezza Server 6", "NETEZZA", 6, 0, 0),
			new DatabaseMapping("Netezza Server 7", "NETEZZA", 7, 0, 0),
			new DatabaseMapping("Netezza Server", "NETEZZA", 7, 0, 0),

			new DatabaseMapping("Netezza Performance Server", "NETEZZA", 7, 0, 0),
			
			new DatabaseMapping("IBM Puredata (Netezza) Server 6", "NETEZZA", 6, 0, 0),		
			new DatabaseMapping("IBM Puredata (Netezza) Server 7", "NETEZZA", 7, 0, 0),

			new DatabaseMapping("MariaDB", "MYSQL", 1, 0, 0),
			new DatabaseMapping("MySQL 5", "MYSQL", 5, 0, 0),
			new DatabaseMapping("MySQL 8", "MYSQL", 8, 0, 0),
			new DatabaseMapping("MySQL in Amazon Aurora", "MYSQL", 8, 0, 0),
			
			new DatabaseMapping("MongoDB", "MONGODB", 1, 0, 0),

			new DatabaseMapping("Oracle 8.0", "ORACLE", 8, 0, 0),
			new DatabaseMapping("Oracle 8.1", "ORACLE", 8, 1, 0),
			new DatabaseMapping("Oracle 9", "ORACLE", 9, 0, 0),
			new DatabaseMapping("Oracle 10", "ORACLE", 10, 0, 0),
			new DatabaseMapping("Oracle 11", "ORACLE", 11, 0, 0),
			new DatabaseMapping("Oracle 12", "ORACLE", 12, 0, 0),
			new DatabaseMapping("Oracle 12c", "ORACLE", 12, 0, 0),
			new DatabaseMapping("Oracle 12c Release 2", "ORACLE", 12, 2, 0),
			new DatabaseMapping("Oracle 18c", "ORACLE", 18, 0, 0),
			new DatabaseMapping("Oracle 19c", "ORACLE", 19, 0, 0),
			new DatabaseMapping("Oracle 21c", "ORACLE", 21, 0, 0),
			
			new DatabaseMapping("Oracle Cloud", "ORACLE", 21, 0, 0),

			new DatabaseMapping("Oracle Exadata", "ORACLE", 11, 0, 0),
			new DatabaseMapping("Oracle Exadata 11", "ORACLE", 11, 0, 0),
			new DatabaseMapping("Oracle Exadata 12", "ORACLE", 12, 0, 0),
			new DatabaseMapping("Oracle Exadata 18c", "ORACLE", 18, 0, 0),
			new DatabaseMapping("Oracle Exadata 19c", "ORACLE", 19, 0, 0),

			new DatabaseMapping("PostgreSQL 8", "POSTGRESQL", 8, 0, 0),
			new DatabaseMapping("PostgreSQL 9", "POSTGRESQL", 9, 0, 0),
			new DatabaseMapping("PostgreSQL 10", "POSTGRESQL", 10, 0, 0),
			new DatabaseMapping("PostgreSQL 11", "POSTGRESQL", 11, 0, 0),
			new DatabaseMapping("PostgreSQL 12", "POSTGRESQL", 12, 0, 0),
			new DatabaseMapping("PostgreSQL 13", "POSTGRESQL", 13, 0, 0),
			new DatabaseMapping("PostgreSQL 14", "POSTGRESQL", 14, 0, 0),
			new DatabaseMapping("PostgreSQL 15", "POSTGRESQL", 15, 0, 0),
			new DatabaseMapping("PostgreSQL in Amazon Aurora", "AMAZONAURORA", 1, 0, 0),
			
			new DatabaseMapping("Progress OpenEdge 10", "PROGRESS", 10, 0, 0),
			new DatabaseMapping("Progress OpenEdge 12", "PROGRESS", 12, 0, 0),
			new DatabaseMapping("MaxDB", "ADABAS D", 7, 7, 0),
			new DatabaseMapping("MaxDB 7.7", "ADABAS D", 7, 7, 0),
			
			new DatabaseMapping("SAP HANA database 1.0", "SAP HANA", 1, 0, 0),
			new DatabaseMapping("SAP HANA database 2.0", "SAP HANA", 2, 0, 0),
			new DatabaseMapping("SAP HANA http", "SAP HANA", 1, 0, 0),
			new DatabaseMapping("SAP HANA", "SAP HANA", 1, 0, 0),
			new DatabaseMapping("SAP HANA 2.0", "SAP HANA", 2, 0, 0),
			new DatabaseMapping("SAP HANA Cloud", "SAP HANA", 2, 0, 0),
			new DatabaseMapping("SAP Datasphere", "SAP HANA", 2, 0, 0), 
			
			new DatabaseMapping("Snowflake", "SNOWFLAKE", 1, 0, 0),
			
			
			new DatabaseMapping("Spark in HDP 3", "HIVE", 1, 0, 0),
			new DatabaseMapping("Spark in MEP 7", "HIVE", 1, 0, 0),
			new DatabaseMapping("Spark in MEP 8", "HIVE", 1, 0, 0),

			new DatabaseMapping("SQlite", "POSTGRESQL", 8, 0, 0),		
						
			new DatabaseMapping("Sybase Adaptive Server Enterprise 15", "SYBASE AS ENTERPRISE", 15, 0, 0),
			new DatabaseMapping("Sybase Adaptive Server Enterprise 15.5", "SYBASE AS ENTERPRISE", 15,5 , 0),			
			new DatabaseMapping("Sybase Adaptive Server Enterprise 16", "SYBASE AS ENTERPRISE", 16, 0, 0),

			
			
			new DatabaseMapping("Sybase ASIQ 12", "SYBASE IQ", 12, 0, 0),
			new DatabaseMapping("Sybase IQ 15", "SYBASE IQ", 15, 0, 0),		
			new DatabaseMapping("Sybase IQ 16", "SYBASE IQ", 16, 0, 0),
			
			new DatabaseMapping("Sybase SQL Anywhere 10", "SYBASE SQL ANYWHERE", 10, 0, 0),
			new DatabaseMapping("Sybase SQL Anywhere 11", "SYBASE SQL ANYWHERE", 11, 0, 0),
			new DatabaseMapping("Sybase SQL Anywhere 12", "SYBASE SQL ANYWHERE", 12, 0, 0),
			new DatabaseMapping("Sybase SQL Anywhere 16", "SYBASE SQL ANYWHERE", 16, 0, 0),
			new DatabaseMapping("Sybase SQL Anywhere 17", "SYBASE SQL ANYWHERE", 17, 0, 0),

			new DatabaseMapping("Teradata V2 R3", "TERADATA", 2, 3, 0),
			new DatabaseMapping("Teradata V2 R6", "TERADATA", 2, 6, 0),		
			new DatabaseMapping("Teradata 12", "TERADATA", 12, 0, 0),
			new DatabaseMapping("Teradata 13", "TERADATA", 13, 0, 0),
			new DatabaseMapping("Teradata 14", "TERADATA", 14, 0, 0),
			new DatabaseMapping("Teradata 15", "TERADATA", 15, 0, 0),
			new DatabaseMapping("Teradata 16", "TERADATA", 16, 0, 0),
			new DatabaseMapping("Teradata 17", "TERADATA", 17, 0, 0),
			
			new DatabaseMapping("PrestoDB", "PRESTO", 1, 0, 0),
			new DatabaseMapping("Trinodb", "PRESTO", 1, 0, 0),
			
			// Generic ODBC
			new DatabaseMapping("Generic ODBC datasource", "ODBC", 2, 0, 0),
			new DatabaseMapping("Generic ODBC3 datasource", "ODBC", 3, 0, 0),

			// Microsoft Access 
			new DatabaseMapping("MS Access 97", "ACCESS", 8, 0, 0),
			new DatabaseMapping("MS Access 2000", "ACCESS", 9, 0, 0),
			new DatabaseMapping("MS Access 2002", "ACCESS", 10, 0, 0),
			new DatabaseMapping("MS Access 2003", "ACCESS", 11, 0, 0),
			new DatabaseMapping("MS Access 2007", "ACCESS", 12, 0, 0),
			new DatabaseMapping("MS Access 2010", "ACCESS", 14, 0, 0),
			new DatabaseMapping("MS Access 2013", "ACCESS", 15, 0, 0),

			// Microsoft Excel
			new DatabaseMapping("MS Excel 2003", "ODBC", 2, 0, 0),
			new DatabaseMapping("MS Excel 2007", "ODBC", 2, 0, 0),
			new DatabaseMapping("MS Excel 2010", "ODBC", 2, 0, 0),
			new DatabaseMapping("MS Excel 2013", "ODBC", 2, 0, 0), 
			
			new DatabaseMapping("Text Files", "FILE", 1, 0, 0),

			new DatabaseMapping("OpenAccess for Salesforce", "ODBC", 2, 0, 0),
			new DatabaseMapping("Generic OLEDB Provider", "ODBC", 2, 0, 0),

			
			//Oracle Applications
			new DatabaseMapping("Oracle EBS", "ORACLE", 11, 0, 0),
			
			//Data Federator
			new DatabaseMapping("Data Federator Server", "ODBC", 2, 0, 0),
			new DatabaseMapping("Data Federator Server XI R3", "ODBC", 2, 0, 0),
			new DatabaseMapping("Data Federator Server XI R4", "ODBC", 2, 0, 0),

			//SAP
			new DatabaseMapping("mySAP ERP 2004", "SAP_R3", 9, 0, 0),
			new DatabaseMapping("SAP BI platform CMS system database", "ODBC", 2, 0, 0),
			new DatabaseMapping("SAP BI Solution WebI change source", "ODBC", 2, 0, 0),
			new DatabaseMapping("SAP ERP 6", "SAP_R3", 6, 0, 0),
			new DatabaseMapping("SAP R/3 Release 4", "SAP_R3", 4, 0, 0),
			new DatabaseMapping("SAP Netweaver BI 7.x", "SAP_BW", 7, 0, 0),
			new DatabaseMapping("SAP Business Warehouse", "SAP_BW", 7, 0, 0),
			new DatabaseMapping("SAP NetWeaver Business Warehouse", "SAP_BW", 7, 0, 0),
			new DatabaseMapping("SAP BW 7.x", "SAP_BW", 7, 0, 0),
			new DatabaseMapping("SAP BW (incl. BW/4HANA and S/4HANA)", "SAP_BW", 7, 0, 0),


			//SSAS
			new DatabaseMapping("MS Analysis Services 2005", "MICROSOFT SSAS API", 9, 0, 0),
			new DatabaseMapping("Microsoft Analysis Services 2005", "MICROSOFT SSAS API", 9, 0, 0),
			new DatabaseMapping("Microsoft Analysis Services 2008", "MICROSOFT SSAS API", 10, 0, 0),
			new DatabaseMapping("Microsoft Analysis Services 2012", "MICROSOFT SSAS API", 11, 0, 0),

			//Hyperion Essbase
			new DatabaseMapping("Hyperion Essbase 9", "ORACLE HYPERION EIS", 9, 0, 0),
			new DatabaseMapping("Hyperion Essbase 11.x", "ORACLE HYPERION EIS", 11, 0, 0),

			//Web services and XML
			new DatabaseMapping("Web Services (WSDL 1.1)", "ODBC", 2, 0, 0),
			new DatabaseMapping("XML Files", "XML ODBC", 2, 0, 0),
	};

	/**
	 * A separate table searched only by findNetworkLayer, so a name such as "ODBC" resolves here
	 * but returns null from findDatabaseMapping, and "XML Files" resolves only as a database type
	 * while "XML" resolves only as a network layer.
	 */
	private static DatabaseMapping networkLayerArray[] = {
				//JDBC
				new DatabaseMapping("JDBC", "JDBC", 2, 0, 0),
				new DatabaseMapping("JDBC Drivers", "JDBC", 2, 0, 0),

				//ODBC
				new DatabaseMapping("ODBC", "ODBC", 2, 0, 0),
				new DatabaseMapping("ODBC Drivers", "ODBC", 2, 0, 0), 
				
				//Oracle native client
			    new DatabaseMapping("Oracle OCI", "ORACLE", 8, 0, 0),
			    new DatabaseMapping("Oracle Client", "ORACLE", 8, 0, 0),
			    
			    new DatabaseMapping("Web Services", "ODBC", 2, 0, 0),
			    new DatabaseMapping("Web Service Connector", "ODBC", 2, 0, 0),
			    
			    new DatabaseMapping("XML", "XML ODBC", 2, 0, 0)
			   
	};

	/**
	 * Names already warned about as database types; entries are only ever added, so the set keeps
	 * every distinct unknown name seen since the class loaded.
	 */
	private static Set<String> unknownDatabaseTypes = new HashSet<String>();
	/**
	 * Same role as the set above but for network layer names, kept apart so one name can be warned
	 * about once as each kind.
	 */
	private static Set<String> unknownNetworkLayers = new HashSet<String>();

	/**
	 * Returns the first entry in the database type table whose name equals the argument ignoring
	 * case, or null if none does. No trimming or partial matching is done: "mysql 8" returns the
	 * MYSQL 8.0.0 entry, but "MySQL" and "MySQL 8 " both return null. A null argument makes
	 * compareToIgnoreCase throw NullPointerException on the first entry.
	 */
	public static DatabaseMapping findDatabaseMapping(String boType) {
		for (DatabaseMapping mapping : targetDatabaseArray) {
			// compareToIgnoreCase returns zero only when both strings have the same length and
			// every character pair matches after case folding, so it acts here as a
			// case-insensitive equality test.
			if (mapping.boType.compareToIgnoreCase(boType) == 0) {
				return mapping;
			}
		}

		// Reached when no entry matched; callers are expected to handle null, for example by
		// calling complainUnknownDatabaseType with the same name.
		return null;
	}
	
	
	/**
	 * Works like findDatabaseMapping but over the network layer table: "jdbc drivers" returns the
	 * JDBC 2.0.0 entry and "Oracle Client" returns ORACLE 8.0.0, while an unlisted name returns
	 * null.
	 */
	public static DatabaseMapping findNetworkLayer(String boType) {
		for (DatabaseMapping mapping : networkLayerArray) {
			if (mapping.boType.compareToIgnoreCase(boType) == 0) {
				return mapping;
			}
		}

		return null;
	}

	// Warns only once per unknown type
	public static void complainUnknownDatabaseType(String boType) {
		// The set check is case-sensitive, unlike the lookups, so "Foo" and "FOO" are each warned
		// about once. HashSet accepts null, so a null name is recorded and warned about once as
		// well.
		if (!unknownDatabaseTypes.contains(boType)) {
			// Recording the name before logging means a second call with the same string finds it
			// in the set and logs nothing.
			unknownDatabaseTypes.add(boType);
			// The name is passed as the single message argument so the warning shows which type
			// could not be resolved.
			MBI_BOCOM.WRN_CONNECTION_TYPE_UNKNOWN.log(new Object[] { boType });
		}
	}

	// Warns only once per unknown network layer
	public static void complainUnknownNetworkLayer(String boType) {
		// Same once-per-exact-string rule as complainUnknownDatabaseType, but checked against the
		// separate network layer set, so a name already warned about as a database type still gets
		// one warning here.
		if (!unknownNetworkLayers.contains(boType)) {
			unknownNetworkLayers.add(boType);
			// Logs the network layer warning with the unresolved name as its only argument; later
			// calls with the same string skip this line because the name is already in the set.
			MBI_BOCOM.WRN_NETWORK_LAYER_UNKNOWN.log(new Object[] { boType });
		}
	}

}
