package MITI.bridges.cognos.repository.common.interfaces;

import MITI.MIRException;
import MITI.bridges.cognos.repository.common.Version;
import MITI.bridges.dom.MIRDOM;
import MITI.bridges.dom.MIRDOMElement;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

/**
 * Extracts version details from an XML document.
 */
public class XmlVersionDetector {

    /**
     * <?xml version="1.0" encoding="UTF-8"?>
     * <p2:versionInfo xmlns:p2="http://developer.cognos.com/schemas/clientversion/1/"
     *  fullVersion="10.2.0.0"
     *  buildnum="20130427_2106"
     *  milestone="20130427_2106"
     *  externalVersion="10.2.0.0"
     *  earliestSupportedDataRevision="10002" 
     *  latestDataRevision="10005">
     *  
     *   <p2:clientVersion 
     *    majorVersion="1" 
     *    minorVersion="2" 
     *    patchLevel="3" 
     *    lowestSupportedVersion="1.0.0" 
     *    lowestSupportedClientMessage="This client is not compatible with the Data server. 
     *    The client version number is 1.2.3. The oldest version the server will support is 1.0.0" 
     *    productMajor="8" productMinor="4" releaseMinor="4216"/>
     *   <p2:serverVersion 
     *    majorVersion="1" 
     *    minorVersion="0" 
     *    patchLevel="1" 
     *    highestSupportedVersion="2.0.0" 
     *    productMajor="8" 
     *    productMinor="4" releaseMinor="4216" highestSupportedServerMessage="The data server version number is 1.0.1. 
     *    The newest version this client will support is 2.0.0. Please upgrade the internal client components."/>
     *  </p2:versionInfo>
     */

    public static Version parse(String xml, MIRLogger logHandler) {
	// Returns null only when parsing throws or the root has no p2:serverVersion element. Otherwise a
	// Version is returned even when the attributes are absent.
	Version version = null;
	try {
	    final MIRDOMElement serverVersion = new MIRDOM(logHandler).parseString(xml).getFirstElement("p2:serverVersion");
	    if (serverVersion != null) {
		final String majorVersion = serverVersion.getAttribute("productMajor");
		final String minorVersion = serverVersion.getAttribute("productMinor");
		final String releaseVersion = serverVersion.getAttribute("releaseMinor");
		// The fourth component is always 0.
		version = new Version(parseInt(majorVersion), parseInt(minorVersion), parseInt(releaseVersion), 0);
	    }
	} catch (MIRException e) {
	    // Parse failures are logged at debug level only, and null is returned.
	    BLIB.DBG_DEBUG.log(e, e.toString());
	}
	return version;
    }

    private static int parseInt(String str) {
	if (str != null && !str.isEmpty()) {
	    try {
		return Integer.parseInt(str);
	    } catch (NumberFormatException e) {
		BLIB.DBG_DEBUG.log("Error parsing version digit: " + str);
	    }
	}
	return 0;
    }
}
