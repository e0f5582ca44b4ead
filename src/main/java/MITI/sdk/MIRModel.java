/*
 * Base for models. It owns store connections, types, classifier maps, joins and property types,
 * and holds at most one metadata origin. It also keeps author, modifier and time stamps. Its
 * content is reached through a role whose name starts with "~". The set getters return copies in
 * creation order, so changing a returned set leaves the model unchanged.
 */
package MITI.sdk;

import java.util.SortedSet;

public abstract class MIRModel extends MIRSystemPackage {
	public boolean addStoreConnection(MIRStoreConnection storeConnection) {
		return add("StoreConnection", storeConnection, "^Model", 0);
	}

	public SortedSet<MIRStoreConnection> getStoreConnections() {
		return all("StoreConnection");
	}

	/**
	 * Exact, case-sensitive match. When names repeat, the first one created wins.
	 */
	public MIRStoreConnection getStoreConnection(String name) {
		return named("StoreConnection", name);
	}

	/**
	 * Returns the first object in the ~Content role, or null when the role is empty.
	 */
	public MIRContent getContent() {
		return one("~Content");
	}

	/**
	 * ONE: a second origin replaces the first, and the replaced one loses its parent link. Throws
	 * if the new origin already belongs to another object.
	 */
	public boolean addMetadataOrigin(MIRMetadataOrigin metadataOrigin) {
		return add("MetadataOrigin", metadataOrigin, "^Model", ONE);
	}

	public MIRMetadataOrigin getMetadataOrigin() {
		return one("MetadataOrigin");
	}

	public void setAuthor(String author) {
		put("Author", author);
	}

	public void setModifier(String modifier) {
		put("Modifier", modifier);
	}

	public void setCreationTime(MIRDate creationTime) {
		put("CreationTime", creationTime);
	}

	public void setModificationTime(MIRDate modificationTime) {
		put("ModificationTime", modificationTime);
	}

	public boolean addType(MIRType type) {
		return add("Type", type, "^Model", 0);
	}

	/**
	 * Returns 0 until set.
	 */
	public byte getSystemCase() {
		return value("SystemCase", (byte) 0);
	}

	public void setSystemCase(byte systemCase) {
		put("SystemCase", systemCase);
	}

	public String getSystemTypeOld() {
		return value("SystemTypeOld", "");
	}

	public void setSystemTypeOld(String systemTypeOld) {
		put("SystemTypeOld", systemTypeOld);
	}

	public boolean addClassifierMap(MIRClassifierMap classifierMap) {
		return add("ClassifierMap", classifierMap, "^Model", 0);
	}

	public SortedSet<MIRClassifierMap> getClassifierMaps() {
		return all("ClassifierMap");
	}

	public boolean addJoin(MIRJoin join) {
		return add("Join", join, "^Model", 0);
	}

	public boolean addPropertyType(MIRPropertyType propertyType) {
		return add("PropertyType", propertyType, "^Model", 0);
	}

	public SortedSet<MIRPropertyType> getPropertyTypes() {
		return all("PropertyType");
	}
}
