/*
 * Downloads Power BI Report Server REST v2.0 resources into a local file store and turns the JSON
 * answers into catalog item objects. Each public method builds an API path, turns it into a full
 * URL with prepareUrl, and asks the BackupStorage for a file keyed by that path plus a name prefix
 * and suffix. The request runs only when that file is missing or empty, so a populated file is
 * reused on later calls. The list methods parse the file and raise an MIRException when the server
 * returned an error object. The content methods return the file itself, and only Power BI report
 * content is checked against the download size limit.
 */
package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.bridges.bridgelib.BackupStorage;
import MITI.bridges.cache.MIMBCache;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Inherits prepareUrl, executeGetRequest and the UTF8 charset from the common client; this
 * subclass adds file caching and the size limit.
 */
public class RestClient extends MITI.bridges.MicrosoftPowerBI.Common.RestClient
{
   /* ************************************************************************
    *
    * Private properties.
    *
    **************************************************************************/
   // Download limits
   private long      maximumDownloadSize;

   // Location of the cache
   private BackupStorage fileStorage;

   // Logging
   private MIRLogger logger;

   // File extensions
   public static final String FILE_EXTENSION_DATASOURCE      = "rds";
   /**
    * The content methods below pass the same extensions as literals, so a change here does not
    * reach them.
    */
   public static final String FILE_EXTENSION_DATASET         = "rsd";
   public static final String FILE_EXTENSION_PAGINATEDREPORT = "rdl";
   public static final String FILE_EXTENSION_POWERBIREPORT   = "pbix";
   public static final String FILE_EXTENSION_JSON            = "json";
   /**
    * Appended to an item id to name its cache file; for id "abc" the file name starts with
    * "abc_DataSources".
    */
   private static final String PREFIX_DATASOURCES    = "_DataSources";
   private static final String PREFIX_DATASETS       = "_DataSets";

   public RestClient(String host, MIRLogger logger, MIMBCache cache, BackupStorage storage, long maximumDownloadSize) throws MIRException
   {
      super(host, null);

      // The logger is only handed to JsonUtil.parseJson when a response file is parsed.
      this.logger                = logger;
      this.fileStorage           = storage;
      this.maximumDownloadSize   = maximumDownloadSize;

   }

   /**
    * A file of length zero counts as not available, so a file that exists but is empty is
    * requested again instead of being parsed.
    */
   public static boolean isAvailable(File catalogItemContentFile){
      return(((catalogItemContentFile != null) && catalogItemContentFile.exists()) && catalogItemContentFile.length() > 0);
   }

   public SystemInfo getSystemInfo() throws MIRException {

      // Generate request URL and request filename
      String functionURL = "/api/v2.0/System";
      String URL = prepareUrl(functionURL);
      String prefix = "System";
      String suffix = ".json";
      // The cache file here is named from prefix "System" and suffix ".json" and is tied to the
      // fixed System path.
      File output = fileStorage.getFile(functionURL, prefix, suffix);

      // Execute request if not cached
      if(!isAvailable(output)) {
         executeGetRequest(URL, output);
      }
      JSONObject json = JsonUtil.parseJson(output, UTF8, logger);


      // A response that JsonUtil cannot parse yields null rather than an exception.
      return json != null ? new SystemInfo(json) : null;
   }


