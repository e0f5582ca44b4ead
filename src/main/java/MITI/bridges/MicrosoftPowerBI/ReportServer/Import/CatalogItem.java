package MITI.bridges.MicrosoftPowerBI.ReportServer.Import;

import org.json.simple.JSONObject;

/**
 * An item of the report server's catalog (REST API v2.0).
 */
public abstract class CatalogItem {
	private final String id;
	private final String path;
	private final long size;

	/**
	 * A missing Size is 0.
	 */
	protected CatalogItem(JSONObject json) {
		this.id = (String) json.get("Id");
		this.path = (String) json.get("Path");
		Object sizeObj = json.get("Size");
		this.size = sizeObj instanceof Number ? ((Number) sizeObj).longValue() : 0L;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The content's size in bytes.
	 */
	public long getSize() {
		return size;
	}
}
