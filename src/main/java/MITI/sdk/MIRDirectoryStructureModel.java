/*
 * Folder content model that also stores a type byte and an import date. It owns store contents in
 * a separate connection role, with add, unique-name add, remove and lookups.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRDirectoryStructureModel extends MIRFolderContentModel {
	public byte getType() {
		// Returns 0 while no type has been set.
		return value("Type", (byte) 0);
	}

	public void setType(byte type) {
		put("Type", type);
	}

	public void setImportDate(MIRDate importDate) {
		put("ImportDate", importDate);
	}

	/**
	 * Shares the ^FolderContentModel inverse with the FolderContent role, so a content that
	 * already has a parent makes this throw IllegalArgumentException.
	 */
	public boolean addConnectionStoreContent(MIRStoreContent storeContent) {
		return add("ConnectionStoreContent", storeContent, "^FolderContentModel", 0);
	}

	public boolean addConnectionStoreContentUniqueName(MIRStoreContent storeContent) {
		return addUniqueName("ConnectionStoreContent", storeContent, "^FolderContentModel", 0);
	}

	/**
	 * Returns false when the content is not in this role. On success the content no longer has
	 * this model as its parent.
	 */
	public boolean removeConnectionStoreContent(MIRStoreContent storeContent) {
		return remove("ConnectionStoreContent", storeContent, "^FolderContentModel");
	}

	public MIRStoreContent getConnectionStoreContent(String name) {
		return named("ConnectionStoreContent", name);
	}

	public SortedSet<MIRStoreContent> getConnectionStoreContents() {
		return all("ConnectionStoreContent");
	}
}
