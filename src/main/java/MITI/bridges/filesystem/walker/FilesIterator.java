package MITI.bridges.filesystem.walker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

import MITI.MIRException;
import MITI.bridges.filesystem.DirectoryStructureBuilder;
import MITI.bridges.filesystem.ImportOptions;
import MITI.bridges.filesystem.processor.FileSystemProcessor;
import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;

/**
 * Walks a root folder of a Hadoop file system: each file that the filters keep becomes a content of the builder's
 * structure, and a folder whose sub-folders are partitions (key=value) is remembered as a partitioned data set.
 */
public class FilesIterator {
	private final FileSystemProcessor processor;
	private final DirectoryStructureBuilder builder;
	private final ImportOptions options;
	private final Configuration config;
	/** The partitioned data sets walked since the last merge, each with its first file. */
	private final Map<Path, FileStatus> dataSets = new LinkedHashMap<Path, FileStatus>();
	private FileSystem fileSystem;
	private int folderCount, fileCount;

	public FilesIterator(FileSystemProcessor processor, DirectoryStructureBuilder builder, ImportOptions options, Configuration config) {
		this.processor = processor;
		this.builder = builder;
		this.options = options;
		this.config = config;
	}

	public void iterate(String rootPath) throws MIRException {
		try {
			Path root = new Path(rootPath);
			// A new instance, not Hadoop's cached one, so the settings of this run apply.
			fileSystem = FileSystem.newInstance(root.toUri(), config);
			root = fileSystem.makeQualified(root);
			builder.getFolder(root);
			walk(root, root);
		} catch (IOException | RuntimeException e) {
			throw new MIRException(MBI_FILEMCOM.ERR_CANNOT_READ.getMessage(rootPath, e.getMessage()), e);
		}
	}

	private void walk(Path root, Path folder) throws IOException, MIRException {
		folderCount++;
		for (FileStatus status : fileSystem.listStatus(folder)) {
			Path path = status.getPath();
			if (status.isDirectory()) {
				if (!path.getName().contains("=") || options.isPartitionIncluded(path.getName()))
					walk(root, path);
			} else if (options.isIncluded(path.toUri().getPath().substring(root.toUri().getPath().length()).replaceFirst("^/", ""))) {
				fileCount++;
				builder.addFile(path, processor.process(fileSystem, status, path, List.of()));
				Path dataSet = null;
				for (Path parent = path.getParent(); parent.depth() > root.depth(); parent = parent.getParent())
					if (parent.getName().contains("="))
						dataSet = parent.getParent();
				if (dataSet != null)
					dataSets.putIfAbsent(dataSet, status);
			}
		}
	}

	/** Each partitioned data set becomes one content, read from its first file, with a column per partition key. */
	public void mergePartitions() throws MIRException {
		for (Map.Entry<Path, FileStatus> dataSet : dataSets.entrySet()) {
			List<String> keys = new ArrayList<String>();
			for (Path parent = dataSet.getValue().getPath().getParent(); !parent.equals(dataSet.getKey()); parent = parent.getParent())
				if (parent.getName().contains("="))
					keys.add(0, parent.getName().substring(0, parent.getName().indexOf('=')));
			builder.mergePartitions(dataSet.getKey(), processor.process(fileSystem, dataSet.getValue(), dataSet.getKey(), keys));
		}
		dataSets.clear();
	}

	public void printStatistic() {
		MBI_FILEMCOM.MSG_FOLDERS_AND_FILES.log(folderCount, fileCount);
	}
}
