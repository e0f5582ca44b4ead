package MITI.sdk;

import java.util.SortedSet;

/**
 * Model at the root of a folder tree, owning the top-level folder contents.
 */
public abstract class MIRFolderContentModel extends MIRModel {
	public boolean addFolderContent(MIRFolderContent folderContent) {
		return add("FolderContent", folderContent, "^FolderContentModel", 0);
	}

	/**
	 * Renames on a clash before adding. For example, a second "Docs" becomes "Docs(1)", and a
	 * third tries "Docs(1)", finds it taken, and becomes "Docs(2)".
	 */
	public boolean addFolderContentUniqueName(MIRFolderContent folderContent) {
		return addUniqueName("FolderContent", folderContent, "^FolderContentModel", 0);
	}

	/**
	 * Returns false when the content is not a direct child of this model.
	 */
	public boolean removeFolderContent(MIRFolderContent folderContent) {
		return remove("FolderContent", folderContent, "^FolderContentModel");
	}

	public MIRFolderContent getFolderContent(String name) {
		return named("FolderContent", name);
	}

	public SortedSet<MIRFolderContent> getFolderContents() {
		return all("FolderContent");
	}
}
