package MITI.bridges.bridgelib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.log.MIRLogger;

/**
 * The files that hold downloaded answers, by request key. Without a folder each call gives a new
 * temporary file. In backup mode each call gives a new file in the folder, recorded under its key
 * in the folder's index. In restore mode the recorded file of a key is given back, so the answer
 * is read instead of downloaded; an unknown key gives a new temporary file.
 */
public class BackupStorage {
	private static final String INDEX = "index.properties";
	private final File directory;
	private final boolean restore;
	private final MIRLogger logger;
	private final Properties index = new Properties();
	private int count;

	public BackupStorage(File directory, boolean restore, MIRLogger logger) {
		this.directory = directory;
		this.restore = restore;
		this.logger = logger;
		File indexFile = directory == null ? null : new File(directory, INDEX);
		if (restore && indexFile.isFile())
			try (InputStream in = new FileInputStream(indexFile)) {
				index.load(in);
			} catch (IOException e) {
				BLIB.DBG_DEBUG.log(logger, e, "Cannot read " + indexFile + ": " + e);
			}
	}

	public boolean isWritable() {
		return directory != null && !restore;
	}

	public synchronized File getFile(String key, String prefix, String suffix) throws MIRException {
		String name = restore ? index.getProperty(key) : null;
		if (name != null)
			return new File(directory, name);
		if (!isWritable())
			return MIRBridgeLib.makeTempFile(prefix, suffix);
		File file = new File(directory, prefix + (++count) + suffix);
		file.delete();
		index.setProperty(key, file.getName());
		return file;
	}

	public synchronized void writeIndex() {
		if (isWritable())
			try (OutputStream out = new FileOutputStream(new File(directory, INDEX))) {
				index.store(out, null);
			} catch (IOException e) {
				BLIB.DBG_DEBUG.log(logger, e, "Cannot write the index of " + directory + ": " + e);
			}
	}
}
