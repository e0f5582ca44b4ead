/*
 * Profiles a set of columns with a chosen subset of Talend data-quality analyzers, then copies
 * their per-column results onto the ProfiledColumn objects. The constructor types every column by
 * its most frequent suggested data type and builds only the analyzers named in the requested set;
 * each built analyzer is kept both in its own field and in the inherited analyzers array.
 * closeInternal later walks every built analyzer's result list in step with the columns, so
 * results are matched to columns purely by position. toString renders the raw results of whichever
 * analyzers were built as indented text, one section per analyzer.
 */
package MITI.dataquality;

import MITI.messages.DataQuality.DQ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.talend.dataprep.api.dataset.ColumnMetadata;
import org.talend.dataprep.api.dataset.statistics.HistogramRange;
import org.talend.dataprep.api.dataset.statistics.date.StreamDateHistogramStatistics;
import org.talend.dataprep.api.dataset.statistics.number.StreamNumberHistogramAnalyzer;
import org.talend.dataprep.api.dataset.statistics.number.StreamNumberHistogramStatistics;
import org.talend.dataprep.api.type.Type;
import org.talend.dataprep.transformation.actions.date.DateParser;
import org.talend.dataquality.common.inference.Analyzer;
import org.talend.dataquality.common.inference.ValueQualityStatistics;
import org.talend.dataquality.statistics.numeric.histogram.Range;
import org.talend.dataquality.statistics.numeric.quantile.QuantileAnalyzer;
import org.talend.dataquality.statistics.numeric.quantile.QuantileStatistics;
import org.talend.dataquality.statistics.numeric.summary.SummaryAnalyzer;
import org.talend.dataquality.statistics.numeric.summary.SummaryStatistics;
import org.talend.dataquality.statistics.quality.DataTypeQualityAnalyzer;
import org.talend.dataquality.statistics.type.DataTypeEnum;

class DataAnalyzerAdvanced extends DataAnalyzerBase
{	
	/**
	 * Date histogram analyzer whose analyze never throws: a record that makes the parent analyzer
	 * fail yields false instead of stopping the profiling run.
	 */
	static private class MITIStreamDateHistogramAnalyzer extends org.talend.dataprep.api.dataset.statistics.date.StreamDateHistogramAnalyzer 
	{
		private static final long serialVersionUID = 1L;

		public MITIStreamDateHistogramAnalyzer(List<ColumnMetadata> columns, DataTypeEnum[] dataTypes, DateParser parser) {
			super(columns, dataTypes, parser);
		}

		// Null values are replaced by empty strings; any failure is reported and the record skipped
		@Override
		public boolean analyze(String... values) {
			// A null or zero-length array is passed through to the parent unchanged.
			if (values != null && values.length > 0) {
				// Works on a copy so the caller's array keeps its null entries.
				values = Arrays.copyOf(values, values.length);
				for (int i = 0; i < values.length; ++i) {
					if (values[i] == null) {
						values[i] = "";
					}
				}
			}
			
			try {
				return super.analyze(values);
			} catch(Throwable th) {
				// A missing class returns false without logging, whereas every other failure is
				// logged through DQ.ERR_PROFILER_FAILED with its message.
				if (th instanceof NoClassDefFoundError) {
					return false;
				}
				
				DQ.ERR_PROFILER_FAILED.log(th, th.getMessage());
				return false;
			}
		}
	}
	
