/*
 * Store model that owns data packages and design packages and records a store type byte, which is
 * 0 until set. Lookups by name return the first package created whose name matches exactly, or
 * null.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRStoreModel extends MIRModel {
	public byte getStoreType() {
		return value("StoreType", (byte) 0);
	}

	public void setStoreType(byte storeType) {
		put("StoreType", storeType);
	}

	/**
	 * Throws if the package already has a parent, and returns false if it is already here.
	 */
	public boolean addDataPackage(MIRDataPackage dataPackage) {
		return add("DataPackage", dataPackage, "^Model", 0);
	}

	public MIRDataPackage getDataPackage(String name) {
		return named("DataPackage", name);
	}

	public SortedSet<MIRDataPackage> getDataPackages() {
		return all("DataPackage");
	}

	public int getDataPackageCount() {
		return count("DataPackage");
	}

	public boolean addDesignPackage(MIRDesignPackage designPackage) {
		return add("DesignPackage", designPackage, "^Model", 0);
	}

	public MIRDesignPackage getDesignPackage(String name) {
		return named("DesignPackage", name);
	}

	public SortedSet<MIRDesignPackage> getDesignPackages() {
		return all("DesignPackage");
	}
}
