package MITI.sdk.profiles;

/** A model object seen through a profile. */
public interface ProfiledObject {
	/** The handle that Profiler.getMIRObject takes. */
	Object getObjectDefinition();
}
