package MITI.bridges.bridgelib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.util.file.FileUtil;
import MITI.util.log.MIRLogger;

public class MIRBridgeLib {
	/** A new empty file in the temporary folder, deleted when the program ends; the extension is given without its dot. */
	public static File makeTempFile(String prefix, String extension) throws MIRException {
		try {
			File file = File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())),
					extension.isEmpty() ? "" : "." + extension);
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new MIRException("Cannot make a temporary file: " + e.getMessage(), e);
		}
	}

	/**
	 * The feature map whose destination is the feature; with create, when there is none, a new one in the
	 * classifier map whose destination is the feature's classifier (a new map when the classifier has none).
	 */
	public static MIRFeatureMap getDestinationOfFeatureMap(MIRFeature feature, boolean create) {
		MIRFeatureMap featureMap = feature.getDestinationOfFeatureMap();
		if (featureMap != null || !create)
			return featureMap;
		MIRClassifier classifier = (MIRClassifier) feature.getParent();
		MIRClassifierMap classifierMap = classifier.getDestinationOfClassifierMap();
		if (classifierMap == null) {
			classifierMap = new MIRClassifierMap();
			classifierMap.addDestinationClassifier(classifier);
		}
		featureMap = new MIRFeatureMap();
		classifierMap.addFeatureMap(featureMap);
		featureMap.addDestinationFeature(feature);
		return featureMap;
	}

	public static void addSourceFeature(MIRFeatureMap featureMap, MIRFeature feature) {
		featureMap.addSourceFeature(feature);
	}

	/** A new empty file in the folder, named prefix, a number and the suffix. */
	public static File makeTempFile(File directory, String prefix, String suffix) throws MIRException {
		try {
			return File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())), suffix, directory);
		} catch (IOException e) {
			throw new MIRException("Cannot make a temporary file: " + e.getMessage(), e);
		}
	}

	/** Writes the page at the URL to the file; an error is logged and leaves the file empty. */
	public static void downloadWebPageToFile(URL url, File file, String userAgent, MIRLogger logger) {
		try {
			Files.write(file.toPath(), new byte[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			try (InputStream in = connection.getInputStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			BLIB.DBG_DEBUG.log(logger, "Cannot download " + url + ": " + e);
		}
	}

	/** Whether the file starts as an "html" or "xml" document does, after a byte order mark and blanks. */
	public static boolean checkFileHeader(File file, String kind) {
		String text = FileUtil.readContent(file, FileUtil.UTF8);
		if (text == null)
			return false;
		text = text.replace("\uFEFF", "").trim().toLowerCase();
		return kind.equals("html") ? text.startsWith("<!doctype html") || text.startsWith("<html") : text.startsWith("<?" + kind);
	}

	/** Deletes the folders that hold no content once their own empty folders are deleted. */
	public static void stripUnusedFolders(MIRDirectoryStructureModel model) {
		stripUnusedFolders(model.getFolderContents());
	}

	private static void stripUnusedFolders(Collection<MIRFolderContent> contents) {
		for (MIRFolderContent content : contents)
			if (content instanceof MIRFolder) {
				stripUnusedFolders(((MIRFolder) content).getFolderContents());
				if (((MIRFolder) content).getFolderContentCount() == 0)
					content.delete();
			}
	}

	/** Strips one surrounding pair of "", `` or []. */
	public static String removeQuotes(String name) {
		if (name != null && name.length() > 1) {
			char first = name.charAt(0), last = name.charAt(name.length() - 1);
			if ((first == '"' || first == '`') && last == first || first == '[' && last == ']')
				return name.substring(1, name.length() - 1);
		}
		return name;
	}
}
