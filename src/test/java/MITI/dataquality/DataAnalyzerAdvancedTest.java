/*
 * Feeds thirteen rows through a DataAnalyzerAdvanced with every analyzer type enabled, then checks
 * the summary of each profiled column and the analyzer's own dump. Each column's type frequencies
 * are set before the analyzer is built, which makes n a number column, d a date column and t a
 * text column. The results are read after close.
 */
package MITI.dataquality;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;

import org.junit.jupiter.api.Test;

class DataAnalyzerAdvancedTest {
	@Test
	void profilesNumberDateAndTextColumns() throws Exception {
		ProfiledColumn n = new ProfiledColumn("n"), d = new ProfiledColumn("d"), t = new ProfiledColumn("t");
		// Each column's frequencies add up to twelve. Here that is ten integers, one string and
		// one empty value.
		n.getDataTypeFrequency().put(ProfiledColumnDataType.INTEGER, 10L);
		n.getDataTypeFrequency().put(ProfiledColumnDataType.STRING, 1L);
		n.getDataTypeFrequency().put(ProfiledColumnDataType.EMPTY, 1L);
		d.getDataTypeFrequency().put(ProfiledColumnDataType.DATE, 10L);
		d.getDataTypeFrequency().put(ProfiledColumnDataType.STRING, 1L);
		d.getDataTypeFrequency().put(ProfiledColumnDataType.EMPTY, 1L);
		// A column that holds only STRING gets no histogram and records no invalid values.
		t.getDataTypeFrequency().put(ProfiledColumnDataType.STRING, 12L);

		DataAnalyzerAdvanced analyzer = new DataAnalyzerAdvanced(new ProfiledColumn[] { n, d, t },
				EnumSet.allOf(DataAnalyzerType.class));
		// The month is i % 3 + 1. Months 1, 2 and 3 come up 3, 4 and 3 times for i = 1..10, and
		// the date histogram bins below show the same counts. For i = 1 the row reads "1",
		// "2024-02-11", "v1".
		for (int i = 1; i <= 10; i++)
			assertTrue(analyzer.analyze(String.valueOf(i), "2024-0" + (i % 3 + 1) + "-1" + i % 10, "v" + i));
		assertTrue(analyzer.analyze("x", "bad", "w"));
		// invalid too, so left out of the statistics below: no integer, and a day February 2023 lacks
		assertTrue(analyzer.analyze("7.5", "2023-02-29", "u"));
		// null cells count as empty; the date histogram reads them as "", which is no date
		assertTrue(analyzer.analyze(null, null, ""));
		analyzer.close();

		// For the values 1..10 the mean is 5.5 and the variance is 82.5 / 9, which shows a divisor
		// of n - 1. The ten bins are each (10 - 1) / 10 = 0.9 wide.
		assertEquals("n {Min=1.0, Max=10.0, Mean=5.5, Median=5.5, LowerQuantile=2.75, UpperQuantile=8.25, "
				+ "Variance=9.166666666666666, Empty=1, Valid=10, Invalid=2}, histogram: [[1.0, 1.9]: 1, [1.9, 2.8]: 1, "
				+ "[2.8, 3.7]: 1, [3.7, 4.6]: 1, [4.6, 5.5]: 1, [5.5, 6.4]: 1, [6.4, 7.3]: 1, [7.3, 8.2]: 1, "
				+ "[8.2, 9.1]: 1, [9.1, 10.0]: 1], invalid values: [x, 7.5]",
				n.toString());
		// by month, as the dates lie more than two months apart
		assertEquals("d {Empty=1, Valid=10, Invalid=2}, histogram: [[2024-01-01T00:00:00Z, 2024-02-01T00:00:00Z]: 3, "
				+ "[2024-02-01T00:00:00Z, 2024-03-01T00:00:00Z]: 4, [2024-03-01T00:00:00Z, 2024-04-01T00:00:00Z]: 3], "
				+ "invalid values: [bad, 2023-02-29]", d.toString());
		// The "" cell counts as empty. The other twelve cells, including "w" and "u", count as
		// valid.
		assertEquals("t {Empty=1, Valid=12, Invalid=0}, histogram: null, invalid values: []", t.toString());

		String dump = analyzer.toString();
		// Column '0' counts all 13 rows: 10 valid, 2 invalid and 1 empty.
		assertTrue(dump.startsWith("DataTypeQuality: \n\t\t'0'(count: 13, emptyCount: 1, invalidCount: 2, validCount: 10"), dump);
		// The date column '1' has no numbers, so its quantile is NaN.
		assertTrue(dump.contains("Quantile: \n\t\t'0'(quantile: 10.0, median: 5.5, upperQuartile: 8.25, lowerQuartile: 2.75); \n"
				+ "\t\t'1'(quantile: NaN"), dump);
		// The number column gets an empty date histogram. 1.7040672E12 is 2024-01-01T00:00Z in
		// epoch milliseconds, the start of the first bin.
		assertTrue(dump.contains("StreamDateHistogram: \n\t\t'0'(histogram: ); \n\t\t'1'(histogram: [min: 1.7040672E12"), dump);
	}
}