   public List<CatalogItem> getCatalogItems() throws MIRException  {
      List<CatalogItem> catalogItems = new ArrayList<>();
      String functionURL = "/api/v2.0/CatalogItems";
      String URL = prepareUrl(functionURL);

      String prefix = "CatalogItems";
      String suffix = ".json";

      File output = fileStorage.getFile(functionURL, prefix, suffix);

      // Execute request if not cached
      if(!isAvailable(output)) {
         executeGetRequest(URL, output);
      }

      JSONObject json = JsonUtil.parseJson(output, UTF8, logger);
      if(json!=null){
         // The server lists items under "value"; any other shape gives an empty list, unless an
         // error object is present.
         Object arrValue = json.get("value");
         if(arrValue != null && arrValue instanceof JSONArray){
            JSONArray catalogItemsArr = (JSONArray) arrValue;
            for(Object o: catalogItemsArr){
               if(o instanceof JSONObject){
                  CatalogItem catalogItem = null;
                  // Each entry is mapped by its "Type" string to a subclass; "Report" becomes a
                  // PaginatedReport, and types not listed here are dropped.
                  String type = (String) ((JSONObject) o).get("Type");
                  if(type.equals("Folder")){
                     catalogItem = new Folder((JSONObject) o);
                  } else if(type.equals("PowerBIReport")){
                     catalogItem = new PowerBIReport((JSONObject) o);
                  } else if(type.equals("DataSet")){
                     catalogItem = new DataSet((JSONObject) o);
                  } else if(type.equals("DataSource")){
                     catalogItem = new DataSource((JSONObject) o);
                  } else if(type.equals("Report")){
                     catalogItem = new PaginatedReport((JSONObject) o);
                  }

                  if(catalogItem!=null){
                     catalogItems.add(catalogItem);
                  }
               }
            }
         }

         // The error check runs after the items are collected, so any items already built are
         // discarded when the response also holds an error object.
         Object error = json.get("error");
         if(error != null){
            String errorCode = (String)((JSONObject) error).get("code");
            String errorMessage = (String) ((JSONObject) error).get("message");
            // The error text joins code and message, for example "rsItemNotFound: ..." becomes
            // part of the message along with the URL.
            throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(URL, errorCode + ": " + errorMessage));
         }
      }

