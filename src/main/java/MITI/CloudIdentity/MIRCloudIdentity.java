package MITI.CloudIdentity;

import MITI.CloudIdentity.CloudProvider.Service;
import MITI.bridges.cloudidentity.CloudIdentityToken;
import MITI.bridges.cloudidentity.CloudIdentityToken.Credential;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.CloudIdentity.CLOUDID;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.file.YamlFile;
import MITI.util.log.MIRLogger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides access to services of cloud computing service providers (secrets,
 * cloud identity tokens and cloud object storage). The providers are identified
 * by the {@link CloudProviderType} enumeration.
 *
 * The public API runs this class's "main" routine in an external Java process
 * with its own class path; the request is passed to that process as YAML text
 * on its standard input and the result is read from its standard output.
 */
public abstract class MIRCloudIdentity{

  /***********************************************************************************************
   // INTERNALS
   ***********************************************************************************************/

  /**
   * Defines names of the parameters passed in the request to the external process.
  **/
  public enum RequestParameters{
    PROVIDER,
    SERVICE,
    SECRET_ID,
    RESOURCE_ID,
    CLOUD_OBJECT_STORE_SOURCE,
    CLOUD_OBJECT_STORE_DESTINATION, 
    CLOUD_IDENTITY_TOKEN;
  }
  
  /**
   * The structure describing a request for CloudIdentity service
   * The request is transferred using YAML serialization via process's input stream
   * The following parameters are always set
   *  - Provider
   *  - Service type (see {@link Service})
   * Depending on the service selected above the request carries
   *  - Secret id
   *  - Resource id
   *  - Source and destination URLs for the object storage copy operation
   *  A set of (zero or more) options defined per (cloud) provider such as authentication credentials to the cloud API.
   *  The set of acceptable options is returned by {@link CloudProviderType}.getOptions()
   */
  private static class Request{
    /**
     * Insertion order is kept so the YAML keys appear in the order the parameters were added.
     */
    public Map<RequestParameters, String> params = new LinkedHashMap<>();
    public Map<String, String> options;
    
    public Request(Map<String, String> options) {
      this.options = options;
    }
    
    public Request putParam(RequestParameters param, String value) {
      params.put(param, value);
      return this;
    }

    /**
     * Serializes this request into YAML text suitable to be inserted in the input stream 
     * connected to the process
     * @return The YAML text of the request
     */
    public String serialize() {
      LinkedHashMap<Object, Object> request = new LinkedHashMap<Object, Object>();
      for(Map.Entry<RequestParameters, String> entry: params.entrySet())
        request.put(entry.getKey().name(), entry.getValue());
      // Options are added after the parameters with putIfAbsent, so an option can never overwrite
      // a parameter of the same key.
      if(options!=null)
        for(Map.Entry<String, String> option: options.entrySet())
          request.putIfAbsent(option.getKey(), option.getValue());
      return YamlFile.toYaml(request);
    }

    /**
     * Reverse engineers the Request object from YAML string containing serialized Request
     * @param input The input stream being the source of the YAML serialized request
     * @return Initialized Request object
     */
    public static Request deserialize(InputStream input) {
      Request request = new Request(new HashMap<>());
      for(Map.Entry entry: YamlFile.load(input).entrySet()) {
        // entries that are not request parameters are provider options
        try { ((Map) request.params).put(RequestParameters.valueOf((String)entry.getKey()), entry.getValue()); }
        catch (IllegalArgumentException e) { ((Map) request.options).put(entry.getKey(), entry.getValue()); }
      }
      // A request with no parameter keys leaves params null. main then fails on params.get, and
      // the failure is reported through its catch block.
      if(request.params.isEmpty())
        request.params = null;
      // A null options map tells main to call the provider without options.
      if(request.options.isEmpty())
        request.options = null;
      return request;
    }
  }

  /**
   * Locations of individual JARs required to run this service relative to java directory
   */
  private static final String[] MITI_JARS = new String[] {
    "Yaml/snakeyaml-2.0.jar",
    "MIRUtil.jar",
    "MIR.jar",
    "MIRModelBridge.jar",
    "CloudIdentity.jar",
  };

  /**
   * Returns the string to be used as the value of the "-cp" JVM argument
   * to run the appropriate implementation of the {@link MIRCloudIdentity} 
   * for the given provider
   * @param setup The setup providing the java directory
   * @param forProvider The cloud provider to be supported
   * @return The string value to be use as the "-cp" argument
   */
  public static String buildClassPath(MIRSetup setup, CloudProviderType forProvider){
    ClassPath classPath = new ClassPath(setup, MIRLogger.getLogger());
    
    classPath.addRelativePaths(setup.getJavaDirectory(), MITI_JARS);
    
    // Providers without artifact ids run with the fixed JARs only.
    if(forProvider.getArtifactIds()!=null)
      classPath.addArtifacts(forProvider.getArtifactIds());
    
    return classPath.build();
  }