	/**
	 * Position i in columns, dataTypes and columnMetadatas always describes the same column, and
	 * each analyzer later reports its results in that same column order.
	 */
	DataAnalyzerAdvanced(ProfiledColumn[] columns, EnumSet<DataAnalyzerType> types) {
		this.columns = columns;
		
		DataTypeEnum[] dataTypes = new DataTypeEnum[columns.length];
		List<ColumnMetadata> columnMetadatas = new ArrayList<>();
		for (int i = 0; i < columns.length; i++) {
			// The type with the highest frequency is picked; its toString() form selects the
			// DataTypeEnum and its toTalendString() form selects the dataprep Type, so both names
			// must exist in those enums or lookup fails.
			ProfiledColumnDataType dataType = ProfiledColumn.getSuggestedValue(columns[i].getDataTypeFrequency());
			dataTypes[i] = DataTypeEnum.get(dataType.toString());
			
			columnMetadatas.add(ColumnMetadata.Builder.column().type(Type.valueOf(dataType.toTalendString())).build());
		}
		
		// Analyzers are added in a fixed order (number histogram, date histogram, quantile,
		// summary, data-type quality), skipping those not requested, so the array can hold
		// anywhere from zero to five entries.
		ArrayList<Analyzer<?>> analyzers = new ArrayList<>();
		if (types.contains(DataAnalyzerType.StreamNumberHistogram))
			analyzers.add(aStreamNumberHistogram = new StreamNumberHistogramAnalyzer(dataTypes));
		
		if (types.contains(DataAnalyzerType.StreamDateHistogram))
			analyzers.add(aStreamDateHistogram = new MITIStreamDateHistogramAnalyzer(columnMetadatas, dataTypes, new DateParser()));
	
		if (types.contains(DataAnalyzerType.Quantile))
			analyzers.add(aQuantile = new QuantileAnalyzer(dataTypes));
		
		if (types.contains(DataAnalyzerType.Summary))
			analyzers.add(aSummary = new SummaryAnalyzer(dataTypes));
		
		if (types.contains(DataAnalyzerType.DataTypeQuality))
			analyzers.add(aDataTypeQuality = new DataTypeQualityAnalyzer(dataTypes));
		
		// Each analyzer is also kept in its own field so closeInternal and toString can read typed
		// results without searching the array.
		this.analyzers = analyzers.toArray(new Analyzer[analyzers.size()]);
	}
	
