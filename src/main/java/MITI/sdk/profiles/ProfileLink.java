package MITI.sdk.profiles;

/** A link between profiled objects. */
public interface ProfileLink {
	enum LINK_TYPE {
		DATA_LINEAGE
	}
}
