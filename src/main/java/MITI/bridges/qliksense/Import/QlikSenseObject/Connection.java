package MITI.bridges.qliksense.Import.QlikSenseObject;

import com.google.gson.annotations.SerializedName;

/**
 * A data connection, as the Qlik Cloud REST API or the engine's GetConnections gives it.
 */
public class Connection {
	@SerializedName("qName")
	private String name;
	@SerializedName("space")
	public String spaceId;
	@SerializedName("qType")
	public String type;
	@SerializedName(value = "qConnectStatement", alternate = "qConnectionString")
	public String connectionString;

	public String getName() {
		return name;
	}
}
