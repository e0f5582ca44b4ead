package MITI.sdk.profiles;

import java.util.List;

/** A model object seen through a profile. */
public interface ProfiledObject {
	/** The handle that Profiler.getMIRObject takes. */
	Object getObjectDefinition();

	String getName();

	/** The profile class of the object, e.g. "DatabaseSchema". */
	String getClassName();

	/** The profiled object that contains this one, or null. */
	ProfiledObject getParent();

	List<ProfiledObject> getChildren();

	List<ProfiledAttribute> getAttributes();
}
