/*
 * Models a Power BI workspace and the content read with it. The JSON constructor builds reports,
 * dashboards, datasets, workbooks and dataflows from their arrays. It sets this group as parent on
 * each report, dataset and dataflow, while dashboards and workbooks get no parent link. The
 * no-argument constructor and getMyWorkspace give the personal workspace, which has no JSON and is
 * recognized through isMe by its id "me".
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * POJO representing a Group in the PowerBIREST API
 *
 */
public class Group {

	public static final String MY_WORKSPACE_ID = "me";
	public static final String MY_WORKSPACE_NAME = "My Workspace";
	
	/**
	 * Created lazily by getMyWorkspace and then shared by every caller, so a change to its fields
	 * or lists is seen everywhere.
	 */
	private static Group myWorkspace;
	
	/**
	 * True only for an id exactly equal to "me". A null id gives false.
	 */
	public boolean isMe() {
		return MY_WORKSPACE_ID.equals(this.id);
	}
	
	private String id;
	private String name;
	private String description;
	private String type;
	private String state;
	private Boolean isOnDedicatedCapacity; 
	private Boolean isReadOnly;
	
	private List<PowerBIReport> reports = new ArrayList<PowerBIReport>();
	private List<Dashboard> dashboards = new ArrayList<Dashboard>();
	private List<DataSet> datasets = new ArrayList<DataSet>();
	private List<Workbook> workbooks = new ArrayList<Workbook>();
	/**
	 * The constructor reads no imports array, so this list changes only through setImports or
	 * through the live list returned by getImports.
	 */
	private List<Import> imports = new ArrayList<Import>();
	private List<DataFlow> dataflows = new ArrayList<DataFlow>();
	
	// empty workspace to represent my workspace
	public Group() {
		super();
	}
	
	public Group(JSONObject json) {
		this.id = (String) json.get("id");
		this.name = (String) json.get("name");
		this.description = (String) json.get("description");
		this.type = (String) json.get("type");
		this.setState((String) json.get("state"));
		this.setIsOnDedicatedCapacity((Boolean) json.get("isOnDedicatedCapacity")); 
		this.isReadOnly = (Boolean) json.get("isReadOnly");

		// add the reports
		Object val = json.get("reports");
		// Each content array is read the same way: entries that are not objects are skipped, and
		// objects are wrapped in array order.
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					PowerBIReport pbr = new PowerBIReport((JSONObject) o);
					// set the parent workspace
					pbr.setParent(this);
					this.reports.add(pbr);
				}
			}
		}
		// add the dashboards
		val = json.get("dashboards");
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					Dashboard db = new Dashboard((JSONObject) o);
					this.dashboards.add(db);
				}
			}
		}
		// Add the datasets.
		val = json.get("datasets");
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					DataSet dataset = new DataSet((JSONObject) o);
					dataset.setParent(this);
					this.datasets.add(dataset);
				}
			}
		}
		val = json.get("workbooks");
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					Workbook wb = new Workbook((JSONObject) o);
					// TODO: add the workbooks to a model, add any datasets it links to and define and add
					//		 a link between the workbook and the dataset to the model
					this.workbooks.add(wb);
				}
			}
		}
		
		// add the dataflows
		val = json.get("dataflows");
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					DataFlow df = new DataFlow((JSONObject) o);
					df.setParent(this);
					this.dataflows.add(df);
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean isReadOnly() {
		return isReadOnly;
	}

	public void setReadOnly(Boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	public List<PowerBIReport> getReports() {
		return reports;
	}

	public void setReports(List<PowerBIReport> reports) {
		this.reports = reports;
	}

	public List<Dashboard> getDashboards() {
		return dashboards;
	}

	public void setDashboards(List<Dashboard> dashboards) {
		this.dashboards = dashboards;
	}

	public List<DataSet> getDatasets() {
		return datasets;
	}

	/**
	 * Searches linearly and returns the first dataset whose id matches while ignoring case, so
	 * "AB12" finds a dataset with id "ab12". Returns null when none matches.
	 */
	public DataSet getDataset(String datasetId) {
		for (DataSet ds : this.datasets) {
			if (ds.getId().equalsIgnoreCase(datasetId)) {
				return ds;
			}
		}
		return null;
	}
	
	public void setDatasets(List<DataSet> datasets) {
		this.datasets = datasets;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Boolean getIsOnDedicatedCapacity() {
		return isOnDedicatedCapacity;
	}

	public void setIsOnDedicatedCapacity(Boolean isOnDedicatedCapacity) {
		this.isOnDedicatedCapacity = isOnDedicatedCapacity;
	}

	public List<Import> getImports() {
		return imports;
	}

	public void setImports(List<Import> imports) {
		this.imports = imports;
	}
	
	public static Group getMyWorkspace() {
		// The first call builds the shared personal workspace with id "me" and name "My
		// Workspace". Later calls return that same object.
		if (myWorkspace==null) {
			myWorkspace = new Group();
			myWorkspace.setId(Group.MY_WORKSPACE_ID);
			myWorkspace.setName(Group.MY_WORKSPACE_NAME);
		}
		return myWorkspace;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<DataFlow> getDataflows() {
		return dataflows;
	}

	public void setDataflows(List<DataFlow> dataflows) {
		this.dataflows = dataflows;
	}

	@Override
	public String toString() {
		// Uses the same "id name" form as DataSet.toString, with the space always present and null
		// parts left out.
		StringBuilder sb = new StringBuilder();
		if (id!=null) {
			sb.append(id);
		}
		sb.append(" ");
		if (name!=null) {
			sb.append(name);
		}
		return sb.toString();
	}
}
