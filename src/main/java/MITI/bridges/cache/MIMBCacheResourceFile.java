package MITI.bridges.cache;

import java.io.File;

/** One cached file; it counts as written once it holds data or is marked. */
public class MIMBCacheResourceFile {
	private final File file;
	private volatile boolean written;

	MIMBCacheResourceFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public boolean isWritten() {
		return written || file.length() > 0;
	}

	public void setWritten() {
		written = true;
	}
}
