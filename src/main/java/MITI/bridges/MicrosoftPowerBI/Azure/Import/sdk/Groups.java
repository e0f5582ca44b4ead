package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of groups, with the total count that the service gave, or null.
 *
 */
public class Groups {
	private List<Group> groups = new ArrayList<Group>();
	private Long totalCount;

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
}
