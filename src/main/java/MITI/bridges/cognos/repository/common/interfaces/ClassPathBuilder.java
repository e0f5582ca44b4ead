/*
 * Resolves the Cognos version once per process and uses it to build the bridge class path and
 * choose the import class name. Both configureClassPath and getBridgeClass call configureVersion
 * first, and the result is cached in the static version field, so the options of the first call
 * decide the version for all later calls. Auto-detection downloads the gateway's /p2pd/servlet
 * page into a temporary file and falls back to /p2pd/version.xml; when neither yields a version,
 * Cognos 11 is assumed. configureOptions is separate: it copies the model or report field into the
 * repository subset option and turns dependent objects off.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.cognos.repository.common.Version;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.BridgeInterface;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.MimbOption;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.file.FileUtil;
import MITI.util.log.MIRLogger;
import MITI.util.text.BridgeOptionLiteral;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * Builds appropriate ClassPath instances according to the version of the Cognos repository used by the import.
 */
public class ClassPathBuilder
{
    /**
     * Cache shared by every static method; null until configureVersion assigns it, and never reset
     * afterwards, so later calls with different options keep the first resolved version.
     */
    private static Version version = null;

    /**
     * Sent as the user agent for both version downloads, the HTML page and version.xml.
     */
    private static final String FIREFOX_USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.10) Gecko/20100914 Firefox/3.6.10";

    /**
     * Resolved against the bridge Java directory and appended after the version-specific jars,
     * whatever version was chosen.
     */
    private final static String[] COMMON_BRIDGE_JARS = { "CognosCommon.jar", "CognosRepositoryCommon.jar", "CognosRnFrameworkManager1.jar", "CognosRnFrameworkManager2.jar", "CognosPowerPlayTransformer.jar", "CognosRnReportStudio.jar", "CognosRnQueryStudio.jar", "CognosDataModule.jar", "CognosExploration.jar", "MIRStitchingUtil.jar",
			"MIRBiBridgeLib.jar" };

    /**
     * Driver jar lists, each resolved against the Cognos SDK directory by appendCognosLibraries;
     * the 8.3 and 8.4 lists hold the same names.
     */
    private final static String[] MITI_DRIVER_RN = { "axis-1.1.jar", "axis-1.1-CognosRnRepository-1.0.jar", "commons-discovery-1.1.jar", "commons-logging-1.1.jar", "jaxrpc-1.1.jar",
			"saaj-1.1.jar", "xercesImpl.jar", "xml-apis.jar" };

    private final static String[] MITI_DRIVER_8 = { "activation.jar", "axis.jar", "axisCognos8Client.jar", "commons-discovery.jar", "commons-logging.jar", "jaxrpc.jar",
			"mail.jar", "saaj.jar", "xercesImpl.jar", "xml-apis.jar" };

    private final static String[] MITI_DRIVER_83 = { "activation.jar", "axis.jar", "axisCognosClient.jar", "commons-discovery.jar", "commons-logging.jar", "jaxrpc.jar",
			"mail.jar", "saaj.jar", "xercesImpl.jar", "xml-apis.jar" };

    private final static String[] MITI_DRIVER_84 = { "activation.jar", "axis.jar", "axisCognosClient.jar", "commons-discovery.jar", "commons-logging.jar", "jaxrpc.jar",
			"mail.jar", "saaj.jar", "xercesImpl.jar", "xml-apis.jar" };

    private final static String[] MITI_DRIVER_10 = { "activation.jar", "axis.jar", "commons-discovery-0.2.jar", "commons-logging-1.1.jar", "commons-logging-adapters-1.1.jar",
			"commons-logging-api-1.1.jar", "jaxen-1.1.1.jar", "jaxrpc.jar", "mail.jar", "saaj.jar", "serializer.jar", "xalan.jar", "xercesImpl.jar", "xml-apis.jar" };

    /**
     * Same as the Cognos 10 list except that xercesImpl.jar and xml-apis.jar are left out.
     */
    private final static String[] MITI_DRIVER_11 = { "activation.jar", "axis.jar", "commons-discovery-0.2.jar", "commons-logging-1.1.jar", "commons-logging-adapters-1.1.jar",
			"commons-logging-api-1.1.jar", "jaxen-1.1.1.jar", "jaxrpc.jar", "mail.jar", "saaj.jar", "serializer.jar", "xalan.jar" };

    /**
     * Added only in the Cognos 10 and 11 branches, and through addOptionalRelativePaths rather
     * than addRelativePaths.
     */
    private final static String[] MITI_WSDL = { "orawsdl.jar", "wsdl4j-1.5.1.jar" };

    //
    // 1. ensure that the directory exists, and
    // 2. cause the libraries to be added to the classpath
    private static void appendCognosLibraries(ClassPath cp, File directory, String[] libs, MIRLogger logHandler) throws MIRException
    {
		// A missing or non-directory SDK path is logged, with no early return, so the jars are
		// still added and the final isComplete check in configureClassPath reports them.
		if (!directory.exists() || !directory.isDirectory())
		{
			MBI_COGNR.ERR_LIBRARIES_MISSING.log(logHandler, directory.getPath());
		}
		cp.addRelativePaths(directory, libs);
    }

    private static File getCognosSdkDirectory(MimbOptions mimbOptions, BridgeEnvironment bridgeEnvironment, String defaultDirectoryName) throws MIRException
    {
		File result = null;
		// A null or empty SDK option selects a folder under the bridge Java directory, e.g.
		// default name "CognosRepository" gives <javaDir>/CognosRepository; any other value is
		// used as the directory as given.
		String cognosConfigurationDirectory = mimbOptions.getOptionValue(MBI_COGNR.BP_SDK_DIRECTORY.getParameterId(), false);
		if (cognosConfigurationDirectory == null || cognosConfigurationDirectory.isEmpty())
		{
			File biBridgeDirectory = bridgeEnvironment.getJavaDirectory();
			result = new File(biBridgeDirectory, defaultDirectoryName);
		}
		else
		{
			result = new File(cognosConfigurationDirectory);
		}
		return result;
    }

    public static void configureClassPath(ClassPath classPath, MimbOptions mimbOptions, BridgeEnvironment bridgeEnvironment, MIRLogger logHandler) throws MIRException {
	// Must run first: every branch below reads the static version it sets.
	configureVersion(mimbOptions, bridgeEnvironment, logHandler);

	File biBridgeDirectory = bridgeEnvironment.getJavaDirectory();

	// Thresholds are tested from newest to oldest and the first one reached wins, e.g. a detected
	// 8.4.1 fails the V1100 and V1010 tests, passes V840, and gets Cognos83Repository.jar plus the
	// 8.4 drivers from the Cognos84Repository folder.
	if (compareVersion(version, Version.V1100) >= 0) {
	    File cognosSdkDirectory = getCognosSdkDirectory(mimbOptions, bridgeEnvironment, "CognosRepository");
	    classPath.addRelativePaths(biBridgeDirectory, "Cognos11Repository.jar");
	    appendCognosLibraries(classPath, cognosSdkDirectory, MITI_DRIVER_11, logHandler);
	    classPath.addOptionalRelativePaths(cognosSdkDirectory, MITI_WSDL);
	    // Both the version-suffixed and the plain client jar names are tried as optional paths.
	    classPath.addOptionalRelativePaths(cognosSdkDirectory, "axisCognosClient-11.jar");
	    classPath.addOptionalRelativePaths(cognosSdkDirectory, "axisCognosClient.jar");
	} else if (compareVersion(version, Version.V1010) >= 0) {
	    File cognosSdkDirectory = getCognosSdkDirectory(mimbOptions, bridgeEnvironment, "CognosRepository");
	    classPath.addRelativePaths(biBridgeDirectory, "Cognos10Repository.jar");
	    appendCognosLibraries(classPath, cognosSdkDirectory, MITI_DRIVER_10, logHandler);
	    classPath.addOptionalRelativePaths(cognosSdkDirectory, MITI_WSDL);
	    classPath.addOptionalRelativePaths(cognosSdkDirectory, "axisCognosClient-10.jar");
	    classPath.addOptionalRelativePaths(cognosSdkDirectory, "axisCognosClient.jar");
	} else if (compareVersion(version, Version.V840) >= 0) {
	    File cognosSdkDirectory = getCognosSdkDirectory(mimbOptions, bridgeEnvironment, "Cognos84Repository");
	    // Cognos 8.4 reuses the 8.3 repository jar; only the default SDK folder and driver list
	    // differ.
	    classPath.addRelativePaths(biBridgeDirectory, "Cognos83Repository.jar");
	    appendCognosLibraries(classPath, cognosSdkDirectory, MITI_DRIVER_84, logHandler);
	} else if (compareVersion(version, Version.V830) >= 0) {
	    File cognosSdkDirectory = getCognosSdkDirectory(mimbOptions, bridgeEnvironment, "Cognos83Repository");
	    classPath.addRelativePaths(biBridgeDirectory, "Cognos83Repository.jar");
	    appendCognosLibraries(classPath, cognosSdkDirectory, MITI_DRIVER_83, logHandler);
	} else if (compareVersion(version, Version.V800) >= 0) {
	    File cognosSdkDirectory = getCognosSdkDirectory(mimbOptions, bridgeEnvironment, "Cognos8Repository");
	    classPath.addRelativePaths(biBridgeDirectory, "Cognos8Repository.jar");
	    appendCognosLibraries(classPath, cognosSdkDirectory, MITI_DRIVER_8, logHandler);
	} else if (compareVersion(version, Version.V110) >= 0) {
	    File cognosSdkDirectory = getCognosSdkDirectory(mimbOptions, bridgeEnvironment, "CognosRnRepository");
	    classPath.addRelativePaths(biBridgeDirectory, "CognosRnRepository.jar");
	    appendCognosLibraries(classPath, cognosSdkDirectory, MITI_DRIVER_RN, logHandler);
	}

	// Common bridge jars come last, after the version-specific entries.
	classPath.addRelativePaths(biBridgeDirectory, COMMON_BRIDGE_JARS);

	// Checked once after all entries are added; an incomplete class path is only logged, not
	// thrown.
	if (!classPath.isComplete()) {
	    BLIB.SOME_JARS_NOT_FOUND.log(logHandler);
	}
    }

    public static String getBridgeClass(MimbOptions mimbOptions, BridgeInterface biBridgeInterface, BridgeEnvironment bridgeEnvironment, MIRLogger logHandler) throws MIRException {

	configureVersion(mimbOptions, bridgeEnvironment, logHandler);

	String defaultBridgeClass = "";
	// Same threshold order as configureClassPath, so the chosen import class matches the jars put
	// on the class path; 8.3 and 8.4 share the _83 class.
	if (compareVersion(version, Version.V1100) >= 0) {
	    defaultBridgeClass = "MITI/bridges/cognos/repository/_11/Import/MIRCognos11RepositoryImport";
	} else if (compareVersion(version, Version.V1010) >= 0) {
	    defaultBridgeClass = "MITI/bridges/cognos/repository/_10/Import/MIRCognos10RepositoryImport";
	} else if (compareVersion(version, Version.V840) >= 0) {
	    defaultBridgeClass = "MITI/bridges/cognos/repository/_83/Import/MIRCognos83RepositoryImport";
	} else if (compareVersion(version, Version.V830) >= 0) {
	    defaultBridgeClass = "MITI/bridges/cognos/repository/_83/Import/MIRCognos83RepositoryImport";
	} else if (compareVersion(version, Version.V800) >= 0) {
	    defaultBridgeClass = "MITI/bridges/cognos/repository/_8/Import/MIRCognos8RepositoryImport";
	} else if (compareVersion(version, Version.V110) >= 0) {
	    defaultBridgeClass = "MITI/bridges/cognos/repository/rn/Import/MIRCognosRnRepositoryImport";
	} else {
	    assert (false); // should never get here
	}

	// Appends the nested class name for the three repository interfaces, e.g. a model import on
	// Cognos 10 gives ".../_10/Import/MIRCognos10RepositoryImport$RepositoryModelImport"; any
	// other interface gets the outer class name.
	if (biBridgeInterface instanceof CognosRepositoryImportInterface) {
	    defaultBridgeClass += "$RepositoryMultiModelImport";
	} else if (biBridgeInterface instanceof CognosModelRepositoryImportInterface) {
	    defaultBridgeClass += "$RepositoryModelImport";
	} else if (biBridgeInterface instanceof CognosReportRepositoryImportInterface) {
	    defaultBridgeClass += "$RepositoryReportImport";
	}
	return defaultBridgeClass;
    }

    private static void configureNewOption(MimbOptions mimbOptions, Parameters parameters, BridgeOptionLiteral newOption, String value) {

	// The parameter definition is looked up in the given Parameters by the literal's id, added to
	// the options, and then given the value.
	mimbOptions.addOption(parameters.getParameter(newOption.getParameterId())).setValue(value);
    }

    /**
     * A helper function to provide some default values for the options that are exposed in the GUI of the model and report bridges.
     * Specifically:
     * <ul>
     * <li>the contents of the "Model" or "Report" field is supplied to the "Repository Subset" option
     * <li>the value of "Dependent Objects" option is "false"
     * </ul>
     */
    public static void configureOptions(MimbOptions mimbOptions, BridgeInterface biBridgeInterface) throws MIRException {

	String optionValue;
	if (biBridgeInterface instanceof CognosModelRepositoryImportInterface) {
	    // The model field's value, possibly null, becomes the repository subset; parameters come
	    // from the full repository interface because that is where the subset and
	    // dependent-objects options are defined.
	    optionValue = mimbOptions.getOptionValue(MBI_COGNR.BP_MODEL.getParameterId(), false);
	    Parameters parameters = new CognosRepositoryImportInterface().getParameters();
	    configureNewOption(mimbOptions, parameters, MBI_COGNR.BP_REPOSITORY_SUBSET, optionValue);
	    configureNewOption(mimbOptions, parameters, MBI_COGNR.BP_ADD_DEPENDENT_OBJECTS, BLIB.BOOLEAN_ENUM_VALUE_FALSE.getId());
	} else if (biBridgeInterface instanceof CognosReportRepositoryImportInterface) {
	    optionValue = mimbOptions.getOptionValue(MBI_COGNR.BP_REPORT.getParameterId(), false);
	    Parameters parameters = new CognosRepositoryImportInterface().getParameters();
	    configureNewOption(mimbOptions, parameters, MBI_COGNR.BP_REPOSITORY_SUBSET, optionValue);
	    configureNewOption(mimbOptions, parameters, MBI_COGNR.BP_ADD_DEPENDENT_OBJECTS, BLIB.BOOLEAN_ENUM_VALUE_FALSE.getId());
	}
    }

    private static void configureVersion(MimbOptions mimbOptions, BridgeEnvironment bridgeEnvironment, MIRLogger logHandler) throws MIRException {
	// Later calls return immediately, so auto-detection and its downloads happen at most once per
	// process.
	if (version != null) {
	    return;
	}

	MimbOption versionOption = mimbOptions.getOption(MBI_COGNR.BP_VERSION.getParameterId());
	String versionValue = versionOption.getValue();

	if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_AUTO_DETECT.getId())) {
	    // The dispatcher URL is fetched with the flag set to true, unlike the other option reads
	    // here, and trimmed before it is parsed as a URL.
	    String url = mimbOptions.getOptionValue(MBI_COGNR.BP_DISPATCHER_URL.getParameterId(), true).trim();
	    version = getVersion(url, bridgeEnvironment, logHandler);

	    if (version != null) {
		MBI_COGNR.DETECTED_VERSION.log(Integer.toString(version.getMajor()) + "." + Integer.toString(version.getMinor()) + "." + Integer.toString(version.getRelease()));
	    } else {
		// When detection yields nothing, Cognos 11 is assumed and the warning reports that assumed
		// version's major, minor and release numbers.
		version = Version.V1100;
		MBI_COGNR.WRN_COULD_NOT_AUTO_DETECT_COGNOS_VERSION.log(Integer.toString(version.getMajor()) + "." + Integer.toString(version.getMinor()) + "." + Integer.toString(version.getRelease()));
	    }

	    // Writes the concrete version choice back over "auto detect" in the option, so later
	    // readers of the version option see the version actually in use.
	    if (compareVersion(version, Version.V1100) >= 0) {
		versionOption.setValue(MBI_COGNR.BP_VERSION_ENUM_COGNOS_11.getId());
	    } else if (compareVersion(version, Version.V1010) >= 0) {
		versionOption.setValue(MBI_COGNR.BP_VERSION_ENUM_COGNOS_10.getId());
	    } else if (compareVersion(version, Version.V840) >= 0) {
		versionOption.setValue(MBI_COGNR.BP_VERSION_ENUM_COGNOS_8_4.getId());
	    } else if (compareVersion(version, Version.V830) >= 0) {
		versionOption.setValue(MBI_COGNR.BP_VERSION_ENUM_COGNOS_8_3.getId());
	    } else if (compareVersion(version, Version.V800) >= 0) {
		versionOption.setValue(MBI_COGNR.BP_VERSION_ENUM_COGNOS_8.getId());
	    } else if (compareVersion(version, Version.V110) >= 0) {
		versionOption.setValue(MBI_COGNR.BP_VERSION_ENUM_COGNOS_REPORTNET_1_X.getId());
	    }
	} else if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_11.getId())) {
	    version = Version.V1100;
	} else if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_10.getId())) {
	    version = Version.V1010;
	} else if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_8_4.getId())) {
	    version = Version.V840;
	} else if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_8_3.getId())) {
	    version = Version.V830;
	} else if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_8.getId())) {
	    // The Cognos 8 choice maps to V810, not V800.
	    version = Version.V810;
	} else if (versionValue.equals(MBI_COGNR.BP_VERSION_ENUM_COGNOS_REPORTNET_1_X.getId())) {
	    version = Version.V110;
	}
    }

    /**
    * Computes the url path that is used to retrieve the version details. 
    */
    private static String computeVersionUrl(String gatewayUrl, String urlPart) throws MalformedURLException {
	final String host = new URL(gatewayUrl).getAuthority();
	if (!host.isEmpty()) {
	    // indexOf finds the first occurrence of the authority, so the prefix keeps the scheme and
	    // separator and drops the original path and query.
	    final String prefix = gatewayUrl.substring(0, gatewayUrl.indexOf(host) + host.length());
	    return prefix + urlPart;
	}
	// A URL with an empty authority yields null, and both callers then skip the download.
	return null;
    }

    private static Version getVersion(String gatewayUrl, BridgeEnvironment bridgeEnvironment, MIRLogger logHandler) throws MIRException {
	File tmp = null;
	try {
	    // One temporary file serves both attempts; the XML download writes over whatever the HTML
	    // attempt left.
	    tmp = MIRBridgeLib.makeTempFile(bridgeEnvironment.getSetup().getTempDirectory(), "cognosversion", ".xml");
	    if (!tmp.exists() || !tmp.isFile()) {
		throw new MIRException(BLIB.WRN_FILE_NOT_OPENED.getMessage(tmp.getPath()));
	    }
	    // First, try to get the version from the html page for a CM version
	    Version version = getHtmlVersion(gatewayUrl, tmp, logHandler);
	    // The HTML page is tried first; version.xml is consulted only when the HTML attempt
	    // returns null.
	    if (version == null) {
		// If no version was found, use version *.xml for an RN version 
		version = getXmlVersion(gatewayUrl, tmp, logHandler);
	    }
	    return version;
	} finally {
	    // Runs on success and on exception; a failed delete is ignored, so detection never fails
	    // because of cleanup.
	    if (tmp != null && tmp.exists()) {
		try {
		    tmp.delete();
		} catch (Exception e) {
		    // ignore exception
		}
	    }
	}
    }

    private static Version getHtmlVersion(String gatewayUrl, File tmp, MIRLogger logHandler) {
	Version version = null;
	try {
	    final String url = computeVersionUrl(gatewayUrl, "/p2pd/servlet");
	    if (url != null) {
		MIRBridgeLib.downloadWebPageToFile(new URL(url), tmp, FIREFOX_USER_AGENT, logHandler);
		// An empty file, e.g. from a download that produced no content, is logged and yields null
		// so the XML fallback runs.
		if (tmp.length() == 0) {
		    BLIB.DBG_DEBUG.log("Empty file, no data to interpret ");
		} else {
		    // read the contents of the file
		    String fileContents = FileUtil.readContent(tmp, FileUtil.UTF8);
		    // The header check reads the file itself, and only when it reports HTML are the
		    // already-read contents passed to the HTML parser.
		    if (!MIRBridgeLib.checkFileHeader(tmp, "html")) {
			BLIB.DBG_DEBUG.log(url + " is not in HTML format");
		    } else {
			version = HtmlVersionDetector.parse(fileContents);
		    }
		}
	    }
	} catch (MalformedURLException e) {
	    // A malformed URL is logged and null returned, so getVersion still goes on to the XML
	    // attempt.
	    MBI_COGNR.ERR_GENERIC_ERROR.log(e, e.toString());
	}
	return version;
    }

    private static Version getXmlVersion(String gatewayUrl, File tmp, MIRLogger logHandler) {
	Version version = null;
	try {
	    // Same host prefix as the HTML attempt, with the version.xml path.
	    final String url = computeVersionUrl(gatewayUrl, "/p2pd/version.xml");
	    if (url != null) {
		MIRBridgeLib.downloadWebPageToFile(new URL(url), tmp, FIREFOX_USER_AGENT, logHandler);
		if (tmp.length() == 0) {
		    BLIB.DBG_DEBUG.log("Empty file, no data to interpret ");
		} else {
		    // read the contents of the file
		    String fileContents = FileUtil.readContent(tmp, FileUtil.UTF8);
		    if (!MIRBridgeLib.checkFileHeader(tmp, "xml")) {
			BLIB.DBG_DEBUG.log(url + " is not in XML format");
		    } else {
			// XmlVersionDetector returns a Version whenever a p2:serverVersion element is present,
			// with 0 for any missing or non-numeric part.
			version = XmlVersionDetector.parse(fileContents, logHandler);
		    }
		}
	    }
	} catch (MalformedURLException e) {
	    MBI_COGNR.ERR_GENERIC_ERROR.log(e, e.toString());
	}
	return version;
    }

    public static int compareVersion(Version a, Version b) {
	// Delegates to Version.compareTo: a negative result means a is older than b, zero means equal,
	// positive means newer; a must not be null.
	return a.compareTo(b);
    }
}
