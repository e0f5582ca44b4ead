package MITI.bridges.bridgelib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.StringJoiner;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRArgument;
import MITI.sdk.MIRClassDiagram;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRDesignPackage;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRModelObject;
import MITI.sdk.MIROperation;
import MITI.sdk.MIRProjection;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.util.file.FileUtil;
import MITI.util.log.MIRLogger;

public class MIRBridgeLib {
	/** A new empty file in the temporary folder, deleted when the program ends; the extension is given with or without its dot. */
	public static File makeTempFile(String prefix, String extension) throws MIRException {
		try {
			File file = File.createTempFile((prefix + "___").substring(0, Math.max(3, prefix.length())),
					extension.isEmpty() || extension.startsWith(".") ? extension : "." + extension);
			file.deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new MIRException("Cannot make a temporary file: " + e.getMessage(), e);
		}
	}

	/** A new empty folder in the temporary folder, its name starting with name. */
	public static File makeTempDir(String name) throws MIRException {
		return makeTempDir(new File(System.getProperty("java.io.tmpdir")), name);
	}

	/** A new empty folder in parent, its name starting with name. */
	public static File makeTempDir(File parent, String name) throws MIRException {
		try {
			return Files.createTempDirectory(parent.toPath(), name + "_").toFile();
		} catch (IOException e) {
			throw new MIRException("Cannot make a temporary folder: " + e.getMessage(), e);
		}
	}

	/** The classifier map whose destination is the classifier; when there is none and create is set, a new one, in its model when it has one. */
	public static MIRClassifierMap getDestinationOfClassifierMap(MIRClassifier classifier, boolean create) {
		MIRClassifierMap map = classifier.getDestinationOfClassifierMap();
		if (map == null && create) {
			map = new MIRClassifierMap();
			MIRModel model = classifier.getModel();
			if (model != null)
				model.addClassifierMap(map);
			map.addDestinationClassifier(classifier);
		}
		return map;
	}

	/** The feature map whose destination is the feature; a new one goes in the classifier map of the feature's classifier. */
	public static MIRFeatureMap getDestinationOfFeatureMap(MIRFeature feature, boolean create) {
		MIRFeatureMap map = feature.getDestinationOfFeatureMap();
		if (map == null && create) {
			map = new MIRFeatureMap();
			getDestinationOfClassifierMap((MIRClassifier) feature.getParent(), true).addFeatureMap(map);
			map.addDestinationFeature(feature);
		}
		return map;
	}

	/** The projection of subject in the diagram, or null. */
	public static MIRProjection getPresentationElement(MIRModelObject subject, MIRClassDiagram diagram) {
		for (MIRProjection projection : subject.getProjections())
			if (projection.getParent() == diagram)
				return projection;
		return null;
	}

	/** Deletes the design packages that hold neither elements nor diagrams. */
	public static void deleteEmptyDesignPackages(MIRStoreModel model) {
		for (MIRDesignPackage designPackage : model.getDesignPackages())
			if (designPackage.getNamespaceElementCount() == 0 && designPackage.getDiagramCount() == 0)
				designPackage.delete();
	}

	/** The physical name of the connection, or else its name. */
	public static String getPhysicalName(MIRStoreConnection connection) {
		String physicalName = connection.getPhysicalName();
		return physicalName.isEmpty() ? connection.getName() : physicalName;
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

	/** The operation's name and its argument types by position, "name(type,type)", which tells overloads apart. */
	public static String getOperationUniqueName(MIROperation operation) {
		StringJoiner types = new StringJoiner(",", operation.getName() + "(", ")");
		for (MIRArgument argument : operation.getArgumentByPosition())
			types.add(argument.getType() == null ? "" : argument.getType().getName());
		return types.toString();
	}
}
