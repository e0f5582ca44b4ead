/*
 * Wraps the Power BI REST API: it reads workspaces (groups), dashboards, tiles, reports, pages,
 * datasets, datasources, dataflows, gateways, imports, features and admin workspace scans, creates
 * datasets and adds table rows. Most read methods follow one path: build a relative path (admin or
 * regular variant, group-scoped or personal), get a file from the BackupStorage for that path,
 * download into it only when isAvailable says it is missing or empty, then parse the JSON and turn
 * each object of its array into an sdk type. In most read methods a failed download is only logged
 * and parsing goes on with whatever the file holds, while an "error" object in a parsed response
 * is raised as an MIRException. The admin flag set at construction picks the endpoint family for
 * each call, so setBackupStorage has to run before the first request for responses to land in the
 * intended storage.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Azure.Environment.CloudEnvironment;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.AvailableFeature;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Dashboard;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DashboardTile;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataFlow;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSet;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DataSource;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.DatasetToDataflowLink;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Gateway;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.GatewayDataSource;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Group;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Groups;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Import;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.ModifiedWorkspace;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Parameter;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReport;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.PowerBIReportPage;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.ScanRequest;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.ScanResult;
import MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk.Table;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.bridges.bridgelib.BackupStorage;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.concurrent.MIRThreadPoolManager;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.StringDigest;
import MITI.util.log.MIRLogger;
import MITI.util.rest.RestUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Microsoft PowerBi rest api client.
 *
 */
public class RestClient extends MITI.bridges.MicrosoftPowerBI.Common.RestClient
{
  /** PowerBI client-id value */
  public static final String CLIENT_POWERBI_MSOLAP = "powerbi-msolap";
  
  /** filter excluding deleted workspaces */
  private static final String WORKSPACE_FILTER_NOT_DELETED = "state ne 'Deleted'";
  

  //*** Local Variables ***// 
  
  private MIRLogger logger = null;
  /** if true, then use the administrator API */
  private boolean admin = false;
  /** storage of the downloaded API responses */
  private BackupStorage fileStorage = null;
  
  
  /**
   * Constructor
   * 
   * @param baseUrl
   * @param client
   * @param admin
   * @param logger
   * @throws MIRException
   */
  public RestClient(final String baseUrl, final AzureADClient client, final boolean admin, final MIRLogger logger) throws MIRException
  {
    // The parent class keeps the base URL and the client; prepareUrl, executeGetRequest,
    // executePostRequest and UTF8 used throughout this class come from it.
    super(baseUrl, client);
    this.logger = logger;
    this.admin = admin;
    
    // A default storage is created here so fileStorage is non-null from the start;
    // setBackupStorage may replace it, and whichever storage is in place decides where response
    // files go and whether an earlier response is reused.
    fileStorage = new BackupStorage(null, false, logger);
  }

  
  /**
   * Replaces the response storage. A null argument is ignored, so the field keeps the storage made
   * in the constructor and the getFile calls below never see a null field; files written before
   * the switch stay in the previous storage.
   */
  public void setBackupStorage(final BackupStorage storage)
  {
    if (storage != null)
      fileStorage = storage;
  }
  
  /**
   * A response file counts as present only when it exists and holds at least one byte, so a
   * zero-length file leads to a new request rather than being parsed as a stored answer.
   */
  private static boolean isAvailable(final File file)
  {
    return file.exists() && file.length() > 0;
  }
  
  /**
   * 
   * @param groupFilter
   * @return all groups matching the filter
   * @throws MIRException
   */
  public List<Group> getGroups(final String groupFilter) throws MIRException
  {
    // Page size used for the first page and for each later page; the first request always starts
    // at skip 0.
    final int top = 5000;
    
    int skip = 0;
    
    // Keyed by group id, so a group returned on two pages is kept once; insertion order puts the
    // first page's groups first, then the later pages in ascending skip order.
    final Map<String, Group> groups = new LinkedHashMap<>();
    
    // The first page is fetched on the calling thread; whether its response carries a count
    // decides which of the two paging strategies below fetches the rest.
    Groups result = getGroups(top, skip, groupFilter);
    collect(result, groups);
    
    if (result.getTotalCount() != null)
    {
      // Groups still to fetch after the first page. Example: a count of 12000 leaves 7000, so a
      // task is made for skip 5000 (2000 left) and one for skip 10000 (-3000 left, loop stops),
      // giving two more pages. A count of 5000 or less leaves zero or less, so no task is made and
      // the pool is never created.
      long total = result.getTotalCount() - top;
      
      skip += top;
      
      final List<DownloadGroupsTask> tasks = new ArrayList<>();
      
      while (total > 0)
      {
        tasks.add(new DownloadGroupsTask(this, skip, top, groupFilter));
        total = total - top;
        skip += top;
      }
      
      if (!tasks.isEmpty())
      {
        // Up to 16 threads download the remaining pages; results are read only after invokeTasks
        // and close have returned.
        final MIRThreadPoolManager threadPool = new MIRThreadPoolManager("PowerBIGroups", 16, logger);

        threadPool.invokeTasks(tasks);
        threadPool.close();
      
        // Tasks are read in list order, which is ascending skip, so the merge order doesn't depend
        // on which thread finished first. A failed task adds nothing and isn't retried, so a page
        // can be missing from the result without any exception here.
        for (final DownloadGroupsTask task : tasks)
        {
          if (task.isSuccessful())
            collect(task.getGroups(), groups);
        }
      }
    }
    else
    {
      // total count unknown: download pages until a page is not full
      boolean complete = false;
      
      // The page at skip 0 is already collected, so the sequential download starts at the second
      // page.
      skip = 0 + top; 
      
      while (!complete)
      {
        final DownloadGroupsTask task = new DownloadGroupsTask(this, skip, top, groupFilter);
        // Runs on this thread, one page at a time, because without a count there is no known
        // number of pages to hand to a pool.
        task.call();
        
        if (task.isSuccessful())
        {
          result = task.getGroups();
          
          collect(result, groups);
          
          // A short page marks the end. Example: 5000 groups at skip 5000 move on to skip 10000,
          // where 1200 groups end the loop after the second call. A failed page also ends the
          // loop, keeping what was gathered so far.
          if (result.getGroups().size() < top)
            complete = true;
          else
            skip += top;
        }
        else
          complete = true;
      }
    }
    
    // Copies the map values into a new list, so changing the returned list doesn't touch the map.
    return new ArrayList<>(groups.values());
  }
  
