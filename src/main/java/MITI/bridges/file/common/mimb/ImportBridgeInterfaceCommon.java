/*
 * Serves a file bridge to the host. getParameters collects the subclass's parameters into a fresh
 * list. run builds a class path, lets the subclass fill it, then has JavaBridgeExec import into
 * the model file with the subclass's bridge class and specification. Test and browse always fail.
 */
package MITI.bridges.file.common.mimb;

import java.io.File;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.BridgeInterface;
import MITI.bridges.javabridgeinterface.BridgeSpecification;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

/**
 * A file bridge as the host calls it: its parameters, and a run of its bridge class on its class path.
 */
public abstract class ImportBridgeInterfaceCommon implements BridgeInterface {
	/**
	 * The class that JavaBridgeExec runs in run.
	 */
	protected abstract String getBridgeClassName();

	protected abstract void addCommonParameters(Parameters listedParameters);

	/**
	 * run calls this with the bridge name as the id.
	 */
	public abstract BridgeSpecification getSpecification(String bridgeId) throws MIRException;

	/**
	 * Overridable; by default the single model file under tempDir.
	 */
	protected File getMIRMixManagerModelFile(File tempDir) {
		return MIRMixManager.getModelFile(tempDir);
	}

	/** The subclasses add their jars and libraries; the file bridges share none here. */
	public void configureClassPath(ClassPath classPath, MimbOptions mimbOptions, BridgeEnvironment environment, MIRLogger logger)
			throws MIRException {
	}

	@Override
	public Parameters getParameters() {
		Parameters parameters = new Parameters();
		addCommonParameters(parameters);
		return parameters;
	}

	@Override
	public boolean run(String bridgeName, File tempDir, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv, MIRLogger logger)
			throws MIRException {
		ClassPath classPath = new ClassPath(bridgeEnv, logger, mimbOptions);
		configureClassPath(classPath, mimbOptions, bridgeEnv, logger);
		// A class path with missing jars is only logged; the import still runs.
		if (!classPath.isComplete())
			BLIB.SOME_JARS_NOT_FOUND.log(logger);
		// The method returns true once javaImport returns; its exceptions pass through to the
		// host.
		new JavaBridgeExec(logger, getBridgeClassName(), classPath, bridgeEnv)
				.javaImport(getMIRMixManagerModelFile(tempDir), mimbOptions, getSpecification(bridgeName));
		return true;
	}

	@Override
	public boolean test(String bridgeName, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv, MIRLogger logger)
			throws MIRException {
		// Always throws with the bridge name and the operation; browse does the same.
		throw new MIRException(MBCM.UNSUPPORTED_BRIDGE_OPERATION.getMessage(bridgeName, "test"));
	}

	@Override
	public boolean browse(String bridgeName, File tempDir, String filter, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv,
			MIRLogger logger) throws MIRException {
		throw new MIRException(MBCM.UNSUPPORTED_BRIDGE_OPERATION.getMessage(bridgeName, "browse"));
	}
}
