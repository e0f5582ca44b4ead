/*
 * Reads the XML header at the start of a QVD file as UTF-8 text and turns it into the given store
 * model. The model and its single data package take the file's name, TableName becomes one table,
 * and each QvdFieldHeader under Fields becomes a field of that table, typed through a QLIKVIEW
 * data type converter. The model from the constructor is filled in place, and its types are
 * factorized once all fields are added.
 */
package MITI.bridges.qliksense.Import;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.datatypelib.MIRDataTypeConverter;
import MITI.bridges.dom.MIRDOM;
import MITI.bridges.dom.MIRDOMElement;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

/**
 * Imports the table of a QVD file, with its typed fields, from the XML header at the start of the file.
 */
public class QVDImport {
	private static final String END = "</QvdTableHeader>";
	private final MIRLogger log;
	private final MIRStoreModel model;

	public QVDImport(MIRLogger log, MIRStoreModel model) {
		this.log = log;
		this.model = model;
	}

	public void importQVD(File qvd, File openDirectory, List<String> parameters) throws Exception {
		StringBuilder header = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(qvd), StandardCharsets.UTF_8))) {
			// The update step reads the next line before the condition is checked, so one line
			// past the one holding END is read and dropped. A file that ends before END appears
			// throws instead of parsing a partial header.
			for (String line = in.readLine(); header.indexOf(END) < 0; line = in.readLine()) {
				if (line == null)
					throw new MIRException("'" + qvd + "' has no QVD header.");
				header.append(line).append('\n');
			}
		}
		// The header is cut right after END, so any text after it on that last line is left out of
		// the parse.
		MIRDOMElement root = new MIRDOM(log).parseString(header.substring(0, header.indexOf(END) + END.length()));
		model.setName(qvd.getName());
		MIRDataPackage data = new MIRDataPackage();
		data.setName(qvd.getName());
		model.addDataPackage(data);
		MIRClass table = MIRQlikSenseAppImport.addTable(data, root.getFirstElementValue("TableName"));
		MIRDataTypeConverter converter = new MIRDataTypeConverter(null, "QLIKVIEW");
		for (MIRDOMElement field : root.getFirstElement("Fields").getElements("QvdFieldHeader"))
			MIRQlikSenseAppImport.addField(table, field.getFirstElementValue("FieldName"),
					String.valueOf(field.getFirstElementValue("Tags")), converter);
		// Runs only after every field exists, so their types can be merged across the whole model.
		MIRTypeLib.factorizeTypes(model, false, false);
	}
}
