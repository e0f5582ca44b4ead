/*
 * Holds the immutable result of profiling one object and converts it to and from a DataQuality XML
 * element. serialize writes the object path, id, record counts and status as attributes, and the
 * features, container, sampling and operational metadata as child elements; deserialize reads the
 * same layout back into a new instance. The path segments are joined and split on the U+2028
 * separator in both directions, so the two methods must agree on it. Some values do not survive
 * the round trip unchanged, as noted at each step.
 */
package MITI.dataquality;

import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.StringUtil;
import MITI.util.XmlUtil;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

public class DataProfilingResult {
	public String[] getMimbObjectId() {
		return mimbObjectId;
	}

	public String getMmObjectId() {
		return mmObjectId;
	}

	public Map<String, String> getColumns() {
		return columns;
	}

	public String getContainer() {
		return container;
	}

	public String getSampler() {
		return sampler;
	}

	public String getOperationalMetadata() {
		return operationalMetadata;
	}

	public long getProcessedRecords() {
		return processedRecords;
	}

	public long getAllRecords() {
		return allRecords;
	}

	public DataProfilingResultStatus getStatus() {
		return status;
	}

	
	/**
	 * A result whose XML has no status attribute is read back as SUCCESSFUL.
	 */
	public enum DataProfilingResultStatus {
		SUCCESSFUL,
		FAILED,
		UP2DATE,
	}

	private static final String DATA_SAMPLING = "DataSampling";
	private static final String CONTAINER = "container";
	private static final String OPERATIONAL_METADATA = "operationalMetadata";

	private static final String FEATURE = "feature";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String PATH = "path";
	private static final String RECORDS_PROCESSED = "processedRecords";
	private static final String STATUS = "status";
	private static final String RECORDS_ALL = "allRecords";
	
	private final String[] mimbObjectId;
	private final String mmObjectId;
	/**
	 * Sorted by feature name, so features are serialized in alphabetical order rather than in the
	 * order they were added.
	 */
	private final Map<String, String> columns = new java.util.TreeMap<>();
	private final String container;
	private final String sampler;
	private final String operationalMetadata;
	private final long processedRecords;
	private final long allRecords;
	private final DataProfilingResultStatus status;
	
	/**
	 * A null columns map leaves this result with an empty feature map; the path array is stored as
	 * given.
	 */
	DataProfilingResult(String[] mimbObjectId, String mmObjectId, Map<String, String> columns,
			String container, String sampler, String operationalMetadata, long processedRecords, long allRecords, DataProfilingResultStatus status) {
		this.mimbObjectId = mimbObjectId;
		this.mmObjectId = mmObjectId;
		if (columns != null)
			this.columns.putAll(columns);
		this.container = container;
		this.sampler = sampler;
		this.operationalMetadata = operationalMetadata;
		this.processedRecords = processedRecords;
		this.allRecords = allRecords;
		this.status = status;
	}

	String serialize() {
		BLIB.DBG_DEBUG.log("Summarizing dataProfiling information for '" + StringUtil.join(this.mimbObjectId, "/") + "'");

		// Path segments are joined on this separator; deserialize splits on the same character.
		final String nsep = "\u2028";
		Element xdataquality = XmlUtil.parseString("<DataQuality/>");
		
		xdataquality.setAttribute(PATH, StringUtil.join(this.mimbObjectId, nsep));
		xdataquality.setAttribute(ID, this.mmObjectId);
		xdataquality.setAttribute(RECORDS_PROCESSED, String.valueOf(this.processedRecords));
		xdataquality.setAttribute(STATUS, this.status.toString());
		// allRecords is written only when positive; deserialize reads a missing attribute as 0, so
		// any value of 0 or less comes back as 0.
		if (this.allRecords > 0) {
			xdataquality.setAttribute(RECORDS_ALL, String.valueOf(this.allRecords));
		}
		
		// The container element is written only when there is at least one feature, so a container
		// set on a result without features reads back as null.
		if (!this.columns.isEmpty()) {
			BLIB.DBG_DEBUG.log("Serializing Profiling information");

			for (Map.Entry<String, String> feature : this.columns.entrySet()) {
				Element xfeature = XmlUtil.appendNewElement(xdataquality, FEATURE);
				xfeature.setAttribute(NAME, feature.getKey());
				xfeature.setTextContent(feature.getValue());
			}
			XmlUtil.appendNewElement(xdataquality, CONTAINER).setTextContent(this.container);
		}
		// A null sampler and an empty one both produce no element and both read back as null; the
		// same holds for operational metadata below.
		if (sampler != null) {
			BLIB.DBG_DEBUG.log("Serializing Sampling information");
			if (! this.sampler.isEmpty())
				XmlUtil.appendNewElement(xdataquality, DATA_SAMPLING).setTextContent(this.sampler);
		}
		if (this.operationalMetadata != null) {
			BLIB.DBG_DEBUG.log("Serializing Operational Metadata information");
			if (! this.operationalMetadata.isEmpty())
				XmlUtil.appendNewElement(xdataquality, OPERATIONAL_METADATA).setTextContent(this.operationalMetadata);
		}
		return XmlUtil.getString(xdataquality);
	}
	
	/**
	 * Returns null when the payload does not parse to an element. Non-numeric record counts throw
	 * NumberFormatException and an unknown status name throws IllegalArgumentException, since
	 * neither is caught here.
	 */
	public static DataProfilingResult deserialize(String payload) {
		Element xdataquality = XmlUtil.parseString(payload);
		if (xdataquality == null) {
			return null;
		}


		String path = xdataquality.getAttribute(PATH);
		String id = xdataquality.getAttribute(ID);
		String processedRecordsAttribute = xdataquality.getAttribute(RECORDS_PROCESSED);
		long processedRecords = 0;
		if (processedRecordsAttribute != null && ! processedRecordsAttribute.isEmpty())
			processedRecords = Long.valueOf(processedRecordsAttribute);
		
		String allRecordsAttribute = xdataquality.getAttribute(RECORDS_ALL);
		long allRecords = 0;
		if (allRecordsAttribute != null && ! allRecordsAttribute.isEmpty())
			allRecords = Long.valueOf(allRecordsAttribute);
		
		String statusProfilingResult = xdataquality.getAttribute(STATUS);
		DataProfilingResultStatus status = (statusProfilingResult != null && ! statusProfilingResult.isEmpty()
				? DataProfilingResultStatus.valueOf(statusProfilingResult)
				: DataProfilingResultStatus.SUCCESSFUL);
		Map<String, String> columns = new java.util.TreeMap<>();
		String container = null;
		String sampler = null;
		String operationalMetadata = null;
		// Child elements with other names are ignored; for repeated features with the same name,
		// or a repeated container, sampling or metadata element, the last one wins.
		for (final Element child : XmlUtil.getChildElements(xdataquality)) {
			final String childName = child.getNodeName();
			if (FEATURE.equals(childName)) {
				try {
					columns.put(child.getAttribute(NAME), child.getTextContent());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (CONTAINER.equals(childName)) {
				try {
					container = child.getTextContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (DATA_SAMPLING.equals(childName)) {
				try {
					sampler = child.getTextContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (OPERATIONAL_METADATA.equals(childName)) {
				try {
					operationalMetadata = child.getTextContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		final String nsep = "\u2028";
		// A missing path attribute reads as an empty string, which splits into a single empty
		// segment; a path "a" U+2028 "b" splits into "a" and "b".
		return new DataProfilingResult(path.split(nsep), id, columns, container, sampler, operationalMetadata, processedRecords, allRecords, status);
	}
}
