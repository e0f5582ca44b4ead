/*
 * Runs a Cognos repository import in a separate bridge class. The options are configured first,
 * then ClassPathBuilder picks the class path and bridge class, and the model goes to a single- or
 * multi-model file in the temp folder. Subclasses choose only the multi-model flag and the extra
 * options listed after the three common parameters. Test and browse always fail.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import java.io.File;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.BridgeInterface;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameter;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;
import MITI.util.text.BridgeOptionLiteral;

/**
 * The host's calls of a Cognos repository bridge: its class path and bridge class follow the server's version.
 */
abstract class CognosImportInterfaceBase implements BridgeInterface {
	private final boolean multiModel;
	/**
	 * Extra parameters, added after version, dispatcher URL and SDK directory in the order given.
	 */
	private final BridgeOptionLiteral[] options;

	CognosImportInterfaceBase(boolean multiModel, BridgeOptionLiteral... options) {
		this.multiModel = multiModel;
		this.options = options;
	}

	@Override
	public Parameters getParameters() {
		Parameters parameters = new Parameters();
		parameters.addParameter(MBI_COGNR.BP_VERSION, true, null, Parameter.OpenMode.DEFAULT, true);
		parameters.addParameter(MBI_COGNR.BP_DISPATCHER_URL, false, null, Parameter.OpenMode.DEFAULT, true);
		parameters.addParameter(MBI_COGNR.BP_SDK_DIRECTORY, false, null, Parameter.OpenMode.DEFAULT, true);
		for (BridgeOptionLiteral option : options)
			parameters.addParameter(option, false, null, Parameter.OpenMode.DEFAULT, true);
		return parameters;
	}

	@Override
	public boolean run(String bridgeName, File tempDir, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv,
			MIRLogger logger) throws MIRException {
		ClassPath classPath = new ClassPath(bridgeEnv, logger, mimbOptions);
		// Runs before the two calls below, which read the same mimbOptions and this interface to
		// pick the class path and the bridge class.
		ClassPathBuilder.configureOptions(mimbOptions, this);
		ClassPathBuilder.configureClassPath(classPath, mimbOptions, bridgeEnv, logger);
		String bridgeClass = ClassPathBuilder.getBridgeClass(mimbOptions, this, bridgeEnv, logger);
		// The multi-model flag picks which file name the import writes under tempDir.
		File file = multiModel ? MIRMixManager.getMultiModelFile(tempDir) : MIRMixManager.getModelFile(tempDir);
		// No specification is passed; the method returns true whenever javaImport returns, and
		// anything it throws propagates.
		new JavaBridgeExec(logger, bridgeClass, classPath, bridgeEnv).javaImport(file, mimbOptions, null);
		return true;
	}

	@Override
	public boolean test(String bridgeName, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv, MIRLogger logger)
			throws MIRException {
		// Always throws, naming the bridge and the operation; browse below does the same.
		throw new MIRException(MBCM.UNSUPPORTED_BRIDGE_OPERATION.getMessage(bridgeName, "test"));
	}

	@Override
	public boolean browse(String bridgeName, File tempDir, String filter, MimbOptions mimbOptions,
			BridgeEnvironment bridgeEnv, MIRLogger logger) throws MIRException {
		throw new MIRException(MBCM.UNSUPPORTED_BRIDGE_OPERATION.getMessage(bridgeName, "browse"));
	}
}
