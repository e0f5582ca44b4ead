package org.talend.dataprep.api.dataset.statistics;

import java.util.List;

/**
 * Stand-in for the Talend data preparation histogram type (not served by a public registry): its bins in order.
 */
public class Histogram {
	private final List<HistogramRange> items;

	public Histogram(List<HistogramRange> items) {
		this.items = items;
	}

	public List<HistogramRange> getItems() {
		return items;
	}
}
