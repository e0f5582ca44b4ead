package MITI.bridges.cognos.repository.common.interfaces;

import MITI.bridges.cognos.repository.common.Version;
import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;

/**
 * Extracts version details from an HTML page. 
 */
public class HtmlVersionDetector {

    // The HTML pages for Cognos CM vary. E.g.:
    // <font ...>Build: ...<font ...> 10.2.0.0 <
    // or
    // <span ...>Build:  <span ...>8.4.1.4216</span><   
    // Sometimes only newline characters and spaces are used to separate the tags
    //
    // The code below is as dumb as a bean. It just searches the whole HTML document several times for tags and a particular content.

    private static class HtmlStructure {
	/**
	 * Index of the start tag that opened this match.
	 */
	int startIndex;
	/**
	 * The content-end tag, so the next search also finds a tag that opens there.
	 */
	int endIndex;
	String content;
    }

    public static Version parse(String html) {
	// it is expected that the html string is not very long, else performance problems might appear
	Version version = null;
	// An empty page yields null. There is no "Build:" label to look for.
	if (html.isEmpty()) {
	    return version;
	}
	// Tries font tags first and falls back to span tags. The kind that matched is also used to
	// find the version element after the label.
	String startTag = "<font";
	HtmlStructure buildStructure = getBuildStructure(html, startTag);
	if (buildStructure == null) {
	    startTag = "<span";
	    buildStructure = getBuildStructure(html, startTag);
	}
	if (buildStructure != null) {
	    // The search starts at the content-end tag "<" of the "Build:" match, so a version element nested in it is
	    // found as well as one that follows it.
	    HtmlStructure versionStructure = getStructure(html, startTag, ">", "<", buildStructure.endIndex);
	    if (versionStructure != null) {
		String versionString = versionStructure.content.trim();
		MBI_COGNR.COGNOS_VERSION.log(versionString);

		// skip leading characters that are not part of the version (digits and dots)
		for (int i = 0; i < versionString.length(); ++i) {
		    if (isVersionChar(versionString.charAt(i))) {
			versionString = versionString.substring(i);
			break;
		    }
		}
		version = new Version(versionString);
	    }
	}
	return version;
    }

    private static HtmlStructure getBuildStructure(String html, String startTag) {
	HtmlStructure buildStructure;
	int offset = 0;
	while ((buildStructure = getStructure(html, startTag, ">", "<", offset)) != null) {
	    // Case-sensitive. Leading whitespace in the content prevents a match.
	    if (buildStructure.content != null && buildStructure.content.startsWith("Build:")) {
		return buildStructure;
	    }
	    // endIndex is always greater than offset, so each pass moves forward and the loop ends.
	    offset = buildStructure.endIndex;
	}
	return null;
    }

    private static HtmlStructure getStructure(String html, String startTag, String contentStartTag, String contentEndTag, int offset) {
	HtmlStructure structure = null;
	int startTagIndex = html.indexOf(startTag, offset);
	if (startTagIndex != -1) {
	    // The first ">" after the tag name is taken as the end of the opening tag.
	    int contentStartIndex = html.indexOf(contentStartTag, startTagIndex);
	    if (contentStartIndex != -1) {
		int contentEndIndex = html.indexOf(contentEndTag, contentStartIndex);
		if (contentEndIndex != -1) {
		    structure = new HtmlStructure();
		    structure.startIndex = startTagIndex;
		    structure.endIndex = contentEndIndex;
		    structure.content = html.substring(contentStartIndex + contentStartTag.length(), contentEndIndex);
		}
	    }
	}
	return structure;
    }

    private static boolean isVersionChar(final char c) {
	return Character.isDigit(c) || c == '.';
    }
}
