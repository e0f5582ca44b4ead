package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.io.File;

import org.json.simple.JSONObject;

/**
 * POJO representing a Dataflow in the PowerBI REST API
 *
 */
public class DataFlow {
	private String id;
	private String name;
	private String description;
	private String configuredBy;
	private String modifiedBy;
	private String modifiedDateTime;

	private Group parent;
	private File file;

	/**
	 * The id comes from objectId, the key of the REST answers and the scan result, or else from id.
	 */
	public DataFlow(JSONObject json) {
		this.id = (String) json.get("objectId");
		if (this.id == null) {
			this.id = (String) json.get("id");
		}
		this.name = (String) json.get("name");
		this.description = (String) json.get("description");
		this.configuredBy = (String) json.get("configuredBy");
		this.modifiedBy = (String) json.get("modifiedBy");
		this.modifiedDateTime = (String) json.get("modifiedDateTime");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getConfiguredBy() {
		return configuredBy;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public String getModifiedDateTime() {
		return modifiedDateTime;
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	/**
	 * The downloaded definition file (model.json), or null when it was not downloaded.
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
