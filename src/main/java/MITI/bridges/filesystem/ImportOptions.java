package MITI.bridges.filesystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import MITI.MIRException;

/**
 * The options of a file system import: the root folders, the filters and the Miscellaneous switches.
 */
public class ImportOptions extends MITI.bridges.file.common.bridge.ImportOptions {
	private String misc = "", rootFolderPath;
	private List<String> additionalRootFolderPaths = new ArrayList<String>();
	private List<Pattern> includes = List.of(), excludes = List.of();
	private String[] partitions = {};
	private int sampleSize;

	@Override
	public void setMiscellaneous(String misc) throws MIRException {
		super.setMiscellaneous(misc);
		this.misc = misc;
	}

	public String getMisc() {
		return misc;
	}

	/** The scheme of the root folder, e.g. s3a. */
	public String getRootElementName() {
		return rootFolderPath.substring(0, rootFolderPath.indexOf(':'));
	}

	public boolean isIncrementalDebugMode() {
		return getMiscParams().contains("-incremental.debug");
	}

	public int getThreadsCount() {
		String count = getMiscParams().getValue("-threads.count");
		return count == null || count.isEmpty() ? 4 : Integer.parseInt(count);
	}

	public String getRootFolderPath() {
		return rootFolderPath;
	}

	public void setFolderRootPath(String path) {
		rootFolderPath = path;
	}

	public List<String> getAdditionalRootFolderPaths() {
		return additionalRootFolderPaths;
	}

	public void setAdditionalRootFolderPaths(List<String> paths) {
		additionalRootFolderPaths = paths;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public void setIncludeFilter(String filter) {
		includes = patterns(filter);
	}

	public void setExcludeFilter(String filter) {
		excludes = patterns(filter);
	}

	public void setPartitionsFilter(String filter) {
		partitions = filter.split(";");
	}

	/** A file, by its path below the root, is imported when an include pattern (if any) and no exclude one match it. */
	public boolean isIncluded(String relativePath) {
		return (includes.isEmpty() || matches(includes, relativePath)) && !matches(excludes, relativePath);
	}

	/** A partition folder (key=value) is read unless the partition filter has patterns of its key and none names it. */
	public boolean isPartitionIncluded(String name) {
		String key = name.substring(0, name.indexOf('=') + 1);
		List<Pattern> patterns = patterns(String.join(";", Arrays.stream(partitions).filter(glob -> glob.trim().startsWith(key)).toList()));
		return patterns.isEmpty() || matches(patterns, name);
	}

	private static boolean matches(List<Pattern> patterns, String text) {
		return patterns.stream().anyMatch(pattern -> pattern.matcher(text).matches());
	}

	/** The ';'-separated globs: * any text, ? one character. */
	private static List<Pattern> patterns(String filter) {
		List<Pattern> patterns = new ArrayList<Pattern>();
		for (String glob : filter.split(";"))
			if (!glob.isBlank())
				patterns.add(Pattern.compile(Pattern.quote(glob.trim()).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")));
		return patterns;
	}
}
