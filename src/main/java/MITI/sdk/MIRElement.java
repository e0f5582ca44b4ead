/*
 * Base for named elements, adding description, native id and native type strings. Each reads back
 * as an empty string until set, and setting null clears the value.
 */
package MITI.sdk;

public abstract class MIRElement extends MIRObject {
	public String getDescription() {
		return value("Description", "");
	}

	public void setDescription(String description) {
		put("Description", description);
	}

	public String getNativeId() {
		return value("NativeId", "");
	}

	public void setNativeId(String nativeId) {
		put("NativeId", nativeId);
	}

	public String getNativeType() {
		return value("NativeType", "");
	}

	public void setNativeType(String nativeType) {
		put("NativeType", nativeType);
	}
}
