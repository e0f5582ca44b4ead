package MITI.sdk;

public abstract class MIRFolderContent extends MIRElement {
	public MIRFolder getFolder() {
		return one("^Folder");
	}

	public MIRFolderContentModel getFolderContentModel() {
		return one("^FolderContentModel");
	}

	/** The folder names down to this content's, joined by "/", after the model's name when withModel is set. */
	public String getPath(boolean withModel) {
		String path = getName();
		for (MIRFolder folder = getFolder(); folder != null; folder = folder.getFolder())
			path = folder.getName() + "/" + path;
		return withModel && getRootModel() != null ? getRootModel().getName() + "/" + path : path;
	}
}