  /**
   * Adds or replaces by id: with LinkedHashMap a later entry for an id already seen replaces the
   * object but keeps the id's original position.
   */
  private void collect(final Groups groups, final Map<String, Group> collection)
  {
    for (final Group group : groups.getGroups())
      collection.put(group.getId(), group);
  }

  
  /**
   * @param top
   * @param skip
   * @param filter
   * @return one page of groups
   * @throws MIRException
   */
  public Groups getGroups(final int top, final int skip, final String filter) throws MIRException
  {
    // Fetches one page and returns it with the response's total count, which stays null when the
    // response carries no Long @odata.count; getGroups uses that null to switch to sequential
    // paging.
    final List<Group> groups = new ArrayList<Group>();
    
    // get settings for API URL
    String urlString;
    // The admin flag only picks the endpoint; both variants receive the same top, skip and filter
    // parameters.
    if (admin)
      urlString = "/v1.0/myorg/admin/groups";
    else
      urlString = "/v1.0/myorg/groups";

    // add top filter parameter
    urlString += String.format("?$top=%d", top);

    // add skip filter parameter
    urlString += String.format("&$skip=%d", skip);
    
    // Deleted workspaces are excluded in both branches. Example: the filter "name eq 'Sales'"
    // becomes "(name eq 'Sales') and (state ne 'Deleted')"; the parentheses keep an "or" inside
    // the caller's filter from binding across the added clause. A null or empty filter sends only
    // the deleted-state clause, and the combined text is URL-encoded before it is appended.
    String effectiveFilter = null;
    if (filter != null && !filter.isEmpty())
    {
      effectiveFilter = "(" + filter + ") and (" + WORKSPACE_FILTER_NOT_DELETED + ")";
    }
    else
    {
      effectiveFilter = WORKSPACE_FILTER_NOT_DELETED;
    }
    
    if (effectiveFilter != null && !effectiveFilter.isEmpty())
      urlString += String.format("&$filter=%s", RestUtil.encodeUrlParameter(effectiveFilter));
    
    // The range in the message is the requested one; the last page may hold fewer groups.
    BLIB.DBG_DEBUG.log("Retrieving groups " + skip + " to " + (skip + top) + " ...");

    final String url = prepareUrl(urlString);
    
    // get groups from API
    final File file = fileStorage.getFile(urlString, "Groups", ".json");
    // getFile is handed the full relative path, top, skip and encoded filter included, together
    // with a label; when the file it returns is already non-empty, no request is made and the
    // stored response is parsed instead.
    if (!isAvailable(file))
    {
      try
      {
        // A failed request is only logged at debug level and the method goes on to parse the file,
        // so the outcome depends on what parseJson makes of it rather than on an exception from
        // here.
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }
    
    Long totalCount = null;
    
    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      // json-simple reads JSON integers as Long, so the instanceof test accepts a numeric count; a
      // missing or non-integer count leaves totalCount null.
      final Object countObj = json.get("@odata.count");
      if (countObj instanceof Long)
        totalCount = (Long) countObj;

      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object groupObj : jsonArr)
        {
          // Array entries that aren't JSON objects are skipped without notice.
          if (groupObj instanceof JSONObject)
            groups.add(new Group((JSONObject)groupObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      // The error check comes after the value array is read, so for an error response the groups
      // parsed so far are discarded by the throw; the exception text joins the URL with the error
      // code and message.
      if (errorObj != null)
      {
        // The casts expect error to be an object whose code and message are strings; any other
        // shape raises ClassCastException rather than MIRException.
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }

    final Groups result = new Groups();
    result.setGroups(groups);
    result.setTotalCount(totalCount);
    
    return result;
  }

  /**
   * 
   * @param group the parent group
   * @return a list of dashboards belonging to the specified group
   */
  public List<Dashboard> getDashboards(final Group group) throws MIRException
  {
    // Same fetch, parse and error steps as getGroups, but without paging: whatever the single
    // response lists under value is returned.
    final List<Dashboard> dashboards = new ArrayList<Dashboard>();
    
    // get settings for API URL
    String urlString;
    // A null group or the personal workspace (isMe) selects the paths without a group id;
    // otherwise the group id goes into the path, and admin then chooses between the admin and
    // regular variants, four endpoints in all.
    if (group != null && !group.isMe())
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/groups/%s/dashboards", group.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/dashboards", group.getId());
    }
    else
    {
      if (admin)
        urlString = "/v1.0/myorg/admin/dashboards";
      else
        urlString = "/v1.0/myorg/dashboards";
    }

    final String url = prepareUrl(urlString);
    
    // get dashboards from API
    final File file = fileStorage.getFile(urlString, "Dashboards", ".json");
    // The storage gets the group-specific path, so the shared Dashboards label alone doesn't
    // decide which stored response is read.
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object dashboardObj : jsonArr)
        {
          if (dashboardObj instanceof JSONObject)
            dashboards.add(new Dashboard((JSONObject)dashboardObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      // As in getGroups, an error object raises MIRException only after the list has been filled,
      // so no partial list is returned.
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return dashboards;
  }

  /**
   * 
   * @return a list of gateways
   */
  public List<Gateway> getGateways() throws MIRException
  {
    // Gateways are listed from one fixed path with no group scope and no admin variant, so the
    // admin flag plays no part here.
    final List<Gateway> gateways = new ArrayList<>();
    
    // get settings for API URL
    final String urlString = "/v1.0/myorg/gateways";

    final String url = prepareUrl(urlString);
    
    // get gateways from API
    final File file = fileStorage.getFile(urlString, "Gateways", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object gatewayObj : jsonArr)
        {
          if (gatewayObj instanceof JSONObject)
            gateways.add(new Gateway((JSONObject)gatewayObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return gateways;
  }
  
  /**
   * 
   * @param gatewayId the gateway ID to retrieve
   * @return the requested Gateway, or null if none is found
   */
  @Deprecated
  public Gateway getGateway(final String gatewayId) throws MIRException
  {
    Gateway gateway = null;
    
    // get settings for API URL
    final String urlString = "/v1.0/myorg/gateways/" + gatewayId;

    // Each gateway id gives its own path and its own file label, so responses for different
    // gateways are requested and stored apart.
    final String url = prepareUrl(urlString);
    
    // get gateway from API
    final File file = fileStorage.getFile(urlString, "Gateway_" + gatewayId, ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      // This endpoint answers with a single object rather than a value array, so the whole
      // response becomes the Gateway; for an error response that Gateway is built and then dropped
      // by the throw below.
      gateway = new Gateway(json);
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return gateway;
  }
  
  /**
   * 
   * @param gateway the parent gateway
   * @return a list of data sources belonging to the specified gateway
   */
  @Deprecated
  public List<GatewayDataSource> getGatewayDataSources(final Gateway gateway) throws MIRException
  {
    // gateway must be non-null: its id is read for both the path and the file label with no check.
    final List<GatewayDataSource> dataSources = new ArrayList<>();
    
    // get settings for API URL
    final String urlString = "/v1.0/myorg/gateways/" + gateway.getId() + "/datasources";

    final String url = prepareUrl(urlString);
    
    // get data sources from API
    final File file = fileStorage.getFile(urlString, "Gateway_" + gateway.getId() + "_DataSources", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object dataSourceObj : jsonArr)
        {
          if (dataSourceObj instanceof JSONObject)
            dataSources.add(new GatewayDataSource((JSONObject)dataSourceObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return dataSources;
  }
  
  /**
   * 
   * @param gatewayId the gateway id
   * @param dataSourceId the datasource id
   * @return the requested data source of the specified gateway, or null if none is found
   */
  @Deprecated
  public GatewayDataSource getGatewayDataSource(final String gatewayId, final String dataSourceId) throws MIRException
  {
    GatewayDataSource dataSource = null;
        
    // get settings for API URL
    final String urlString = "/v1.0/myorg/gateways/" + gatewayId + "/datasources/" + dataSourceId;

    final String url = prepareUrl(urlString);
    
    // get data source from API
    final File file = fileStorage.getFile(urlString, "Gateway_" + gatewayId + "_DataSource", ".json");
    // The file label holds only the gateway id, but getFile also receives the full path including
    // the data source id.
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      // As with getGateway, the whole response object is turned into the result; null is returned
      // only when parsing yields nothing.
      dataSource = new GatewayDataSource(json);
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return dataSource;
  }
  
  
  /**
   * 
   * @param group the parent group
   * @param dashboard the parent dashboard
   * @return a list of dashboard tiles belonging to the specified dashboard
   */
  public List<DashboardTile> getDashboardTiles(final Group group, final Dashboard dashboard) throws MIRException
  {
    final List<DashboardTile> tiles = new ArrayList<DashboardTile>();
    
    final String urlString;
    // In admin mode both branches build the same admin path from the dashboard id alone, so the
    // group matters only for regular calls.
    if (group != null && !group.isMe())
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/dashboards/%s/tiles", dashboard.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/dashboards/%s/tiles", group.getId(), dashboard.getId());
    }
    else
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/dashboards/%s/tiles", dashboard.getId());
      else
        urlString = String.format("/v1.0/myorg/dashboards/%s/tiles", dashboard.getId());
    }
    
    // dashboard must be non-null in every branch, since its id is always placed in the path.
    final String url = prepareUrl(urlString);    
    
    // get tiles from API
    final File file = fileStorage.getFile(urlString, "DashboardTiles", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object tileObj : jsonArr)
        {
          if (tileObj instanceof JSONObject)
            tiles.add(new DashboardTile((JSONObject)tileObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return tiles;
  }
  
  /**
   * 
   * @param group the parent group
   * @return a list of reports belonging to the specified group
   * @throws MIRException
   */
  public List<PowerBIReport> getReports(final Group group) throws MIRException
  {
    final List<PowerBIReport> reports = new ArrayList<>();
    
    final String urlString;
    if (group != null && !group.isMe())
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/groups/%s/reports", group.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/reports", group.getId());
    }
    else
    {
      if (admin)
        urlString = "/v1.0/myorg/admin/reports";
      else
        urlString = "/v1.0/myorg/reports";
    }
    
    final String url = prepareUrl(urlString);    
    
    // get reports from API
    final File file = fileStorage.getFile(urlString, "Reports", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object reportObj : jsonArr)
        {
          if (reportObj instanceof JSONObject)
          {
            final PowerBIReport report = new PowerBIReport((JSONObject)reportObj);
            // Each report records the group passed in, as given, which may be null or the personal
            // group.
            report.setParent(group);
            
            reports.add(report);
          }
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return reports;
  }
  
  /**
   * 
   * @param group the parent group
   * @param report the parent report
   * @return a list of pages belonging to the specified report
   * @throws MIRException
   */
  public List<PowerBIReportPage> getReportPages(final Group group, final PowerBIReport report) throws MIRException
  {
    final List<PowerBIReportPage> pages = new ArrayList<>();
    
    final String urlString;
    // Both values of admin build the same regular paths here, so the admin flag has no effect on
    // which pages endpoint is called.
    if (group != null && !group.isMe())
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/groups/%s/reports/%s/pages", group.getId(), report.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/reports/%s/pages", group.getId(), report.getId());
    }
    else
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/reports/%s/pages", report.getId());
      else
        urlString = String.format("/v1.0/myorg/reports/%s/pages", report.getId());
    }
    
    final String url = prepareUrl(urlString);    
    
    // get pages from API
    final File file = fileStorage.getFile(urlString, "ReportPages", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object ele : jsonArr)
        {
          if (ele instanceof JSONObject)
          {
            final PowerBIReportPage page = new PowerBIReportPage((JSONObject)ele);
            
            pages.add(page);
          }
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return pages;
  }
  
  /**
   * 
   * @param group the parent group
   * @return a list of datasets belonging to the specified group
   */
  public List<DataSet> getDataSets(final Group group) throws MIRException
  {
    final List<DataSet> datasets = new ArrayList<DataSet>();
    
    // get settings for API URL
    final String urlString;
    if (group != null && !group.isMe())
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/groups/%s/datasets", group.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/datasets", group.getId());
    }
    else
    {
      if (admin)
        urlString = "/v1.0/myorg/admin/datasets";
      else
        urlString = "/v1.0/myorg/datasets";
    }

    final String url = prepareUrl(urlString);
    
    // get datasets from API
    final File file = fileStorage.getFile(urlString, "Datasets", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object datasetObj : jsonArr)
        {
          if (datasetObj instanceof JSONObject)
          {
            final DataSet dataset = new DataSet((JSONObject)datasetObj);
            // Each dataset records the group passed in, as given, including null for the personal
            // listing.
            dataset.setParent(group);
            
            datasets.add(dataset);
          }
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return datasets;
  }
  
  /**
   * 
   * @param group the parent group
   * @param dataset the parent dataset
   * @return a list of datasources belonging to the specified dataset
   */
  public List<DataSource> getDataSetDataSources(final Group group, final DataSet dataset) throws MIRException
  {
    final List<DataSource> datasources = new ArrayList<DataSource>();
    
    // get settings for API URL
    final String urlString;
    if (group != null && !group.isMe())
    {
      // The admin path is addressed by dataset id alone, so group only changes the regular
      // endpoint.
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/datasets/%s/datasources", dataset.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/datasets/%s/datasources", group.getId(), dataset.getId());
    }
    else
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/admin/datasets/%s/datasources", dataset.getId());
      else
        urlString = String.format("/v1.0/myorg/datasets/%s/datasources", dataset.getId());
    }

    final String url = prepareUrl(urlString);
    
    // get datasources from API
    final File file = fileStorage.getFile(urlString, "DatasetDataSources", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object datasourceObj : jsonArr)
        {
          if (datasourceObj instanceof JSONObject)
            datasources.add(new DataSource((JSONObject)datasourceObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return datasources;
  }
  
  /**
   * 
   * @param group the parent group
   * @return the links between the datasets of the group and their upstream dataflows
   * @throws MIRException
   */
  public List<DatasetToDataflowLink> getDatasetsUpstreamDataflows(final Group group) throws MIRException
  {
    final List<DatasetToDataflowLink> links = new ArrayList<>();
    
    // A null group or the personal workspace returns an empty list without any request, since only
    // a group-scoped endpoint is built below.
    if (group == null || group.isMe())
      return links;
    
    // get settings for API URL
    final String urlString;
    if (admin)
      urlString = String.format("/v1.0/myorg/admin/groups/%s/datasets/upstreamDataflows", group.getId());
    else
      urlString = String.format("/v1.0/myorg/groups/%s/datasets/upstreamDataflows", group.getId());

    final String url = prepareUrl(urlString);
    
    // get links from API
    final File file = fileStorage.getFile(urlString, "DatasetsUpstreamDataflows", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object linkObj : jsonArr)
        {
          if (linkObj instanceof JSONObject)
            links.add(new DatasetToDataflowLink((JSONObject)linkObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return links;
  }  
  
  /**
   * 
   * @param group the parent group
   * @param dataset the parent dataset
   * @return a list of parameters of the specified dataset
   * @throws MIRException
   */
  public List<Parameter> getDatasetParameters(final Group group, final DataSet dataset) throws MIRException
  {
    final List<Parameter> parameters = new ArrayList<Parameter>();
    
    // get settings for API URL
    final String urlString;
    // As for report pages, admin and regular modes build identical paths, so only group and
    // dataset decide the endpoint.
    if (group != null && !group.isMe())
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/groups/%s/datasets/%s/parameters", group.getId(), dataset.getId());
      else
        urlString = String.format("/v1.0/myorg/groups/%s/datasets/%s/parameters", group.getId(), dataset.getId());
    }
    else
    {
      if (admin)
        urlString = String.format("/v1.0/myorg/datasets/%s/parameters", dataset.getId());
      else
        urlString = String.format("/v1.0/myorg/datasets/%s/parameters", dataset.getId());
    }

    final String url = prepareUrl(urlString);
    
    // get parameters from API
    final File file = fileStorage.getFile(urlString, "DatasetParameters", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object parameterObj : jsonArr)
        {
          if (parameterObj instanceof JSONObject)
            parameters.add(new Parameter((JSONObject)parameterObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return parameters;
  }
  
  /**
   * 
   * @param group the parent group
   * @param dataset the parent dataset
   * @return a list of datasources belonging to the specified dataset and group
   */
  @Deprecated
  public List<GatewayDataSource> getBoundGatewayDataSources(final Group group, final DataSet dataset) throws MIRException
  {
    final List<GatewayDataSource> datasources = new ArrayList<>();
    
    // get settings for API URL
    final String urlString;
    // No admin variant exists here: both modes use the regular path, with the group id only when
    // the group is a real workspace.
    if (group != null && !group.isMe())
      urlString = "/v1.0/myorg/groups/" + group.getId() + "/datasets/" + dataset.getId() + "/Default.GetBoundGatewayDataSources";
    else
      urlString = "/v1.0/myorg/datasets/" + dataset.getId() + "/Default.GetBoundGatewayDataSources";

    final String url = prepareUrl(urlString);
    
    // get datasources from API
    final File file = fileStorage.getFile(urlString, "BoundGatewayDataSources", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object datasourceObj : jsonArr)
        {
          if (datasourceObj instanceof JSONObject)
            datasources.add(new GatewayDataSource((JSONObject)datasourceObj));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return datasources;
  }

  /**
   * 
   * @param group the parent group
   * @param dataset the parent dataset
   * @return a list of tables of the specified dataset
   * @throws MIRException
   */
  public List<Table> getDataSetTables(final Group group, final DataSet dataset) throws MIRException
  {
    final List<Table> tables = new ArrayList<>();
    
    // get settings for API URL
    final String urlString;
    // Tables are read through the regular path in both modes; dataset must be non-null because its
    // id is always in the path.
    if (group != null && !group.isMe())
      urlString = "/v1.0/myorg/groups/" + group.getId() + "/datasets/" + dataset.getId() + "/tables";
    else
      urlString = "/v1.0/myorg/datasets/" + dataset.getId() + "/tables";

    final String url = prepareUrl(urlString);
    
    // get tables from API
    final File file = fileStorage.getFile(urlString, "DatasetTables", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object ele : jsonArr)
        {
          if (ele instanceof JSONObject)
            tables.add(new Table((JSONObject)ele));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return tables;
  }

  /**
   * 
   * @param group the parent group
   * @return a list of imports belonging to the specified group
   */
  public List<Import> getImports(final Group group) throws MIRException
  {
    final List<Import> imports = new ArrayList<>();
    
    // get settings for API URL
    final String urlString;
    if (group != null && !group.isMe())
    {
      // The admin imports path carries no group id, so in admin mode every group passes the same
      // path to getFile and gets the same imports back.
      if (admin)
        urlString = "/v1.0/myorg/admin/imports";
      else
        urlString = String.format("/v1.0/myorg/groups/%s/imports", group.getId());
    }
    else
    {
      if (admin)
        urlString = "/v1.0/myorg/admin/imports";
      else
        urlString = "/v1.0/myorg/imports";
    }

    
    final String url = prepareUrl(urlString);
    
    // get imports from API
    final File file = fileStorage.getFile(urlString, "Imports", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object ele : jsonArr)
        {
          if (ele instanceof JSONObject)
            imports.add(new Import((JSONObject)ele));
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return imports;
  }
  

  /**
   * 
   * @param group
   * @param report
   * @return File object
   * @throws MIRException
   */
  public File exportReport(final Group group, final PowerBIReport report) throws MIRException
  {
    // get settings for API URL
    final String urlString;
    if (group != null && !group.isMe())
      urlString = String.format("/v1.0/myorg/groups/%s/reports/%s/Export", group.getId(), report.getId());
    else
      urlString = String.format("/v1.0/myorg/reports/%s/Export", report.getId());

    final String url = prepareUrl(urlString);
    
    // download the report file from API
    final String fileExt = report.isPaginatedReport() ? ".rdl" : ".pbix";
    final File file = fileStorage.getFile(urlString, "Report", fileExt);
    
    if (!isAvailable(file))
    {
      // Unlike the list methods, a download failure isn't caught and the MIRException reaches the
      // caller. The file is returned without being parsed, and a non-empty file already in storage
      // is returned with no request.
      executeGetRequest(url, file);
    }
    
    return file;
  }
  

  /**
   * @param group the parent group
   * @param datasetJson JSON definition of dataset to be added
   * @return newly created data set object
   * @throws MIRException
   */
  public DataSet createDataSet(final Group group, final String datasetJson) throws MIRException
  {
    // get settings for API URL
    final String urlString;
    if (group != null && !group.isMe())
      urlString = "/v1.0/myorg/groups/" + group.getId() + "/datasets";
    else
      urlString = "/v1.0/myorg/datasets";

    final String url = prepareUrl(urlString);
    
    // post dataset to API
    final File file = MIRBridgeLib.makeTempFile("Datasets", ".json");
    // The POST response goes to a new temporary file outside the backup storage, so every call
    // posts again and nothing is reused; the file is deleted when the JVM exits.
    file.deleteOnExit();

    try
    {
      // Only 201 Created counts as success. A failure is logged at debug level and thrown to
      // the caller.
      executePostRequest(url, datasetJson, file, HttpURLConnection.HTTP_CREATED);
    }
    catch (final MIRException e)
    {
      BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      throw e;
    }

    // Parsed with the URL passed along; a null result makes the method return null instead of a
    // dataset.
    final JSONObject json = JsonUtil.parseJsonTemporaryFile(file, UTF8, url);
    if (json != null)
    {
      final DataSet dataset = new DataSet(json);
      // The new dataset records the group passed in, matching what getDataSets does for listed
      // datasets.
      dataset.setParent(group);
      
      return dataset;
    }
    
    return null;
  }

  /**
   * @param group the parent group
   * @param dataset the dataset
   * @param tableName the table to add the rows to
   * @param rowsJson JSON definition of the rows to be added
   * @return always null
   * @throws MIRException
   */
  public DataSet addDataSetRows(final Group group, final DataSet dataset, final String tableName, final String rowsJson) throws MIRException
  {
    // get settings for API URL
    final String urlString;
    // tableName and the dataset id are inserted into the path as given, so the caller supplies a
    // table name usable in a URL path.
    if (group != null && !group.isMe())
      urlString = "/v1.0/myorg/groups/" + group.getId() + "/datasets/" + dataset.getId() + "/tables/" + tableName + "/rows";
    else
      urlString = "/v1.0/myorg/datasets/" + dataset.getId() + "/tables/" + tableName + "/rows";

    final String url = prepareUrl(urlString);
    
    // post rows to API
    final File file = MIRBridgeLib.makeTempFile("DatasetTableRows", ".json");
    file.deleteOnExit();

    try
    {
      // 200 OK is the expected status here; a failure is logged at debug level and thrown to the
      // caller. The parsed response is discarded, and the method always returns null.
      executePostRequest(url, rowsJson, file, HttpURLConnection.HTTP_OK);
    }
    catch (final MIRException e)
    {
      BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      throw e;
    }

    JsonUtil.parseJsonTemporaryFile(file, UTF8, url);
    
    return null;
  }
  
  /**
   * @param modifiedSince optional UTC date time passed as the modifiedSince parameter
   * @return List of ModifiedWorkspaces with basic information about modified workspaces
   * @throws MIRException
   */
  public List<ModifiedWorkspace> getModifiedWorkspaces(final String modifiedSince) throws MIRException
  {
    final List<ModifiedWorkspace> workspaces = new ArrayList<>();
    
    // The modified-workspaces endpoint is used only with the admin API; without admin the method
    // returns an empty list and sends no request.
    if (admin)
    {
      // get settings for API URL
      String urlString = "/v1.0/myorg/admin/workspaces/modified";
      
      // modifiedSince is appended without encoding, so the caller passes it in a form already
      // valid in a query string; null or empty asks for the unfiltered list.
      if (modifiedSince != null && !modifiedSince.isEmpty())
        urlString += "?modifiedSince=" + modifiedSince;
      
      final String url = prepareUrl(urlString);
      
      // get modified workspaces from API
      final File file = fileStorage.getFile(urlString, "WorkspacesModified", ".json");
      if (!isAvailable(file))
      {
        try
        {
          executeGetRequest(url, file);
        }
        catch (final MIRException e)
        {
          BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
        }
      }
      
      // This endpoint answers with a top-level JSON array, hence parseJsonArray and no value or
      // error lookup.
      final JSONArray jsonArray = JsonUtil.parseJsonArray(file, UTF8, logger);
      if (jsonArray != null)
      {
        for (final Object ele : jsonArray)
        {
          if (ele instanceof JSONObject)
          {
            final ModifiedWorkspace workspace = new ModifiedWorkspace((JSONObject)ele);

            workspaces.add(workspace);
          }
        }
      }
      
    }

    return workspaces;
  }
  
  /**
   * @param groups the workspaces to scan
   * @return ScanRequest
   * @throws MIRException
   */
  public ScanRequest startWorkspaceScan(final List<Group> groups) throws MIRException
  {
    ScanRequest scanRequest = null;
    
    // Scans are started only with the admin API; otherwise null is returned and no request is
    // sent.
    if (admin)
    {
      // get settings for API URL
      String urlString = "/v1.0/myorg/admin/workspaces/getInfo";
      // The query flags ask the scan to include lineage, datasource details, dataset schema and
      // dataset expressions.
      urlString = urlString + "?lineage=True";
      urlString = urlString + "&datasourceDetails=True";
      urlString = urlString + "&datasetSchema=True";
      urlString = urlString + "&datasetExpressions=True";
      
      final String url = prepareUrl(urlString);
      
      final StringBuilder json = new StringBuilder();
      // The body is built by hand. Example: groups with ids a1 and b2 give {"workspaces":
      // ["a1","b2"]}, and an empty list gives {"workspaces": []}; first keeps a comma from
      // preceding the first id.
      json.append("{\"workspaces\": [");
      
      boolean first = true;
      for (final Group group : groups)
      {
        if (first)
          first = false;
        else
          json.append(",");
        json.append("\"").append(group.getId()).append("\"");
      }      
      
      json.append("]}");
      
      final String jsonString = json.toString();
      
      // the request body hash makes the cached response specific to the requested workspaces
      final StringDigest hashDigest = StringDigest.getMd5();
      hashDigest.update(jsonString);

      // The hash goes only into the path handed to getFile, not into the request URL, so two
      // different workspace lists don't share a stored response.
      final String cacheSuffix = "&workspacesHash=" + hashDigest.toString();
      
      final File file = fileStorage.getFile(urlString + cacheSuffix, "WorkspacesScanStart", ".json");
      if (!isAvailable(file))
      {
        try
        {
          // Success is 202 Accepted here; a failure is logged, and the method then returns
          // whatever parsing the file gives, possibly null.
          executePostRequest(url, jsonString, file, HttpURLConnection.HTTP_ACCEPTED);
        }
        catch (final MIRException e)
        {
          BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
        }
      }

      final JSONObject responseJson = JsonUtil.parseJson(file, UTF8, logger);
      if (responseJson != null)
        scanRequest = new ScanRequest(responseJson);
    }
    
    return scanRequest;
  }
  
  /**
   * Admin only; returns null otherwise. The status is stored under a path containing scanId, so
   * once a non-empty status file exists, later calls with the same scanId read it back instead of
   * asking the service again.
   */
  public ScanRequest getWorkspaceScanStatus(final String scanId) throws MIRException
  {
    ScanRequest scanRequest = null;
    
    if (admin)
    {
      // get settings for API URL
      final String urlString = "/v1.0/myorg/admin/workspaces/scanStatus/" + scanId;
      
      final String url = prepareUrl(urlString);

      // get scan status from API
      final File file = fileStorage.getFile(urlString, "WorkspacesScanStatus", ".json");
      if (!isAvailable(file))
      {
        try
        {
          executeGetRequest(url, file);
        }
        catch (final MIRException e)
        {
          BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
        }
      }
      
      final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
      if (json != null)
        scanRequest = new ScanRequest(json);
    }
    
    return scanRequest;
  }

  /**
   * Admin only; returns null otherwise. The result is requested once per scanId and then read from
   * storage; a failed request is logged and the return value comes from parsing the file, possibly
   * null.
   */
  public ScanResult getWorkspaceScanResult(final String scanId) throws MIRException
  {
    ScanResult scanResult = null;
    
    if (admin)
    {
      // get settings for API URL
      final String urlString = "/v1.0/myorg/admin/workspaces/scanResult/" + scanId;
      
      final String url = prepareUrl(urlString);

      // get scan result from API
      final File file = fileStorage.getFile(urlString, "WorkspacesScanResult", ".json");
      if (!isAvailable(file))
      {
        try
        {
          executeGetRequest(url, file);
        }
        catch (final MIRException e)
        {
          BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
        }
      }

      final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
      if (json != null)
        scanResult = new ScanResult(json);
    }
    
    return scanResult;
  }
  
  /**
   * @param group the parent group
   * @return a list of dataflows belonging to the specified group
   * @throws MIRException
   */
  public List<DataFlow> getDataflows(final Group group) throws MIRException
  {
    final List<DataFlow> dataflows = new ArrayList<>();
    
    // A null group or the personal workspace returns an empty list without any request, because
    // dataflows are only listed per group.
    if (group == null || group.isMe())
      return dataflows;
    
    // get settings for API URL
    final String urlString;
    if (admin)
      urlString = String.format("/v1.0/myorg/admin/groups/%s/dataflows", group.getId());
    else
      urlString = String.format("/v1.0/myorg/groups/%s/dataflows", group.getId());

    final String url = prepareUrl(urlString);
    
    // get dataflows from API
    final File file = fileStorage.getFile(urlString, "Dataflows", ".json");
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object valueObj = json.get("value");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object dataflowObj : jsonArr)
        {
          if (dataflowObj instanceof JSONObject)
          {
            final DataFlow dataflow = new DataFlow((JSONObject)dataflowObj);
            dataflow.setParent(group);
            
            dataflows.add(dataflow);
          }
        }
      }
      
      // process error response
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return dataflows;
  }
  
  /**
   * @param group the parent group
   * @param dataflow the dataflow to export
   * @return the exported file, or null if an error was received
   * @throws MIRException
   */
  public File exportDataflow(final Group group, final DataFlow dataflow) throws MIRException
  {
    // get settings for API URL
    final String urlString;
    // Admin mode addresses the dataflow by id alone and ignores group; regular mode reads group's
    // id, so group must be non-null there.
    if (admin)
      urlString = String.format("/v1.0/myorg/admin/dataflows/%s/export", dataflow.getId());
    else
      urlString = String.format("/v1.0/myorg/groups/%s/dataflows/%s", group.getId(), dataflow.getId());

    final String url = prepareUrl(urlString);
    
    // download the dataflow definition from API
    final File file = fileStorage.getFile(urlString, "Dataflow", ".json");
    
    if (!isAvailable(file))
    {
      // A download failure isn't caught here and reaches the caller.
      executeGetRequest(url, file);
    }

    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        // An error response is logged and null is returned instead of an exception; the error body
        // stays in storage as a non-empty file, so later calls read it again and also get null.
        MBI_PWBI.ERROR_RECEIVED_FROM_URL.log(logger, url, (code + ": " + message));
        
        return null;
      }
    }

    return file;
  }
  
  /**
   * @return a list of available features
   * @throws MIRException
   */
  public List<AvailableFeature> getAvailableFeatures() throws MIRException
  {
    // get settings for API URL
    final String urlString = "/v1.0/myorg/availableFeatures";
    
    final String url = prepareUrl(urlString);
    
    // get available features from API
    final File file = fileStorage.getFile(urlString, "AvailableFeatures", ".json");
    
    if (!isAvailable(file))
    {
      try
      {
        executeGetRequest(url, file);
      }
      catch (final MIRException e)
      {
        BLIB.DBG_DEBUG.log(logger, e, e.getMessage());
      }
    }
    
    final List<AvailableFeature> features = new ArrayList<>();
    
    final JSONObject json = JsonUtil.parseJson(file, UTF8, logger);
    if (json != null)
    {
      // This response lists its items under features rather than value; an error object is still
      // raised after the list is built.
      final Object valueObj = json.get("features");
      if (valueObj != null && valueObj instanceof JSONArray)
      {
        final JSONArray jsonArr = (JSONArray) valueObj;
  
        for (final Object featuresObj : jsonArr)
        {
          if (featuresObj instanceof JSONObject)
            features.add(new AvailableFeature((JSONObject)featuresObj));
        }
      }
      
      final Object errorObj = json.get("error");
      if (errorObj != null)
      {
        final String code = (String)((JSONObject) errorObj).get("code");
        final String message = (String)((JSONObject) errorObj).get("message");
        
        throw new MIRException(MBI_PWBI.ERROR_RECEIVED_FROM_URL.getMessage(url, (code + ": " + message)));
      }
    }
    
    return features;
  }

  /**
   * Static, so it uses the given BackupStorage and the global logger instead of instance fields,
   * and always addresses api.powerbi.com rather than an instance's base URL. When client is
   * non-null it is the only parameter sent and user is ignored; with both null the path ends in a
   * bare question mark.
   */
  public static List<CloudEnvironment> getCloudEnvironments(final String client, final String user, final BackupStorage backupStorage) throws MIRException
  {
    // get settings for API URL
    String urlString = "/powerbi/globalservice/v201606/environments/discover?";
    
    if (client != null)
    {
      // Encoded so that characters such as @ or spaces in the value can't break the query string.
      final String param = RestUtil.encodeUrlParameter(client);
      urlString = urlString + "client=" + param;
    }
    else if (user != null)
    {
      final String param = RestUtil.encodeUrlParameter(user);
      urlString = urlString + "user=" + param;
    }
    
    final String url = RestUtil.appendURLPath("https://api.powerbi.com", urlString);
        
    // get environments from API
    final File file = backupStorage.getFile(urlString, "AzureEnvironments", ".json");
    
    if (!isAvailable(file))
    {
      try
      {
        final String charset = "UTF-8";
        
        // The POST carries an empty body, so the Content-Length set below works out to 0.
        final String query = "";
        
        HttpURLConnection conn = null;
        
        try
        {
          conn = RestUtil.openConnection(new URL(url));
          
          conn.setDoInput(true);
          // setDoOutput is needed for getOutputStream to open the request body, even though the
          // body is empty.
          conn.setDoOutput(true);
          conn.setUseCaches(false);
          
          conn.setRequestMethod("POST");
          
          conn.setRequestProperty("Accept", "*/*");
          conn.setRequestProperty("Content-Length", Integer.toString(query.getBytes(StandardCharsets.UTF_8).length));
          
          final DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
          wr.writeBytes(query);
          wr.flush();
          wr.close();
          
          final int status = conn.getResponseCode();
          
          // Only 200 OK stores the body in the file; any other status builds the exception text
          // from the status code, the status message and the error stream when one is present.
          if (status == HttpURLConnection.HTTP_OK)
          {
            final InputStream in = conn.getInputStream();
            RestUtil.downloadFile(in, file);
          }
          else
          {
            final String statusMsg = conn.getResponseMessage();
            
            String errMsg = "";
            
            final InputStream err = conn.getErrorStream();
            if (err != null)
              errMsg = RestUtil.readStream(err, charset);
            
            throw new MIRException(MBI_PWBI.ERROR_CONNECTING_TO_URL.getMessage(url, String.valueOf(status), (statusMsg + ": " + errMsg)));
          }
        }
        catch (final IOException | GeneralSecurityException e)
        {
          // Network and security failures become an MIRException with an empty status field and
          // keep the original exception as the cause.
          throw new MIRException(MBI_PWBI.ERROR_CONNECTING_TO_URL.getMessage(url, "", (e.getMessage())), e);
        }
        finally
        {
          // Disconnecting in finally runs after success, after a bad status and after an I/O
          // failure alike.
          if (conn != null)
            conn.disconnect();
        }          
      }
      catch (final MIRException e)
      {
        // Every failure above ends here and is only logged, so no connection failure leaves this
        // method; parsing then works on whatever the file holds.
        BLIB.DBG_DEBUG.log(e, e.getMessage());
      }
    }
    
    final JSONObject json = JsonUtil.parseJson(file, UTF8, MIRLogger.getLogger());
    
    // parseEnvironments receives the parsed object as is, null included when parsing yields
    // nothing.
    return CloudEnvironment.parseEnvironments(json);
  }  
}
