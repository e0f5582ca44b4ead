package MITI.bridges.file.common.mimb;

import MITI.bridges.maven.ArtifactId;

/**
 * What the file bridges need on their class path beside their own jars: here everything runs on one class path, so
 * the file type bridges have no jars of their own and the common libraries come with the bridges' modules.
 */
public class FileImportBridgeInterfaceCommon {
	public static String[] fileTypeBridgesJars = {};
	public static ArtifactId[] commonThirdPartyDependencies = {};
	public static ArtifactId[] commonHadoopDependencies = {};
}
