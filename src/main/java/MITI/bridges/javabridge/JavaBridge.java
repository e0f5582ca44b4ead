package MITI.bridges.javabridge;

import MITI.sdk.MIRMetadataOrigin;

/**
 * Base of every bridge class; the bridge kinds are ModelImport, MultiModelImport, ModelTest and Browse.
 */
public abstract class JavaBridge {
	public MIRMetadataOrigin generateMetadataOrigin() {
		return new MIRMetadataOrigin();
	}

	public boolean isMultiModel() {
		return false;
	}

	public boolean isClearCache() {
		return false;
	}
}
