/*
 * Creates a bridge object from a class name, reads the command line into option values and
 * dispatches by what the object implements. A BridgeInterface is called as the host calls it, with
 * declared parameters. Any other object has its ModelTest, Browse, ModelImport or MultiModelImport
 * method called directly. Imports are saved in the output folder, either as one model file or as a
 * directory structure through a mix manager, and the result's tree comes back as text for main to
 * print.
 */
package MITI.bridges.javabridgeinterface;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import MITI.MIRException;
import MITI.bridges.javabridge.Browse;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.javabridge.ModelImport;
import MITI.bridges.javabridge.ModelTest;
import MITI.bridges.javabridge.MultiModelImport;
import MITI.bridges.mimb.MIRSetup;
import MITI.sdk.MIRAllClasses;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.mix.MIRMIXImport;
import MITI.sdk.mix.MIRMixManager;
import MITI.sdk.util.ObjectCollector;
import MITI.util.MiscParams;
import MITI.util.log.MIRLogger;

/**
 * Runs a bridge class in this process, and is the program's start:
 * {@code <bridge class> <output folder> [test | browse <name>] ParamId=value ...}
 */
public class JavaBridgeExec {
	private final String bridgeClassName;

	public JavaBridgeExec(MIRLogger logger, String bridgeClassName, ClassPath classPath, BridgeEnvironment bridgeEnv) {
		this.bridgeClassName = bridgeClassName;
	}

