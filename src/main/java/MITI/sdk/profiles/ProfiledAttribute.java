package MITI.sdk.profiles;

/** A profiled object's attribute. */
public interface ProfiledAttribute {
	String getName();

	Object getValue();
}
