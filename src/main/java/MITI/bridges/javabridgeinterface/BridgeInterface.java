package MITI.bridges.javabridgeinterface;

import java.io.File;

import MITI.MIRException;
import MITI.util.log.MIRLogger;

/**
 * A bridge as the host calls it: it lists its parameters, then runs, tests or browses with their values.
 */
public interface BridgeInterface {
	Parameters getParameters();

	boolean run(String bridgeName, File tempDir, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv, MIRLogger logger)
			throws MIRException;

	boolean test(String bridgeName, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv, MIRLogger logger)
			throws MIRException;

	boolean browse(String bridgeName, File tempDir, String filter, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv,
			MIRLogger logger) throws MIRException;
}
