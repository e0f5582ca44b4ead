package MITI.sdk.profiles;

import MITI.sdk.MIRObject;

/** Maps the definitions of profiled objects back to model objects. */
public interface Profiler {
	MIRObject getMIRObject(Object objectDefinition);
}
