/*
 * Names five analyzer kinds: two histograms, quantiles, summary and data-type quality.
 */
package MITI.dataquality;

public enum DataAnalyzerType {
	StreamNumberHistogram, StreamDateHistogram, Quantile, Summary, DataTypeQuality
}