	public void javaImport(File file, MimbOptions mimbOptions, BridgeSpecification specification) throws MIRException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		// Only each option's value is passed on, and an option never given a value maps to empty
		// text, which BridgeOptions replaces with the option's default.
		mimbOptions.options.forEach((id, option) -> values.put(id, option.getValue()));
		run(newBridge(bridgeClassName), file, new BridgeOptions(values));
	}

	private static Object newBridge(String className) throws MIRException {
		try {
			// Slashes become dots, so a class given as a/b/C loads as a.b.C; the class needs an
			// accessible no-argument constructor.
			return Class.forName(className.replace('/', '.')).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new MIRException("Cannot create the bridge class '" + className + "': " + e, e);
		}
	}

	/**
	 * Imports into the file: a directory structure when the file is the multi-model file or the
	 * bridge imports multi-models only, else a single model.
	 */
	private static MIRModel run(Object bridge, File file, BridgeOptions options) throws MIRException {
		try {
			File folder = file.getParentFile();
			// A bridge of both kinds imports a directory structure only when asked for the
			// multi-model file, and one that is only a MultiModelImport always does; any other
			// bridge is cast to ModelImport, and a failed cast is wrapped below like any
			// Throwable.
			if (bridge instanceof MultiModelImport
					&& (file.equals(MIRMixManager.getMultiModelFile(folder)) || !(bridge instanceof ModelImport))) {
				MIRMixManager mixManager = new MIRMixManager(folder);
				MIRDirectoryStructureModel dsm = ((MultiModelImport) bridge).run(options, mixManager);
				mixManager.saveDirectoryStructure(dsm);
				return dsm;
			}
			MIRModel model = ((ModelImport) bridge).run(options);
			MIRAllClasses.save(model, file);
			return model;
		} catch (MIRException e) {
			throw e;
		} catch (Throwable e) {
			throw new MIRException(e.toString(), e);
		}
	}

	public static void main(String[] args) {
		try {
			System.out.println(start(args));
		} catch (Throwable e) {
			// Only the message, or the exception's text when it has none, goes to stderr, and exit
			// status 1 marks the failure.
			System.err.println("ERROR: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
			System.exit(1);
		}
	}

	static String start(String[] args) throws MIRException {
		if (args.length < 2)
			throw new MIRException("Usage: JavaBridgeExec <bridge class> <output folder> [test | browse <name>] ParamId=value ...");
		Object bridge = newBridge(args[0]);
		File folder = new File(args[1]);
		if (!folder.isDirectory())
			throw new MIRException("The output folder '" + folder + "' does not exist.");
		int next = 2;
		// An optional test or browse word comes after the folder, then for browse the next
		// argument as base name, then ParamId=value pairs. For example, 'X out browse sales A=1'
		// gives browse, sales and {A=1}, and 'X out A=1' gives run.
		String command = args.length > 2 && (args[2].equals("test") || args[2].equals("browse")) ? args[next++] : "run";
		String baseName = command.equals("browse") && next < args.length ? args[next++] : "";
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (; next < args.length; next++) {
			int equals = args[next].indexOf('=');
			if (equals < 0)
				throw new MIRException("Expected ParamId=value: " + args[next]);
			// The split is at the first '=', so 'Misc=-a=b' gives id Misc and value '-a=b'. A
			// repeated id keeps its first position but takes the last value.
			values.put(args[next].substring(0, equals), args[next].substring(equals + 1));
		}
		File modelFile = MIRMixManager.getModelFile(folder), multiModelFile = MIRMixManager.getMultiModelFile(folder);
		// Both result files are deleted first, so a file found after the run comes from this run.
		modelFile.delete();
		multiModelFile.delete();
		if (bridge instanceof BridgeInterface)
			return start((BridgeInterface) bridge, args[0], folder, command, baseName, values);
		BridgeOptions options = new BridgeOptions(values);
		switch (command) {
		case "test":
			return "test: " + ((ModelTest) bridge).test(options);
		case "browse":
			return ((Browse) bridge).browse(baseName, options).printTree();
		default:
			// A bridge of both kinds imports a directory structure when its Miscellaneous asks for -multiModel.
			boolean multiModel = bridge instanceof MultiModelImport && (!(bridge instanceof ModelImport)
					|| MiscParams.parse(values.get("Miscellaneous")).contains("-multiModel"));
			File file = multiModel ? multiModelFile : modelFile;
			return print(run(bridge, file, options), folder);
		}
	}

	/** The model's tree, with each content's model read from the folder where it was saved there. */
	private static String print(MIRModel model, File folder) throws MIRException {
		MIRMixManager mixManager = new MIRMixManager(folder);
		ObjectCollector contents = new ObjectCollector(new short[] { 159 });
		model.depthTraversal(contents);
		// Only a collected content with no model in memory and a saved file in the folder is
		// loaded, so printTree shows the models written to disk.
		for (MIRObject content : contents.getObjects())
			if (((MIRContent) content).getModel() == null && mixManager.getFile((MIRContent) content).exists())
				mixManager.loadModel((MIRContent) content);
		return model.printTree();
	}

	/** Calls a BridgeInterface as the host does, with the values of the parameters it declares. */
	private static String start(BridgeInterface bridge, String bridgeName, File folder, String command, String baseName,
			Map<String, String> values) throws MIRException {
		Parameters parameters = bridge.getParameters();
		MimbOptions options = new MimbOptions();
		// Each given id must be declared by the bridge, or the run stops before the bridge is
		// called.
		for (Map.Entry<String, String> value : values.entrySet()) {
			Parameter parameter = parameters.getParameter(value.getKey());
			if (parameter == null)
				throw new MIRException("The bridge has no parameter '" + value.getKey() + "'.");
			options.addOption(parameter).setValue(value.getValue());
		}
		// The check runs after all values are set, and a value given as empty text fails like one
		// not given.
		for (Parameter parameter : parameters.parameters.values())
			if (parameter.mandatory && options.getOptionValue(parameter.getParameterId(), false).isEmpty())
				throw new MIRException("The mandatory parameter '" + parameter.getParameterId() + "' has no value.");
		BridgeEnvironment environment = new BridgeEnvironment(MIRSetup.getDefault());
		MIRLogger logger = MIRLogger.getLogger();
		boolean result;
		switch (command) {
		case "test":
			return "test: " + bridge.test(bridgeName, options, environment, logger);
		case "browse":
			result = bridge.browse(bridgeName, folder, baseName, options, environment, logger);
			break;
		default:
			result = bridge.run(bridgeName, folder, options, environment, logger);
		}
		File multiModelFile = MIRMixManager.getMultiModelFile(folder);
		// The multi-model file wins when both exist; with neither, only the command and result are
		// returned, e.g. 'run: true'.
		File file = multiModelFile.exists() ? multiModelFile : MIRMixManager.getModelFile(folder);
		return command + ": " + result + (file.exists() ? "\n" + print(MIRMIXImport.load(file), folder) : "");
	}
}
