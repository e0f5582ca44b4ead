/*
 * Wraps the JSON of a Connections part. The constructor reads the two arrays into lists once. Each
 * Connection and RemoteArtifact keeps its JSON object and reads its fields from it on every call.
 */
package MITI.bridges.MicrosoftPowerBI.File.Archive;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import MITI.bridges.MicrosoftPowerBI.File.Json;

/**
 * The Connections part of a Power BI file: the live connections of its report and the datasets of
 * the service it was published with (remote artifacts).
 */
public class Connections {
	private final List<Connection> connections = new ArrayList<Connection>();
	private final List<RemoteArtifact> remoteArtifacts = new ArrayList<RemoteArtifact>();

	Connections(JSONObject json) {
		for (JSONObject connection : Json.objects(json, "Connections"))
			connections.add(new Connection(connection));
		for (JSONObject artifact : Json.objects(json, "RemoteArtifacts"))
			remoteArtifacts.add(new RemoteArtifact(artifact));
	}

	public List<Connection> getConnections() {
		return connections;
	}

	public List<RemoteArtifact> getRemoteArtifacts() {
		return remoteArtifacts;
	}

	/**
	 * One live connection entry. Its type and connection string are read by key name from the
	 * stored object each time a getter is called.
	 */
	public static class Connection {
		private final JSONObject json;

		Connection(JSONObject json) {
			this.json = json;
		}

		public String getConnectionType() {
			return Json.string(json, "ConnectionType");
		}

		public String getConnectionString() {
			return Json.string(json, "ConnectionString");
		}
	}

	/**
	 * One published-dataset entry; of its fields, only the dataset id is read.
	 */
	public static class RemoteArtifact {
		private final JSONObject json;

		RemoteArtifact(JSONObject json) {
			this.json = json;
		}

		public String getDatasetId() {
			return Json.string(json, "DatasetId");
		}
	}
}
