package MITI.sdk.mix;

/** The models of contents, read through a manager. */
public class MIRMixCache {
	private final MIRMixManager manager;

	public MIRMixCache(MIRMixManager manager) {
		this.manager = manager;
	}
}
