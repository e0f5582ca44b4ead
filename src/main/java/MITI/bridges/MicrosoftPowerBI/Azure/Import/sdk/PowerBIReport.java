/*
 * Holds the fields of one report as the JSON object gives them, and each field is null when its
 * key is absent. The parent workspace, the pages and the downloaded file are not read from JSON.
 * They stay unset, or empty in the case of the pages, until their setters are called.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * POJO representing a Report in the PowerBI REST API
 *
 */
public class PowerBIReport {
	private String id;
	private String name;
	private String reportType;
	private String datasetId;
	private String datasetWorkspaceId;
	private Boolean isOwnedByMe;
	private String createdDateTime;
	private String modifiedDateTime;
	private String modifiedBy;

	private Group parent;
	private List<PowerBIReportPage> pages = new ArrayList<PowerBIReportPage>();
	private File file;

	public PowerBIReport(JSONObject json) {
		this.id = (String) json.get("id");
		this.name = (String) json.get("name");
		this.reportType = (String) json.get("reportType");
		this.datasetId = (String) json.get("datasetId");
		this.datasetWorkspaceId = (String) json.get("datasetWorkspaceId");
		// A missing key leaves null here, so isOwnedByMe can give null as well as true or false.
		this.isOwnedByMe = (Boolean) json.get("isOwnedByMe");
		this.createdDateTime = (String) json.get("createdDateTime");
		this.modifiedDateTime = (String) json.get("modifiedDateTime");
		this.modifiedBy = (String) json.get("modifiedBy");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The raw reportType text is compared exactly, so null or any other value gives false.
	 */
	public boolean isPaginatedReport() {
		return "PaginatedReport".equals(reportType);
	}

	public String getDatasetId() {
		return datasetId;
	}

	public String getDatasetWorkspaceId() {
		return datasetWorkspaceId;
	}

	public Boolean isOwnedByMe() {
		return isOwnedByMe;
	}

	public String getCreatedDateTime() {
		return createdDateTime;
	}

	public String getModifiedDateTime() {
		return modifiedDateTime;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public Group getParent() {
		return parent;
	}

	public void setParent(Group parent) {
		this.parent = parent;
	}

	public List<PowerBIReportPage> getPages() {
		return pages;
	}

	/**
	 * The given list replaces the empty one made at construction and is stored as it is, not
	 * copied.
	 */
	public void setPages(List<PowerBIReportPage> pages) {
		this.pages = pages;
	}

	/**
	 * The downloaded report file, or null when it was not downloaded.
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
