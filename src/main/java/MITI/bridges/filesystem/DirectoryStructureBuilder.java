package MITI.bridges.filesystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.fs.Path;

import MITI.bridges.filesystem.mimb.cache.CacheManager;
import MITI.bridges.profiles.ProfileIds;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.MIRStoreContent;

/**
 * Builds the directory structure of a walk: a folder per directory that holds a file, below a folder (level 0) per
 * bucket, the authority of the paths; these top folders join the model at the end of the walk.
 */
public class DirectoryStructureBuilder {
	private final MIRDirectoryStructureModel directory = new MIRDirectoryStructureModel();
	/** The folders by authority and path. */
	private final Map<String, MIRFolder> folders = new HashMap<String, MIRFolder>();

	public DirectoryStructureBuilder(CacheManager cacheManager, MIRMetadataOrigin origin, String rootElementName, ImportOptions options) {
		directory.setName(rootElementName);
		directory.setImportDate(MIRDate.getCurrentDate());
		origin.setProfileId(ProfileIds.FILE_SYSTEM__DIRECTORY);
		directory.addMetadataOrigin(origin);
	}

	protected MIRFolder createFolder(String name, int elementLevel) {
		MIRFolder folder = new MIRFolder();
		folder.setName(name);
		return folder;
	}

	private static String key(Path path) {
		return path.toUri().getAuthority() + path.toUri().getPath();
	}

	/** The folder of a directory, made with those above it; a root directory's is its bucket's. */
	public MIRFolder getFolder(Path path) {
		MIRFolder folder = folders.get(key(path));
		if (folder == null) {
			folder = createFolder(path.isRoot() ? path.toUri().getAuthority() : path.getName(), path.depth());
			folder.setNativeId(path.toString());
			if (!path.isRoot())
				getFolder(path.getParent()).addFolderContentUniqueName(folder);
			folders.put(key(path), folder);
		}
		return folder;
	}

	public void addFile(Path path, MIRStoreContent content) {
		getFolder(path.getParent()).addFolderContentUniqueName(content);
	}

	/** Puts the content of a partitioned data set in its folder, in place of the partition folders (key=value). */
	public void mergePartitions(Path dataSet, MIRStoreContent content) {
		MIRFolder folder = getFolder(dataSet);
		for (MIRFolderContent child : List.copyOf(folder.getFolderContents()))
			if (child instanceof MIRFolder && child.getName().contains("="))
				child.delete();
		folders.keySet().removeIf(key -> key.startsWith(key(dataSet) + "/") && key.contains("="));
		folder.addFolderContentUniqueName(content);
	}

	public void buildFakeRootFolder() {
		folders.forEach((key, folder) -> {
			if (key.endsWith("/"))
				directory.addFolderContentUniqueName(folder);
		});
	}

	public MIRDirectoryStructureModel getDirectory() {
		return directory;
	}
}
