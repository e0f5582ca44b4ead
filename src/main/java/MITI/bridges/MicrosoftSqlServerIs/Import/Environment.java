/*
 * Holds the shared settings for one bridge import run. init reads the input file or directory, the
 * optional variable values path and the miscellaneous option string from the bridge options, then
 * copies the inputs to a backup folder if one is requested. Other classes read this state through
 * the getters and the miscellaneous lookups, so init must run first; before that, most getters
 * return null.
 */
package MITI.bridges.MicrosoftSqlServerIs.Import;

import MITI.MIRException;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.messages.MIRMicrosoftSqlServerIs.MBC_SSISDX;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.MiscParams;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Environment {
	// Singleton pattern
	private static final Environment INSTANCE = new Environment();

	static Environment getInstance() {
		return INSTANCE;
	}

	private final String defaultFileType = "Flat File";

	private MIRMixManager xmiManager;
	private MIRLogger logger;
	private String miscellaneous;
	private MiscParams miscParams;
	private File input;
	private String variableFilesDir;
	private String backupFolder;

	private ConfigurationManager configurationManager;

	private Environment() {
	}

	/**
	 * Needs a File or a Directory option, and File wins when both are given. It throws if the path
	 * does not exist. The backup step runs last because it reads input, variableFilesDir and the
	 * parsed misc params.
	 */
	void init(BridgeOptions options, MIRMixManager xmiManager) throws MIRException {
		if (!options.hasValue(MBC_SSISDX.BP_FILE_I) && !options.hasValue(MBC_SSISDX.BP_DIR_I)) {
			throw new MIRException(
					MBC_SSISDX.TOOL_INVALID_MANDATORY_OPTION.getMessage("'File' or 'Directory'"));
		}

		String inputPath = options.hasValue(MBC_SSISDX.BP_FILE_I) ? options.getValue(MBC_SSISDX.BP_FILE_I)
				: options.getValue(MBC_SSISDX.BP_DIR_I);
		input = new File(inputPath);
		if (!input.exists()) {
			throw new MIRException(new FileNotFoundException(inputPath));
		}

		if (options.hasOption(MBC_SSISDX.BP_VARIABLE_VALUES_FILE)) {
			variableFilesDir = options.getValue(MBC_SSISDX.BP_VARIABLE_VALUES_FILE);
		}

		if (options.hasOption(MBC_SSISDX.BP_MISCELLANEOUS)) {
			miscellaneous = options.getValue(MBC_SSISDX.BP_MISCELLANEOUS);
			miscParams = MiscParams.parse(miscellaneous);
		}

		this.xmiManager = xmiManager;
		logger = MIRLogger.getLogger();
		configurationManager = new ConfigurationManager();

		tryBackupInput();
	}

	/**
	 * Returns the default when no miscellaneous string was given or the key has no value.
	 */
	public String getMiscellaneous(String key, String defaultValue) {
		if (miscParams == null) {
			return defaultValue;
		}
		String value = miscParams.getValue(key);
		if (value != null) {
			return value;
		}
		return defaultValue;
	}

	/**
	 * A present key with no value or an empty one counts as true, like a bare flag. Otherwise only
	 * TRUE or YES in any case is true, so "no" or "1" gives false.
	 */
	public boolean getMiscellaneousBoolean(String key, boolean defaultValue) {
		if (miscParams != null && miscParams.contains(key)) {
			String value = miscParams.getValue(key);
			return value == null || value.isEmpty() || value.equalsIgnoreCase("TRUE")
					|| value.equalsIgnoreCase("YES");
		} else {
			return defaultValue;
		}
	}

	/**
	 * Returns an empty string instead of null, so callers can use it as is.
	 */
	public String getMiscellaneousString() {
		return miscellaneous == null ? "" : miscellaneous;
	}

	private void tryBackupInput() {
		// Surrounding double quotes are stripped, so a quoted path such as "C:\bk" becomes C:\bk.
		backupFolder = getMiscellaneous("-backup", "").replaceAll("^\"|\"$", "");
		if (backupFolder.isEmpty()) {
			return;
		}

		try {
			Path path = Paths.get(backupFolder);
			if (!Files.exists(path)) {
				Files.createDirectories(path);
			}

			if (input.isFile()) {
				Files.copy(input.toPath(), path.resolve(input.getName()), StandardCopyOption.REPLACE_EXISTING);
			} else {
				// Only regular files directly inside the directory are copied. Subdirectories are
				// skipped, and files with the same name in the backup folder are replaced.
				for (File file : input.listFiles()) {
					if (file.isFile()) {
						Files.copy(file.toPath(), path.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}

			if (variableFilesDir == null || variableFilesDir.isEmpty()) {
				return;
			}

			File file = new File(variableFilesDir);
			// The variable values file is copied only if it is an existing regular file.
			if (!file.exists() || !file.isFile()) {
				return;
			}

			Files.copy(file.toPath(), path.resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// A failed backup is only logged as a warning, so the import goes on.
			MBC_SSISDX.WRN_BACKUP_FAILED.log(e, backupFolder, e.getMessage());
		}
	}

	String getDefaultFileType() {
		return defaultFileType;
	}

	MIRMixManager getXmiManager() {
		return xmiManager;
	}

	MIRLogger getLogger() {
		return logger;
	}

	String getMiscellaneous() {
		return miscellaneous;
	}

	MiscParams getMiscParams() {
		return miscParams;
	}

	File getInput() {
		return input;
	}

	String getVariableFilesDir() {
		return variableFilesDir;
	}

	String getBackupFolder() {
		return backupFolder;
	}

	ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}
}
