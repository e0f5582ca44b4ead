/*
 * Wraps the setup a bridge runs with; the runner builds it from the default setup.
 */
package MITI.bridges.javabridgeinterface;

import java.io.File;

import MITI.bridges.mimb.MIRSetup;

public class BridgeEnvironment {
	private final MIRSetup setup;

	public BridgeEnvironment(MIRSetup setup) {
		this.setup = setup;
	}

	public MIRSetup getSetup() {
		return setup;
	}

	public File getJavaDirectory() {
		return setup.getJavaDirectory();
	}
}
