package MITI.sdk.profiles;

import MITI.sdk.MIRObject;
import java.util.List;

/** Maps the definitions of profiled objects back to model objects. */
public interface Profiler {
	MIRObject getMIRObject(Object objectDefinition);

	/** The profiled objects that no other contains. */
	List<ProfiledObject> getRootObjects();

	List<LineageProfileLink> getLineageLinks();
}
