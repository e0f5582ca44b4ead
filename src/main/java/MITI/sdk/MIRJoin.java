/*
 * Join that owns its join roles. Each role names a classifier and the features taking part.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRJoin extends MIRModelObject {
	public SortedSet<MIRJoinRole> getJoinRoles() {
		return all("JoinRole");
	}

	public boolean addJoinRole(MIRJoinRole joinRole) {
		return add("JoinRole", joinRole, "^Join", 0);
	}
}
