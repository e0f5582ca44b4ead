package MITI.sdk;

import java.util.SortedSet;

public class MIRJoin extends MIRModelObject {
	public SortedSet<MIRJoinRole> getJoinRoles() {
		return all("JoinRole");
	}
}