  /**
   * This function executes an external program/java app requesting a service from 
   * a cloud identity provider such as Azure, Google, Amazon, etc.
   * @param setup The setup providing the java executable and directory
   * @param forProvider The provider being contacted
   * @param service The Service being requested
   * @param request The service request params
   * @return The output returned by the external process
   */
  private static String execProcess(MIRSetup setup, CloudProviderType forProvider, Service service, Request request) {
    // Failures are logged, not thrown. A missing provider or service, a non-zero exit or an
    // exception all yield an empty string.
    String return_value = "";
    
    if((forProvider != null) && (service != null)) {
      try {
        MITI.util.ProcessBuilder pb = new MITI.util.ProcessBuilder ();
        
        pb.addArgument(setup.getJavaExecutable());
        
        String classpath_val = buildClassPath(setup, forProvider);
        BLIB.DBG_DEBUG.log("Cloud identity CLASSPATH: '"+classpath_val+"'");
        
        pb.addArgument("-cp");
        pb.addArgument(classpath_val);
        pb.addArgument("MITI.CloudIdentity.MIRCloudIdentity");
        
        // Add fixed params as request params
        request
        .putParam(RequestParameters.PROVIDER, forProvider.name())
        .putParam(RequestParameters.SERVICE, service.name());
        // PROVIDER and SERVICE are put last, so they replace any same-named values already in the
        // caller's request, which this call modifies.
        pb.setInputStream(request.serialize());
          
        final int exit_code = pb.exec();
        // The child prints its error text to standard output and exits with 1, so on failure both
        // streams are logged.
        if(exit_code == 0) {
          return_value = pb.getStdOut();
        } else {
          CLOUDID.ERR_CAN_NOT_RETRIEVE.log(forProvider.getName().getText(), "", pb.getStdOut(), pb.getStdErr());
        }
      }
      catch(Exception ex) {
        CLOUDID.ERR_CAN_NOT_RETRIEVE.log(ex, forProvider.getName().getText(), "", ex.getMessage());
      }
    }
    
    return return_value;
  }

  /***********************************************************************************************
   // PUBLIC API
   ***********************************************************************************************/

  /**
   * Returns secret content
   * @param setup The setup providing the java executable and directory
   * @param forProvider Enumeration defining cloud service provider in question
   * @param service Enumeration defining service being requested
   * @param paramName Name of the app-specific parameter that identifies the resource that you are asking for.
   * @param options Other properties of the secret depending on provider and service
   * @return Content of the secret as requested, or null if the request could not be made
  */  
  public static String getSecret(MIRSetup setup, CloudProviderType forProvider, Service service, String paramName, Map<String, String> options) {
    String return_value = null;

    Request request = new Request(options);
    
    // Here null means no process was started. A CLOUD_IDENTITY request for an unknown resource, or
    // one belonging to another provider, returns null without logging.
    if(service == Service.SECRET) {
      request.putParam(RequestParameters.SECRET_ID, paramName);
    } else if(service == Service.CLOUD_IDENTITY) {
      CloudProviderResource resource = CloudProviderResource.get(paramName);
      if((resource != null) && (resource.getProvider() == forProvider))
        request.putParam(RequestParameters.RESOURCE_ID, resource.getResourceId())
        .putParam(RequestParameters.SECRET_ID, paramName);
      else
        return return_value;
    }else {
      CLOUDID.ERR_UNKNOWN_SERVICE.log(service);
      return return_value;
    }
    
    // When the process itself fails, the result is an empty string, not null.
    return_value = execProcess(setup, forProvider, service, request);

    return return_value;
  }
  
  /**
   * Copy data from source to destination cloud object storage container/bucket
   * @param setup The setup providing the java executable and directory
   * @param forProvider The provider of the credentials
   * @param srcURL Source object storage location
   * @param destURL Destination object storage location
   * @param options Other properties depending on provider
   * @return The output of the external process
  */
  public static String copyCloudStorageObjects(MIRSetup setup, CloudProviderType forProvider, String srcURL, String destURL, Map<String, String> options) {
    Request request = new Request(options)
    .putParam(RequestParameters.CLOUD_OBJECT_STORE_SOURCE, srcURL)
    .putParam(RequestParameters.CLOUD_OBJECT_STORE_DESTINATION, destURL);

    return execProcess(setup, forProvider, Service.CLOUD_OBJECT_STORAGE, request);
  }

