/*
 * Static helpers that append XML to a StringBuilder as raw text and read typed attributes back
 * from DOM elements. The writers leave nesting to the caller: an element opened without closing
 * must be paired with writeEndElement. The readers return 0, or the epoch for dates, when an
 * attribute is missing or empty.
 */
package MITI.dataquality;

import MITI.util.XmlUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import org.w3c.dom.Element;

final class  DataProfilerUtil {
	/**
	 * Dates are written and read in this pattern and always in UTC.
	 */
	final static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	private DataProfilerUtil() {};
	
	/**
	 * Each attribute is a name/value pair at indexes 0 and 1; a null value or the literal text
	 * "null" becomes an empty string, only the value is XML-escaped, and bClose chooses between a
	 * self-closing tag and an open one.
	 */
	static void writeElement(StringBuilder sb, String elementName, boolean bClose, String[] ... attributes) {
		sb.append("<" + elementName);
		for (String[] attr : attributes) {
			String value = attr[1] == null || attr[1].equals("null") ? "" : attr[1];
			sb.append(" " + attr[0] + "=\"" + XmlUtil.escapeXml(value) + "\" ");
		}
		sb.append(bClose ? "/>" : ">");
	}
	
	static void writeEndElement(StringBuilder sb, String elementName) {
		sb.append("</" + elementName + ">");
	}
	
	/**
	 * The value is appended verbatim, so the caller must pass text that is already valid XML
	 * content.
	 */
	static void writeElement(StringBuilder sb, String elementName, String value) {
		sb.append("<"+elementName+">" + value + "</" + elementName + ">");
	}

	static void writeElementValue(StringBuilder sb, String value) {
		sb.append(value);
	}
	
	/**
	 * Missing and empty attributes both give 0; any other non-numeric text throws
	 * NumberFormatException.
	 */
	static long getLongAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		if (value != null && value.length() > 0) {
			return Long.parseLong(value);
		}
		return 0;
	}
	
	/**
	 * A new formatter is made on every call, since SimpleDateFormat keeps mutable parse state. For
	 * example "1970-01-01 00:00:10" parses to Date(10000); text that does not match the pattern
	 * prints a stack trace and gives Date(0), the same as a missing attribute.
	 */
	static Date getDateAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		if (value != null && value.length() > 0) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(DATETIME_FORMAT);
				df.setTimeZone(new SimpleTimeZone(0, "UTC"));
				return (df.parse(value));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new Date(0);
	}
	
	static double getDoubleAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		if (value != null && value.length() > 0) {
			return Double.parseDouble(value);
		}
		return 0;
	}
	
	static float getFloatAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		if (value != null && value.length() > 0) {
			return Float.parseFloat(value);
		}
		return 0;
	}
	
	static int getIntegerAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		if (value != null && value.length() > 0) {
			return Integer.valueOf(value);
		}
		return 0;
	}
}
