package MITI.sdk;

public class MIRDataAttribute extends MIRFeature {
	public MIRDataAttribute() {
	}

	/** A copy of the other attribute's values, without its links. */
	public MIRDataAttribute(MIRDataAttribute other) {
		values.putAll(other.values);
	}
}
