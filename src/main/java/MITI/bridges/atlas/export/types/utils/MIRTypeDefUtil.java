package MITI.bridges.atlas.export.types.utils;

import MITI.sdk.profiles.ProfiledObject;

/** Tells the profiled objects that stand for no Atlas entity of their own. */
public class MIRTypeDefUtil {
	/** A folder or a design package: it only groups other objects. */
	public static boolean isGroup(ProfiledObject profiledObject) {
		return profiledObject.getClassName().equals("Folder") || profiledObject.getClassName().equals("DesignPackage");
	}

	/** The content that holds a stored model. */
	public static boolean isStoreContent(ProfiledObject profiledObject) {
		return profiledObject.getClassName().equals("StoreContent");
	}
}
