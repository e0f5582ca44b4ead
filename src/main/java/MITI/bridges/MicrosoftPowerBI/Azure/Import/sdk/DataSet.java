/*
 * Models one Power BI dataset built from a scan JSON object. The constructor copies the scalar
 * attributes and fills three lists from JSON arrays: tables, expressions and the ids of the
 * datasource instances it uses. The datasources, datasource instances, parameters and dataflow
 * links lists start empty and are filled only through their setters or addDatasetToDataflowLink.
 * Group's constructor sets the parent workspace. The getters return the live lists, so changes
 * made through them alter the dataset.
 */
package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * POJO representing a Dataset in the PowerBIREST API
 *
 */
@SuppressWarnings("unchecked")
public class DataSet {

	private String id;
	private String name;
	private String description;
	private String configuredBy;
	private Boolean isRefreshable;
	private Boolean isEffectiveIdentityRequired;
	private Boolean isEffectiveIdentityRolesRequired;
	private Boolean addRowsAPIEnabled;
	private String webUrl;
	private String targetStorageMode;
	private String createdDate;	
	private Boolean schemaMayNotBeUpToDate;
	private String schemaRetrievalError;
	private String contentProviderType;
	
	/**
	 * Stays null until setParent is called, so a DataSet built directly rather than through
	 * Group's constructor has no workspace.
	 */
	private Group parent;
	
	/**
	 * Each list starts empty rather than null, so callers can iterate it even when the JSON lacks
	 * the matching array.
	 */
	private List<Table> tables = new ArrayList<Table>();
	private List<DataSource> datasources = new ArrayList<DataSource>();
	private List<String> datasourceUsages = new ArrayList<String>();
	private List<DataSourceInstance> datasourceInstances = new ArrayList<DataSourceInstance>();
	private List<Parameter> parameters = new ArrayList<Parameter>();
	private List<DatasetToDataflowLink> dataflowLinks = new ArrayList<DatasetToDataflowLink>(); 
	private List<Expression> expressions = new ArrayList<Expression>();
	
	public DataSet(JSONObject json) {
		this.id = (String) json.get("id");
		this.name = (String) json.get("name");
		this.description = (String) json.get("description");
		this.configuredBy = (String) json.get("configuredBy");
		// The Boolean casts accept only JSON true or false. An absent key leaves the field null,
		// so the is... getters can return null as well as true or false.
		this.isRefreshable = (Boolean) json.get("isRefreshable");
		this.isEffectiveIdentityRequired = (Boolean) json.get("isEffectiveIdentityRequired");
		this.isEffectiveIdentityRolesRequired = (Boolean) json.get("isEffectiveIdentityRolesRequired");
		this.addRowsAPIEnabled = (Boolean) json.get("addRowsAPIEnabled");
		this.webUrl = (String) json.get("webUrl");
		this.targetStorageMode = (String) json.get("targetStorageMode");
		// The created date is kept as the raw string from the JSON and is not parsed.
		this.createdDate = (String) json.get("createdDate");
		this.contentProviderType = (String) json.get("contentProviderType");		
		this.schemaMayNotBeUpToDate = (Boolean) json.get("schemaMayNotBeUpToDate");
		this.schemaRetrievalError = (String) json.get("schemaRetrievalError");		
		
		// NOTE: tables appear in the json-result as "tables:[{...}]", but also as "subartifacts:{tables:[{...}]}"
		//       e.g. the opposite way!
		Object val = json.get("tables");
		// When subartifacts is an object, its tables value replaces the top-level one entirely.
		// For {"tables":[t1],"subartifacts":{}}, val becomes null and no table is read.
		Object subartifacts = json.get("subartifacts");
		if (subartifacts instanceof JSONObject) {
			val = ((JSONObject) subartifacts).get("tables");
		}
		// Entries that are not objects are skipped, and each object becomes a Table in array
		// order.
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					Table table = new Table((JSONObject) o);
					this.tables.add(table);
				}
			}	
		}
		
		// get the expressions (aka M-code)
		val = json.get("expressions");
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					Expression expression = new Expression((JSONObject) o);
					this.expressions.add(expression);
				}
			}	
		}
		
		// add the datasourceUsages (if present)
		val = json.get("datasourceUsages");
		if (val instanceof JSONArray) {
			JSONArray array = (JSONArray) val;
			for (Object o : array) {
				if (o instanceof JSONObject) {
					// Only the datasourceInstanceId of each usage is kept. An entry without that
					// key adds null to the list.
					String dsi = (String) ((JSONObject) o).get("datasourceInstanceId");
					this.datasourceUsages.add(dsi);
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

	public String getConfiguredBy() {
		return configuredBy;
	}

	public void setConfiguredBy(String configuredBy) {
		this.configuredBy = configuredBy;
	}

	public Boolean isRefreshable() {
		return isRefreshable;
	}

	public void setRefreshable(Boolean isRefreshable) {
		this.isRefreshable = isRefreshable;
	}

	public Boolean isEffectiveIdentityRequired() {
		return isEffectiveIdentityRequired;
	}

	public void setEffectiveIdentityRequired(Boolean isEffectiveIdentityRequired) {
		this.isEffectiveIdentityRequired = isEffectiveIdentityRequired;
	}

	public Boolean isEffectiveIdentityRolesRequired() {
		return isEffectiveIdentityRolesRequired;
	}

	public void setEffectiveIdentityRolesRequired(Boolean isEffectiveIdentityRolesRequired) {
		this.isEffectiveIdentityRolesRequired = isEffectiveIdentityRolesRequired;
	}

	public Boolean isAddRowsAPIEnabled() {
		return addRowsAPIEnabled;
	}

	public void setAddRowsAPIEnabled(Boolean addRowsAPIEnabled) {
		this.addRowsAPIEnabled = addRowsAPIEnabled;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getTargetStorageMode() {
		return targetStorageMode;
	}

	public void setTargetStorageMode(String targetStorageMode) {
		this.targetStorageMode = targetStorageMode;
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public List<DataSource> getDatasources() {
		return datasources;
	}

	public void setDatasources(List<DataSource> datasources) {
		this.datasources = datasources;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public List<String> getDatasourceUsages() {
		return datasourceUsages;
	}

	public void setDatasourceUsages(List<String> datasourceUsages) {
		this.datasourceUsages = datasourceUsages;
	}
	public List<DataSourceInstance> getDatasourceInstances() {
		return datasourceInstances;
	}

	public void setDatasourceInstances(List<DataSourceInstance> datasourceInstances) {
		this.datasourceInstances = datasourceInstances;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * The constructor reads no dataflow links, so links enter the list through this method.
	 */
	public void addDatasetToDataflowLink(DatasetToDataflowLink dsToDfLink) {
		this.dataflowLinks.add(dsToDfLink);
	}
	
	public List<DatasetToDataflowLink> getDataFlowLinks() {
		return this.dataflowLinks;
	}

	public Boolean getSchemaMayNotBeUpToDate() {
		return schemaMayNotBeUpToDate;
	}

	public String getSchemaRetrievalError() {
		return schemaRetrievalError;
	}

	public String getContentProviderType() {
		return contentProviderType;
	}


	@Override
	public String toString() {
		// Builds "id name" with the space always present and null parts left out. For example, id
		// "42" with a null name gives "42 ".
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

	public List<Expression> getExpressions() {
		return expressions;
	}

	public Group getParent() {
		return parent;
	}
	/**
	 * Group's constructor calls this for each dataset it reads, so datasets built from a workspace
	 * point back to it.
	 */
	public void setParent(Group parent) {
		this.parent = parent;
	}	
}
