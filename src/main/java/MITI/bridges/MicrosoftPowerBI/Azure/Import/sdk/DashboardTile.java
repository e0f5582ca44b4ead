/*
 * Wraps one dashboard tile read from a Power BI JSON object. The constructor copies the flat
 * fields and also pulls two optional nested values out of sub-objects: the image URL and the
 * action target URL. Setters let callers overwrite any field afterwards. getFullName joins the
 * title and subtitle, and the nested comparator sorts tiles by that name and then by id.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.Comparator;

import org.json.simple.JSONObject;

/**
 * POJO representing a DashboardTile in the PowerBIREST API
 *
 */
public class DashboardTile {

	/**
	 * Orders tiles by getFullName and breaks ties with id. Tiles whose title and subtitle split
	 * differently but join to the same name are still ordered by id, as with "A"+"B C" and "A
	 * B"+"C", which both give "A B C".
	 */
	public static class DashboardTileComparator implements Comparator<DashboardTile> {
		@Override
		public int compare(DashboardTile dt1, DashboardTile dt2) {
			int res = dt1.getFullName().compareTo(dt2.getFullName());
			if (res==0) {
				res = dt1.getId().compareTo(dt2.getId());
			}
			return res;
		}
	}
	
	private String id;
	private String title;
	private String subTitle;
	private String datasetId;
	private String datasetWorkspaceId;
	private String reportId;
	private Long colspan;
	private Long rowspan;
	private String embedUrl;
	private String imageUrl;
	private String actionOpenTargetUrl;

	public DashboardTile(JSONObject json) {
		this.id = (String) json.get("id");
		this.title = (String) json.get("title");
		this.subTitle = (String) json.get("subTitle");
		this.datasetId = (String) json.get("datasetId");
		this.datasetWorkspaceId = (String) json.get("datasetWorkspaceId");
		this.reportId = (String) json.get("reportId");
		// The JSON keys are "colSpan" and "rowSpan" with a capital S. json-simple yields whole
		// numbers as Long, so this cast matches integer values.
		this.colspan = (Long) json.get("colSpan");
		this.rowspan = (Long) json.get("rowSpan");
		this.embedUrl = (String) json.get("embedUrl");
		
		// also set the image URL
		Object definition = json.get("definition");
		// Reads definition.imageTile.imageUrl. If any level is missing or is not an object,
		// imageUrl stays null.
		if (definition!=null && definition instanceof JSONObject) {
			Object imageTile = ((JSONObject) definition).get("imageTile");
			if (imageTile!=null && imageTile instanceof JSONObject) {
				imageUrl = (String)((JSONObject) imageTile).get("imageUrl");
			}
		}
		
		// fill in the action URL
		Object action = json.get("action");
		// Reads action.openUrl.targetUrl and keeps it only when it is a string, so values of other
		// types are skipped instead of failing a cast.
		if (action instanceof JSONObject) {
			Object obj = ((JSONObject)action).get("openUrl");
			if (obj instanceof JSONObject) {
				obj = ((JSONObject)obj).get("targetUrl");
				if (obj instanceof String) {
					this.actionOpenTargetUrl = (String) obj;
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public Long getColspan() {
		return colspan;
	}

	public void setColspan(Long colspan) {
		this.colspan = colspan;
	}

	public Long getRowspan() {
		return rowspan;
	}

	public void setRowspan(Long rowspan) {
		this.rowspan = rowspan;
	}

	public String getEmbedUrl() {
		return embedUrl;
	}

	public void setEmbedUrl(String embedUrl) {
		this.embedUrl = embedUrl;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getActionOpenTargetUrl() {
		return actionOpenTargetUrl;
	}

	public void setActionOpenTargetUrl(String actionOpenTargetUrl) {
		this.actionOpenTargetUrl = actionOpenTargetUrl;
	}

	public String getDatasetWorkspaceId() {
		return datasetWorkspaceId;
	}

	public void setDatasetWorkspaceId(String datasetWorkspaceId) {
		this.datasetWorkspaceId = datasetWorkspaceId;
	}
	
	/**
	 * Joins the title and subtitle with one space and treats a null part as empty. Title "Sales"
	 * with no subtitle gives "Sales ", and both null gives " ".
	 */
	public String getFullName() {
		String s = "";
		if (title!=null) {
			s += title;
		}
		s += " ";
		if (subTitle!=null) {
			s += subTitle;
		}
		return s;
	}
}
