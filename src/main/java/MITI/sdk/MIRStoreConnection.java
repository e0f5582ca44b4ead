/*
 * Store connection that owns connection packages and keeps a store type, a connection string and a
 * matching rule. Mapping models link to it as their source or destination. The mapping-model
 * getters and removers here read and clear the inverse side of links made by the mapping model's
 * add methods.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRStoreConnection extends MIRSystemPackage {
	public byte getStoreType() {
		return value("StoreType", (byte) 0);
	}

	public void setStoreType(byte storeType) {
		put("StoreType", storeType);
	}

	public String getConnection() {
		return value("Connection", "");
	}

	public void setConnection(String connection) {
		put("Connection", connection);
	}

	/**
	 * Returns 0 until set.
	 */
	public short getMatchingRule() {
		return value("MatchingRule", (short) 0);
	}

	public void setMatchingRule(short matchingRule) {
		put("MatchingRule", matchingRule);
	}

	public boolean addConnectionPackage(MIRConnectionPackage connectionPackage) {
		return add("ConnectionPackage", connectionPackage, "^StoreConnection", 0);
	}

	public MIRConnectionPackage getConnectionPackage(String name) {
		return named("ConnectionPackage", name);
	}

	public SortedSet<MIRConnectionPackage> getConnectionPackages() {
		return all("ConnectionPackage");
	}

	public int getConnectionPackageCount() {
		return count("ConnectionPackage");
	}

	public int getConnectionNamespaceCount() {
		return count("ConnectionNamespace");
	}

	/**
	 * Returns the first mapping model, by creation, that uses this connection as its source, or
	 * null.
	 */
	public MIRDiModel getSourceOfMappingModel() {
		return one("SourceOfMappingModel");
	}

	public MIRDiModel getDestinationOfMappingModel() {
		return one("DestinationOfMappingModel");
	}

	/**
	 * Unlinks this connection from every mapping model that uses it as source. Returns false if
	 * there was none.
	 */
	public boolean removeSourceOfMappingModel() {
		return remove("SourceOfMappingModel", null, "SourceStoreConnection");
	}

	/**
	 * Works the same as the source remover, but clears the destination link on both sides.
	 */
	public boolean removeDestinationOfMappingModel() {
		return remove("DestinationOfMappingModel", null, "DestinationStoreConnection");
	}
}
