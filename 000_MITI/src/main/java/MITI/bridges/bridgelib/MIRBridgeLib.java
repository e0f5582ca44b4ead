package MITI.bridges.bridgelib;

import java.io.File;
import java.io.IOException;

import MITI.MIRException;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;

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
