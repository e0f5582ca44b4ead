package MITI.bridges.MicrosoftPowerBI.Azure.Import.sdk;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * POJO representing a Dashboard in the PowerBI REST API
 *
 */
public class Dashboard {
	private String id;
	private String displayName;
	private List<DashboardTile> tiles = new ArrayList<DashboardTile>();

	/**
	 * The tiles are read only where the object carries them, as the scan result does.
	 */
	public Dashboard(JSONObject json) {
		this.id = (String) json.get("id");
		this.displayName = (String) json.get("displayName");
		Object val = json.get("tiles");
		if (val instanceof JSONArray) {
			for (Object o : (JSONArray) val) {
				if (o instanceof JSONObject) {
					this.tiles.add(new DashboardTile((JSONObject) o));
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public List<DashboardTile> getTiles() {
		return tiles;
	}

	public void setTiles(List<DashboardTile> tiles) {
		this.tiles = tiles;
	}
}
