/*
 * Maps source features to one destination feature through an operation string and an expression
 * node.
 */
package MITI.sdk;

import java.util.SortedSet;

public class MIRFeatureMap extends MIRModelObject {
	public String getOperation() {
		return value("Operation", "");
	}

	public void setOperation(String operation) {
		put("Operation", operation);
	}

	public MIRExpressionNode getExpression() {
		return one("Expression");
	}

	public MIRFeature getDestinationFeature() {
		return one("DestinationFeature");
	}

	/**
	 * ONE: an earlier destination feature is unlinked first, so this map holds at most one.
	 */
	public boolean addDestinationFeature(MIRFeature feature) {
		return add("DestinationFeature", feature, "DestinationOfFeatureMap", ONE);
	}

	/**
	 * Unlinks the destination. Returns false when none was set.
	 */
	public boolean removeDestinationFeature() {
		return remove("DestinationFeature", null, "DestinationOfFeatureMap");
	}

	/**
	 * A feature may be the source of several maps, and a map may have any number of sources.
	 */
	public boolean addSourceFeature(MIRFeature feature) {
		return add("SourceFeature", feature, "SourceOfFeatureMap", 0);
	}

	public SortedSet<MIRFeature> getSourceFeatures() {
		return all("SourceFeature");
	}
}
