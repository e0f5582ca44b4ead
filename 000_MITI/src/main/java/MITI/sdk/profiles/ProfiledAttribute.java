package MITI.sdk.profiles;

/** A profiled object's attribute. */
public interface ProfiledAttribute {
	Object getValue();
}
