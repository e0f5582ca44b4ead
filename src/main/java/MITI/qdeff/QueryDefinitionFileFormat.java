package MITI.qdeff;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import MITI.MIRException;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.util.log.MIRLogger;

/**
 * A Power Query definition (the DataMashup of a Power BI file): little-endian lengths, each before its
 * part: the package parts (a zip holding Formulas/*.m), the permissions, the metadata (a version, the
 * metadata XML and a content zip) and the permission bindings.
 */
public class QueryDefinitionFileFormat {
	private final File file;
	private final List<String> formulas = new ArrayList<String>();
	private File metadataXml;

	public QueryDefinitionFileFormat(File file) {
		this.file = file;
	}

	/** Reads the formula sections and writes the metadata XML into dir. */
	public void extract(File dir, MIRLogger logger) throws MIRException {
		try {
			ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
			data.getInt();
			byte[] parts = next(data);
			next(data);
			ByteBuffer metadata = ByteBuffer.wrap(next(data)).order(ByteOrder.LITTLE_ENDIAN);
			metadata.getInt();
			byte[] xml = next(metadata);
			try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
					if (entry.getName().startsWith("Formulas/") && entry.getName().endsWith(".m"))
						formulas.add(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
			}
			metadataXml = new File(dir, "metadata.xml");
			Files.write(metadataXml.toPath(), xml);
		} catch (IOException | RuntimeException e) {
			throw new MIRException(MBI_PWBI.EXCEPTION.getMessage(file.getPath() + ": " + e), e);
		}
	}

	private static byte[] next(ByteBuffer data) {
		byte[] bytes = new byte[data.getInt()];
		data.get(bytes);
		return bytes;
	}

	public List<String> getFormulaSectionFilesContent() {
		return formulas;
	}

	public File getMetadataXmlFile() {
		return metadataXml;
	}

	public void cleanup() {
		if (metadataXml != null)
			metadataXml.delete();
	}
}
