package MITI.bridges.cache;

import java.io.File;

/**
 * A cached model file; it is written once it is not empty or it was marked written.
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
