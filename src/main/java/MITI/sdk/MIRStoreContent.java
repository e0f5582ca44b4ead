/*
 * Store content that supplies connections. Each link is counted by getSupplierOfConnectionCount
 * and does not change ownership.
 */
package MITI.sdk;

public class MIRStoreContent extends MIRContent {
	public boolean addSupplierOfConnection(MIRConnection connection) {
		return add("SupplierOfConnection", connection, "SupplierStoreContent", 0);
	}

	public int getSupplierOfConnectionCount() {
		return count("SupplierOfConnection");
	}
}