      return catalogItems;
   }

   public List<DataSource> getDataSources() throws MIRException{
      List<DataSource> dataSources = new ArrayList<>();
      String functionURL = "/api/v2.0/DataSources";
      String URL = prepareUrl(functionURL);

      String prefix = "DataSources";
      String suffix = ".json";

      File output = fileStorage.getFile(functionURL, prefix, suffix);

      // Execute request if not cached
      if(!isAvailable(output)) {
         executeGetRequest(URL, output);
      }

      JSONObject json = JsonUtil.parseJson(output, UTF8, logger);
      if(json!=null){
         Object arrValue = json.get("value");
         if(arrValue != null && arrValue instanceof JSONArray){
            JSONArray catalogItemsArr = (JSONArray) arrValue;
            for(Object o: catalogItemsArr){
               if(o instanceof JSONObject){
                  DataSource dataSource = null;
                  String type = (String) ((JSONObject) o).get("Type");
                  // Entries from the DataSources endpoint are kept only when their Type is
                  // "DataSource"; other types are skipped.
                  if(type.equals("DataSource")){
                     dataSource = new DataSource((JSONObject) o);
                  }

                  if(dataSource!=null){
                     dataSources.add(dataSource);
                  }
               }
            }
         }

         Object error = json.get("error");
         if(error != null){
            String errorCode = (String)((JSONObject) error).get("code");
            String errorMessage = (String) ((JSONObject) error).get("message");
            throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(URL, errorCode + ": " + errorMessage));
         }
      }

      return dataSources;
   }

   public List<DataSource> getPowerBIReportDataSources(PowerBIReport report) throws MIRException {
      List<DataSource> catalogItems = new ArrayList<>();
      String functionURL = String.format("/api/v2.0/PowerBIReports(%s)/DataSources", report.getId());
      String URL = prepareUrl(functionURL);

      // The cache file is named per report, so each report's data source list is stored and reused
      // separately.
      String prefix = report.getId() + PREFIX_DATASOURCES;
      String suffix = "." + FILE_EXTENSION_JSON;

      File output = fileStorage.getFile(functionURL, prefix, suffix);

      // Execute request if not cached
      if(!isAvailable(output)) {
         executeGetRequest(URL, output);
      }

      JSONObject json = JsonUtil.parseJson(output, UTF8, logger);
      if(json!=null){
         Object arrValue = json.get("value");
         if(arrValue != null && arrValue instanceof JSONArray){
            JSONArray DataSources = (JSONArray) arrValue;
            for(Object o: DataSources){
               if(o instanceof JSONObject){
                  // Unlike getDataSources, no Type filter is applied: every JSON object in "value"
                  // becomes a DataSource.
                  catalogItems.add(new DataSource((JSONObject) o));
               }
            }
         }

         Object error = json.get("error");
         if(error != null){
            String errorCode = (String)((JSONObject) error).get("code");
            String errorMessage = (String) ((JSONObject) error).get("message");
            throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(URL, errorCode + ": " + errorMessage));
         }
      }

      return catalogItems;
   }

   public File getPowerBIReportContent(PowerBIReport powerBIReport) throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/PowerBIReports(%s)/Content/$value", powerBIReport.getId());
      String URL = prepareUrl(functionUrl);
      // The only caller that passes checkSize true, so only .pbix downloads are subject to
      // maximumDownloadSize.
      return getCatalogItemContent(powerBIReport, functionUrl, URL, powerBIReport.getId(), "pbix", true);
   }

   private void complainLargeModelDownload(String path, String id, long size)
   {
      // Integer division rounds down; 5,500,000 bytes gives 5,500,000 / 1024 = 5371, then 5371 /
      // 1024 = 5 MB in the warning.
      Long sizeMb = size / 1024 / 1024;
      MBI_PWBI.WARN_SKIP_LARGE_MODEL_DOWNLOAD.log(path, id, sizeMb.toString());
   }

   public File getPaginatedReportDataSources(PaginatedReport paginatedReport) throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/Reports(%s)/DataSources", paginatedReport.getId());
      String URL = prepareUrl(functionUrl);
      // Returns the raw JSON file rather than parsed DataSource objects, leaving parsing to the
      // caller.
      return getCatalogItemContent(paginatedReport, functionUrl, URL, paginatedReport.getId() + PREFIX_DATASOURCES, "json", false);
   }

   public File getPaginatedReportSharedDataSets(PaginatedReport paginatedReport) throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/Reports(%s)/SharedDataSets", paginatedReport.getId());
      String URL = prepareUrl(functionUrl);
      // The "_DataSets" suffix keeps this file apart from the report's data source file, which
      // shares the same id.
      return getCatalogItemContent(paginatedReport, functionUrl, URL, paginatedReport.getId() + PREFIX_DATASETS, "json", false);
   }

   public File getPaginatedReportContent(PaginatedReport paginatedReport )
         throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/Reports(%s)/Content/$value", paginatedReport.getId());
      String URL = prepareUrl(functionUrl);
      // The report's definition is stored under its id with the "rdl" extension.
      return getCatalogItemContent(paginatedReport, functionUrl, URL, paginatedReport.getId(), "rdl", false);
   }

   public File getDataSetDataSources(DataSet dataSet ) throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/DataSets(%s)/DataSources", dataSet.getId());
      String URL = prepareUrl(functionUrl);
      // Same naming scheme as for reports, id plus "_DataSources" with a json extension.
      return getCatalogItemContent(dataSet, functionUrl, URL, dataSet.getId() + PREFIX_DATASOURCES, "json", false);
   }

   public File getDataSetContent(DataSet dataSet ) throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/DataSets(%s)/Content/$value", dataSet.getId());
      String URL = prepareUrl(functionUrl);
      // Shared dataset definitions are stored as "rsd" files named by dataset id.
      return getCatalogItemContent(dataSet, functionUrl, URL, dataSet.getId(), "rsd", false);
   }

   public File getDataSourceContent(DataSource dataSource) throws MIRException
   {
      String functionUrl = String.format("/api/v2.0/DataSources(%s)/Content/$value", dataSource.getId());
      String URL = prepareUrl(functionUrl);
      // Data source definitions are stored as "rds" files named by data source id.
      return getCatalogItemContent(dataSource, functionUrl, URL, dataSource.getId(), "rds", false);
   }

   /**
    * Shared by all the content methods; fileName becomes the storage prefix and type the
    * extension, so for id "abc" and type "rdl" the file ends in "abc.rdl".
    */
   private File getCatalogItemContent(CatalogItem catalogItem, String functionUrl, String URL, String fileName, String type, boolean checkSize) throws MIRException
   {
      String prefix = fileName;
      String suffix = "." + type;
      File output = fileStorage.getFile(functionUrl, prefix, suffix);

      // Skip items over the download limit, otherwise execute request if not cached
      if(checkSize && catalogItem.getSize() > maximumDownloadSize){
         complainLargeModelDownload(catalogItem.getPath(),catalogItem.getId(), catalogItem.getSize());
      }else{
         if(!isAvailable(output)) {
            executeGetRequest(URL, output);
         }
      }

      // The file is returned even when the download was skipped for size, so callers should test
      // it with isAvailable before reading.
      return output;
   }

}