	@Override
	void closeInternal() {
		// A null iterator marks an analyzer that was not requested; every branch below checks for
		// it before reading.
		Iterator<StreamNumberHistogramStatistics> aStreamNumberHistogramResult = 
			aStreamNumberHistogram != null ? aStreamNumberHistogram.getResult().iterator() : null;
		Iterator<StreamDateHistogramStatistics> aStreamDateHistogramResult = 
			aStreamDateHistogram != null ? aStreamDateHistogram.getResult().iterator() : null;
			
		Iterator<QuantileStatistics> aQuantileResult = 
			aQuantile != null ? aQuantile.getResult().iterator() : null;
		Iterator<SummaryStatistics> aSummaryResult = 
			aSummary != null ? aSummary.getResult().iterator() : null;
		Iterator<ValueQualityStatistics> aDataTypeQualityResult = 
			aDataTypeQuality != null ? aDataTypeQuality.getResult().iterator() : null;

		for (ProfiledColumn column : columns) {
			ProfiledColumnDataType dataType = column.getSuggestedDataType();
			
			// next() is called for every column, whatever its type, so the iterator stays aligned
			// with the column order even when a text or date column's numeric result is thrown
			// away.
			if (aStreamNumberHistogramResult != null && aStreamNumberHistogramResult.hasNext()) {
				StreamNumberHistogramStatistics result = aStreamNumberHistogramResult.next();
				// Min, max, mean and the histogram are copied only for INTEGER and DOUBLE columns.
				if (dataType == ProfiledColumnDataType.INTEGER || dataType == ProfiledColumnDataType.DOUBLE) {
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Min.getName(), result.getMin());
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Max.getName(), result.getMax());
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Mean.getName(), result.getMean());
					
					List<HistogramItem> items = new java.util.LinkedList<>();
					for (java.util.Map.Entry<Range, Long> bin : result.getHistogram().entrySet()) {
						// Bins with a null count are dropped, and the column's histogram is
						// replaced only when at least one bin remains, so an all-null histogram
						// keeps whatever histogram the column already had.
						if (bin.getValue() != null) {
							items.add(new HistogramItem(bin.getValue(), bin.getKey().getLower(), bin.getKey().getUpper()));
						}
					}
					if (!items.isEmpty()) {
						column.setHistogram(items);
					}
				}
			}

			if (aStreamDateHistogramResult != null && aStreamDateHistogramResult.hasNext()) {
				StreamDateHistogramStatistics result = aStreamDateHistogramResult.next();
				// Date histograms are used only for DATE columns; numeric columns take their
				// histogram from the number histogram above.
				if (dataType == ProfiledColumnDataType.DATE) {
					List<HistogramItem> items = new java.util.LinkedList<>();
					for (HistogramRange item : result.getHistogram().getItems()) {
						if (item.getRange() != null) {
							// Range bounds are cast to long and read as milliseconds since the
							// epoch, so a range of 0 to 86400000 becomes the first day of 1970 in
							// UTC.
							items.add(new HistogramItem(item.getOccurrences(), new java.util.Date((long)item.getRange().getMin()), new java.util.Date((long)item.getRange().getMax())));
						}
					}
					if (!items.isEmpty()) {
						column.setHistogram(items);
					}
				}
			}	

			if (aQuantileResult != null && aQuantileResult.hasNext()) {
				QuantileStatistics result = aQuantileResult.next();
				// Median and quartiles are only recorded for numeric columns, although the
				// quantile result is still consumed for every column.
				if (dataType == ProfiledColumnDataType.INTEGER || dataType == ProfiledColumnDataType.DOUBLE) {
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Median.getName(), result.getMedian());
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.LowerQuantile.getName(), result.getLowerQuartile());
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.UpperQuantile.getName(), result.getUpperQuartile());
				}
			}
	
			if (aSummaryResult != null && aSummaryResult.hasNext()) {
				SummaryStatistics result = aSummaryResult.next();
				// Only the variance is taken from the summary, since min, max and mean already
				// come from the number histogram.
				if (dataType == ProfiledColumnDataType.INTEGER || dataType == ProfiledColumnDataType.DOUBLE) {
					column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Variance.getName(), result.getVariance());
				}
			}

			// Empty, valid and invalid counts and the invalid values are recorded for every column
			// regardless of its suggested type.
			if (aDataTypeQualityResult != null && aDataTypeQualityResult.hasNext()) {
				ValueQualityStatistics result = aDataTypeQualityResult.next();
				column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Empty.getName(), result.getEmptyCount());
				column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Valid.getName(), result.getValidCount());
				column.addKeyProfilingIndicator(ProfiledColumn.KeyProfilingIndicator.Invalid.getName(), result.getInvalidCount());
				column.setInvalidValues(result.getInvalidValues());
			}
		}
	}
	
	/**
	 * One line per column, numbered from 0 in column order. Items without a range are left out,
	 * as closeInternal leaves them out of the column's histogram.
	 */
	private void printStreamDateHistogram(List<StreamDateHistogramStatistics> results, StringBuilder sb) {
		sb.append("StreamDateHistogram: \n");

		int row = 0;
		for (org.talend.dataprep.api.dataset.statistics.date.StreamDateHistogramStatistics statistics : results) {
			StringBuilder sb2 = new StringBuilder();
			for (HistogramRange item : statistics.getHistogram().getItems()) {
				if (item.getRange() == null)
					continue;
				if (sb2.length() > 0)
					sb2.append(", ");
				sb2.append("[min: " + item.getRange().getMin() 
						 + ", max: " + item.getRange().getMax() 
						 + ", occurrences: " + item.getOccurrences()
						 + "]");
			}
			sb.append("\t\t'" + (row++) + "'" + "(histogram: " + sb2 + "); \n");
		}
	}
	
	/**
	 * Writes one line per column, numbered from 0, with the counts followed by the invalid and
	 * unknown values joined by commas.
	 */
	private void printDataTypeQuality(List<ValueQualityStatistics> results, StringBuilder sb) {
		sb.append("DataTypeQuality: \n");
		
		int row = 0;
		for (ValueQualityStatistics statistics : results) {
			StringBuilder sb2 = new StringBuilder();
			for (String value : statistics.getInvalidValues()) {
				if (sb2.length() > 0)
					sb2.append(", ");
				sb2.append(value);
			}
			StringBuilder sb3 = new StringBuilder();
			for (String value : statistics.getUnknownValues()) {
				if (sb3.length() > 0)
					sb3.append(", ");
				sb3.append(value);
			}
			
			sb.append("\t\t'" + (row++) + "'" + 
				      "(count: "+ statistics.getCount() 
					+ ", emptyCount: " + statistics.getEmptyCount()
					+ ", invalidCount: " + statistics.getInvalidCount()
					+ ", validCount: " + statistics.getValidCount()
					+ ", unknownCount: " + statistics.getUnknownCount()
					+ "invalidValues: " + sb2
					+ "unknownValues: " + sb3
					+ "); \n");
		}
	}
	private void printSummary(List<SummaryStatistics> results, StringBuilder sb) {
		sb.append("Summary: \n");
		
		int row = 0;
		for (SummaryStatistics statistics : results) {
			sb.append("\t\t'" + (row++) + "'" + 
				      "(max: "+ statistics.getMax()
					+ ", min: " + statistics.getMin()
					+ ", mean: " + statistics.getMean()
					+ ", sum: " + statistics.getSum()
					+ ", variance: " + statistics.getVariance()
					+ "); \n");
		}
	}

	/**
	 * Writes one line per column with its summary figures followed by each histogram bin's bounds
	 * and count.
	 */
	private void printStreamNumberHistogram(List<StreamNumberHistogramStatistics> results, StringBuilder sb) {
		sb.append("StreamNumberHistogram: \n");

		int row = 0;
		for (StreamNumberHistogramStatistics statistics : results) {
			StringBuilder sb2 = new StringBuilder();
			for (java.util.Map.Entry<Range, Long> bin : statistics.getHistogram().entrySet()) {
				if (sb2.length() > 0)
					sb2.append(", ");
				sb2.append("[lower: " + bin.getKey().getLower()
						+ "upper: " + bin.getKey().getUpper()
						+ "val: " + bin.getValue()
						+ "]");
			}
			sb.append("\t\t'" + (row++) + "'" + 
				      "(max: "+ statistics.getMax()
					+ ", min: " + statistics.getMin()
					+ ", mean: " + statistics.getMean()
					+ ", bins: " + statistics.getNumberOfBins()
					+ ", noValues: " + statistics.getNumberOfValues()
					+ ", histogram : " + sb2
					+ "); \n");
		}
	}

	private void printQuantile(List<QuantileStatistics> results, StringBuilder sb) {
		sb.append("Quantile: \n");
		
		int row = 0;
		for (QuantileStatistics statistics : results) {
			// Reports the quantile at 1.0 alongside the median and both quartiles for each column.
			sb.append("\t\t'" + (row++) + "'" + 
				      "(quantile: "+ statistics.getQuantile(1.)
					+ ", median: " + statistics.getMedian()
					+ ", upperQuartile: " + statistics.getUpperQuartile()
					+ ", lowerQuartile: " + statistics.getLowerQuartile()
					+ "); \n");
		}
	}

	/**
	 * Sections appear in the order data-type quality, summary, quantile, number histogram, date
	 * histogram, which differs from the order the analyzers were built; analyzers that were not
	 * requested contribute nothing.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (aDataTypeQuality != null) {
			printDataTypeQuality(aDataTypeQuality.getResult(), sb);
		}
		if (aSummary != null) {
			printSummary(aSummary.getResult(), sb);
		}
		if (aQuantile != null) {
			printQuantile(aQuantile.getResult(), sb);	
		}
		if (aStreamNumberHistogram != null) {
			printStreamNumberHistogram(aStreamNumberHistogram.getResult(), sb);
		}
		if (aStreamDateHistogram != null) {
			printStreamDateHistogram(aStreamDateHistogram.getResult(), sb);
		}
		return sb.toString();

	}	
	
	/**
	 * Each of these fields is null unless its analyzer type was in the set passed to the
	 * constructor.
	 */
	StreamNumberHistogramAnalyzer aStreamNumberHistogram;
	MITIStreamDateHistogramAnalyzer aStreamDateHistogram;
	QuantileAnalyzer aQuantile;
	SummaryAnalyzer aSummary;
	DataTypeQualityAnalyzer aDataTypeQuality;
}
