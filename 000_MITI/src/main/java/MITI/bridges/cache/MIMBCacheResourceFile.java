package MITI.bridges.cache;

import java.io.File;

/**
 * A file of a MIMBCache; it is written once it holds data or is marked so.
 */
public class MIMBCacheResourceFile {
	private final File file;
	private boolean written;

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
