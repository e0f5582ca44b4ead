/*
 * Folder that owns folder contents, including subfolders, and separately references contents it
 * does not own. It offers add, rename-on-clash add, remove, lookup and count.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRFolder extends MIRFolderContent {
	/**
	 * Throws IllegalArgumentException if the content already has a parent, such as another folder
	 * or a folder content model.
	 */
	public boolean addFolderContent(MIRFolderContent folderContent) {
		return add("FolderContent", folderContent, "^Folder", 0);
	}

	public boolean addFolderContentUniqueName(MIRFolderContent folderContent) {
		return addUniqueName("FolderContent", folderContent, "^Folder", 0);
	}

	public boolean removeFolderContent(MIRFolderContent folderContent) {
		return remove("FolderContent", folderContent, "^Folder");
	}

	public MIRFolderContent getFolderContent(String name) {
		return named("FolderContent", name);
	}

	public SortedSet<MIRFolderContent> getFolderContents() {
		return all("FolderContent");
	}

	public int getFolderContentCount() {
		return count("FolderContent");
	}

	/**
	 * A reference, not containment: the content keeps its own parent, and this returns false only
	 * when it is already referenced.
	 */
	public boolean addReferencedFolderContent(MIRFolderContent folderContent) {
		return add("ReferencedFolderContent", folderContent, "ReferencingFolder", 0);
	}

	public boolean containsReferencedFolderContent(MIRFolderContent folderContent) {
		return contains("ReferencedFolderContent", folderContent);
	}
}
