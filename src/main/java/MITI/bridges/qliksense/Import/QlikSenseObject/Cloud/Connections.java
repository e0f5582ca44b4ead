/*
 * Gson target for the Qlik Cloud connections answer, whose list sits under the JSON key data.
 */
package MITI.bridges.qliksense.Import.QlikSenseObject.Cloud;

import java.util.List;

import com.google.gson.annotations.SerializedName;

import MITI.bridges.qliksense.Import.QlikSenseObject.Connection;

/**
 * The data connections of Qlik Cloud.
 */
public class Connections {
	@SerializedName("data")
	public List<Connection> connections;
}
