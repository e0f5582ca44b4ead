package MITI.sdk.profiles;

/** Data lineage from a source node to a destination node, through a transformation or null. */
public interface LineageProfileLink extends ProfileLink {
	ProfiledObject getSourceNode();

	ProfiledObject getDestinationNode();

	ProfiledObject getTransformation();
}
