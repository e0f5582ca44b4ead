/*
 * Extracts every file entry of a Power BI zip into a folder and then reads single parts from that
 * folder by entry name. getFile and every reader resolve names against the folder that extract
 * records, so extract must be called first. Text parts are decoded by checking their first two
 * bytes, and JSON parts are parsed through JsonUtil. A missing part, or JSON that does not parse,
 * gives null, and cleanup empties the folder afterwards.
 */
package MITI.bridges.MicrosoftPowerBI.File.Archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.simple.JSONObject;

import MITI.MIRException;
import MITI.bridges.MicrosoftPowerBI.Common.JsonUtil;
import MITI.bridges.MicrosoftPowerBI.File.DiagramLayout;
import MITI.bridges.MicrosoftPowerBI.File.ReportLayout.ReportLayout;
import MITI.bridges.MicrosoftSqlServerAs.Import.DataModelSchema;
import MITI.messages.MIRMicrosoftPowerBI.MBI_PWBI;
import MITI.util.log.MIRLogger;

/**
 * A Power BI file (.pbix or .pbit): a zip whose parts are extracted to a folder. Each getter reads
 * its part, or gives null when the file has none.
 */
public class PBIXArchive {
	private final File file;
	private final MIRLogger logger;
	private File dir;

	public PBIXArchive(File file, MIRLogger logger) {
		this.file = file;
		this.logger = logger;
	}

	public void extract(File dir) throws MIRException {
		this.dir = dir;
		try (ZipFile zip = new ZipFile(file)) {
			// Directory entries are skipped, because mkdirs creates the folders for the files
			// inside them. An existing file of the same name is overwritten.
			for (ZipEntry entry : Collections.list(zip.entries())) {
				File part = new File(dir, entry.getName());
				if (!entry.isDirectory()) {
					part.getParentFile().mkdirs();
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		} catch (IOException e) {
			throw new MIRException(MBI_PWBI.EXCEPTION.getMessage(file.getPath() + ": " + e), e);
		}
	}

	public File getFile(String name) {
		File part = new File(dir, name);
		return part.isFile() ? part : null;
	}

	/** The text of a part: UTF-16LE (the model and layout parts, without a byte order mark) or UTF-8. */
	private String getText(String name) throws MIRException {
		File part = getFile(name);
		if (part == null)
			return null;
		try {
			byte[] bytes = Files.readAllBytes(part.toPath());
			// UTF-16LE is chosen when the second byte is zero, as with ASCII text stored in
			// UTF-16LE ("{" is 7B 00), or when the part starts with FF FE. Anything else,
			// including a UTF-8 file that begins with EF BB BF, is read as UTF-8, and so is a part
			// of one byte or none.
			String text = bytes.length > 1 && (bytes[1] == 0 || bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE)
					? new String(bytes, StandardCharsets.UTF_16LE) : new String(bytes, StandardCharsets.UTF_8);
			// Either decoding turns a byte order mark into U+FEFF, which would otherwise reach the
			// JSON parser, so it is removed here.
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (IOException e) {
			throw new MIRException(MBI_PWBI.EXCEPTION.getMessage(part.getPath() + ": " + e), e);
		}
	}

	private JSONObject getJson(String name) throws MIRException {
		String text = getText(name);
		return text == null ? null : JsonUtil.parseJson(text, logger);
	}

	public Version getVersion() throws MIRException {
		String text = getText("Version");
		return text == null ? null : new Version(text.trim());
	}

	public Metadata getMetadata() throws MIRException {
		JSONObject json = getJson("Metadata");
		return json == null ? null : new Metadata(json);
	}

	public DataModelSchema getDataModelSchema() throws MIRException {
		JSONObject json = getJson("DataModelSchema");
		return json == null ? null : new DataModelSchema(json);
	}

	public Connections getConnections() throws MIRException {
		JSONObject json = getJson("Connections");
		return json == null ? null : new Connections(json);
	}

	public DiagramLayout getDiagramLayout() throws MIRException {
		JSONObject json = getJson("DiagramLayout");
		return json == null ? null : new DiagramLayout(json);
	}

	public ReportLayout getReportLayout() throws MIRException {
		JSONObject json = getJson("Report/Layout");
		return json == null ? null : new ReportLayout(json);
	}

	/** Deletes what extract wrote, leaving the folder empty. */
	public void cleanup() {
		if (dir != null)
			delete(dir.listFiles());
	}

	private static void delete(File[] files) {
		// Deletes depth first, each entry's contents before the entry itself, because a folder
		// must be empty to be deleted. listFiles gives null for a plain file, which counts as
		// having no children.
		for (File f : files != null ? files : new File[0]) {
			delete(f.listFiles());
			f.delete();
		}
	}
}
