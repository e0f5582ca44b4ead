/*
 * Tests the HTML and XML Cognos version parsers and the ordering given by
 * ClassPathBuilder.compareVersion, where a result of zero serves as the equality check between
 * Version objects.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import MITI.bridges.cognos.repository.common.Version;

class VersionDetectorTest {
	@Test
	void htmlPageGivesTheVersionAfterTheBuildElement() {
		// The version is taken from the element after the one holding "Build:". A leading v and
		// any trailing text are dropped, and a Build: element nested inside another also works.
		Version version = HtmlVersionDetector.parse("<html><font size=2>Build:</font><font> v10.2.1.1 (x)</font></html>");
		assertEquals(0, ClassPathBuilder.compareVersion(new Version(10, 2, 1, 1), version));
		assertEquals(0, ClassPathBuilder.compareVersion(new Version(8, 4, 1, 4216),
				HtmlVersionDetector.parse("<p><span>Build:</span>\n<span>8.4.1.4216</span></p>")));
		assertEquals(0, ClassPathBuilder.compareVersion(new Version(10, 2, 1, 1),
				HtmlVersionDetector.parse("<span class=\"v\">Version <span>Build: <span>10.2.1.1</span></span></span>")), "a Build: tag nested in another");
		// A page with no Build: marker gives null, and so does empty input.
		assertNull(HtmlVersionDetector.parse("<html><span>Version 10</span></html>"));
		assertNull(HtmlVersionDetector.parse(""));
	}

	@Test
	void xmlDocumentGivesTheVersionOfItsServerVersion() {
		// Only serverVersion counts, so the client values 1, 2 and 3 are ignored. The non-numeric
		// productMinor "x" becomes 0 and releaseMinor fills the third part, giving 8.0.4216.0.
		Version version = XmlVersionDetector.parse("<?xml version=\"1.0\"?><p2:versionInfo xmlns:p2=\"http://developer.cognos.com/schemas/clientversion/1/\">"
				+ "<p2:clientVersion productMajor=\"1\" productMinor=\"2\" releaseMinor=\"3\"/>"
				+ "<p2:serverVersion productMajor=\"8\" productMinor=\"x\" releaseMinor=\"4216\"/></p2:versionInfo>", null);
		assertEquals(0, ClassPathBuilder.compareVersion(new Version(8, 0, 4216, 0), version));
		// Input that is not XML gives null rather than an exception.
		assertNull(XmlVersionDetector.parse("not xml", null));
	}

	@Test
	void versionsOrderByMajorMinorReleaseAndBuild() {
		assertTrue(ClassPathBuilder.compareVersion(Version.V810, Version.V800) > 0);
		assertTrue(ClassPathBuilder.compareVersion(Version.V830, Version.V810) > 0);
		assertTrue(ClassPathBuilder.compareVersion(new Version("10.2"), Version.V1010) > 0);
		assertTrue(ClassPathBuilder.compareVersion(new Version(8, 4, 0, 1), Version.V840) > 0);
		// Text after the numbers, such as " (build)", does not change the comparison.
		assertTrue(ClassPathBuilder.compareVersion(Version.V1100, new Version("11.0.0.0 (build)")) == 0);
	}
}
