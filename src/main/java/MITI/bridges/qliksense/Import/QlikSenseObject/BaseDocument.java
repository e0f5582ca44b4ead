package MITI.bridges.qliksense.Import.QlikSenseObject;

import java.io.File;

import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.sdk.MIRStoreContent;

/**
 * An app or file of a repository import, with the content and cache file that its model went to.
 */
public abstract class BaseDocument {
	public String id;
	public String name;
	public String description = "";
	public String modifiedDate;
	public MIRStoreContent content;
	public MIMBCacheResourceFile resource;
	public File file;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The time of the last change, as an ISO-8601 instant. */
	public String getModifiedDate() {
		return modifiedDate;
	}
}
