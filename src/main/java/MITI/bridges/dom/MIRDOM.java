/*
 * Parses XML from a file or a string with secure processing on and any DOCTYPE refused, and wraps
 * the root element as MIRDOMElement. Every parser or I/O failure comes out as MIRException.
 */
package MITI.bridges.dom;

import java.io.File;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import MITI.MIRException;
import MITI.util.log.MIRLogger;

/**
 * Parses an XML file or text, without DTDs or external entities, and gives its root element.
 */
public class MIRDOM {
	public MIRDOM(MIRLogger logger) {
	}

	public MIRDOMElement parseFile(File file) throws MIRException {
		// The file's URI becomes the input's system id, so the parser opens and reads the file
		// itself.
		return parse(new InputSource(file.toURI().toString()));
	}

	public MIRDOMElement parseString(String xml) throws MIRException {
		return parse(new InputSource(new StringReader(xml)));
	}

	private MIRDOMElement parse(InputSource source) throws MIRException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones, so
			// only malformed input ends the parse.
			builder.setErrorHandler(new DefaultHandler());
			return new MIRDOMElement(builder.parse(source).getDocumentElement());
		} catch (Exception e) {
			throw new MIRException(e.getMessage(), e);
		}
	}
}
