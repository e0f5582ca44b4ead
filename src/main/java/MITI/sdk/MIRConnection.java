/*
 * Joins a client content to a supplier store content. Both add methods delegate to the other side,
 * so MIRContent and MIRStoreContent make the link and its inverse.
 */
package MITI.sdk;

public class MIRConnection extends MIRElement {
	public boolean addClientContent(MIRContent content) {
		return content.addClientOfConnection(this);
	}

	public boolean addSupplierStoreContent(MIRStoreContent storeContent) {
		return storeContent.addSupplierOfConnection(this);
	}

	public MIRStoreContent getSupplierStoreContent() {
		return one("SupplierStoreContent");
	}

	public void setUsage(byte usage) {
		put("Usage", usage);
	}

	public void setMatchingRule(short matchingRule) {
		put("MatchingRule", matchingRule);
	}
}