  /**
   * Copies objects through the Amazon provider using the given identity token.
   * Only "https://" source URLs are handled; otherwise an empty string is returned.
   */
  public static String copyCloudStorageObjects(MIRSetup setup, String identityToken, boolean bForgeRock, String srcURL, String destURL) {
    String return_value = "";
    
    // Only https sources start a process. The token goes in as a request parameter, and no
    // provider options are sent.
    if (srcURL.startsWith("https://"))
    {
      Request request = new Request(null)
      .putParam(RequestParameters.CLOUD_OBJECT_STORE_SOURCE, srcURL)
      .putParam(RequestParameters.CLOUD_OBJECT_STORE_DESTINATION, destURL)
      .putParam(RequestParameters.CLOUD_IDENTITY_TOKEN, identityToken);
      return_value = execProcess(setup, CloudProviderType.AMAZON, Service.CLOUD_OBJECT_STORAGE, request);
    }
   
    return return_value;
  }

  /***
   * Entry point of the external process: reads the request from the standard input,
   * performs the requested service and prints the result to the standard output
   */
  public static void main(String[] args)  {
    String return_value = null;
    // Stays 0 only when a known provider handled a known service and, for a token, gave one.
    int nExitCode = 0;

    try {
      Request request = Request.deserialize(System.in);
      
      String provider = request.params.get(RequestParameters.PROVIDER);
      CloudProviderType pt = CloudProviderType.getByName(provider);
      CloudProvider csp = CloudProvider.getInstance(pt);
      boolean bInitialized = (csp != null);
      if(bInitialized) {
        Service service = Service.getByName(request.params.get(RequestParameters.SERVICE));
        
        // Loading options from request to a map that can be then passed to CloudProvider object
        Map<CloudProviderOption, String> optionsMap = null;
        // When options were sent, every option of the provider gets an entry, null if its code was
        // absent. Codes the provider does not define are dropped.
        if(request.options != null) {
          optionsMap = new HashMap<>();
          for(CloudProviderOption op: pt.getOptions())
            optionsMap.put(op, request.options.get(op.getCode()));
        }
        
        if(service == Service.SECRET) {
          String secretId = request.params.get(RequestParameters.SECRET_ID);
          if(optionsMap!=null)
            return_value = csp.getSecret(secretId, optionsMap);
          else
            return_value = csp.getSecret(secretId);
        } else if(service == Service.CLOUD_IDENTITY) {
          CloudIdentityToken token = csp.getAccessToken(request.params.get(RequestParameters.RESOURCE_ID), optionsMap);
          return_value = token != null ? token.serialize() : CLOUDID.ERR_CAN_NOT_RETRIEVE.getMessage(pt.getName().getText(), "", "", "");
          if(token == null)
            nExitCode = 1;
          // For the Azure analyze resource the access token and its expiration are returned
          // instead of the serialized token.
          String secretId = request.params.get(RequestParameters.SECRET_ID);
          if(secretId!=null && secretId.equals(CloudProviderResource.AZURE_RESOURCE_ANAYLYZE.getParameterId()) && token!=null) {
            return_value = token.getCredentials(Credential.ACCESS_TOKEN) + "\n" + token.getCredentials(Credential.EXPIRE);
          }
        } else if(service == Service.CLOUD_OBJECT_STORAGE) {
          // A request with a token copies with its temporary keys, else with the provider options.
          String source = request.params.get(RequestParameters.CLOUD_OBJECT_STORE_SOURCE);
          String destination = request.params.get(RequestParameters.CLOUD_OBJECT_STORE_DESTINATION);
          String token = request.params.get(RequestParameters.CLOUD_IDENTITY_TOKEN);
          return_value = token != null ? csp.copyCloudStorageObjects(source, destination, token) : csp.copyCloudStorageObjects(source, destination, optionsMap);
        } else {
          return_value = CLOUDID.ERR_UNKNOWN_SERVICE.getMessage(request.params.get(RequestParameters.SERVICE));
          nExitCode = 1;
        }
      }

      // A null provider instance skips the service branch entirely, so this is the only message
      // printed for an unknown provider.
      if(!bInitialized){
        return_value = CLOUDID.ERR_UNKNOWN_PROVIDER.getMessage(provider);
        nExitCode = 1;
      }
    } catch(Exception ex) {
      // Each cause is appended directly after the previous one with no separator. For example, an
      // IOException "a" caused by an EOFException "b" prints "java.io.IOException:
      // ajava.io.EOFException: b".
      for(Throwable t=ex; t!=null;t=t.getCause()) {
        return_value = (return_value!=null ? return_value : "") + t.getClass().getCanonicalName() + ": " + t.getMessage();
      }
      nExitCode = 1;
    }
    
    // A null result prints nothing, and the parent then reads an empty standard output.
    if(return_value != null)
      System.out.print(return_value);

    // The exit code is the parent's only signal of success; execProcess reads standard output only
    // when it is 0.
    System.exit(nExitCode);
  }
}
