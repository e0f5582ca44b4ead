package org.talend.dataprep.api.dataset.statistics.date;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.talend.dataprep.api.dataset.statistics.Histogram;
import org.talend.dataprep.api.dataset.statistics.HistogramRange;
import org.talend.dataprep.api.dataset.statistics.Range;
import org.talend.dataprep.transformation.actions.date.DateParser;
import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): a DATE
 * column's dates counted by year, month or day (by how far apart they lie), in UTC; values that are no date are
 * left out.
 */
public class StreamDateHistogramStatistics implements ColumnAnalyzer.Column {
	private final DateParser parser;
	private final List<LocalDateTime> dates = new ArrayList<>();

	StreamDateHistogramStatistics(DateParser parser) {
		this.parser = parser;
	}

	@Override
	public void add(DataTypeEnum type, String value) {
		if (type == DataTypeEnum.DATE) {
			try {
				dates.add(parser.parse(value));
			} catch (DateTimeParseException e) {
				// not a date: left out
			}
		}
	}

	public Histogram getHistogram() {
		List<HistogramRange> items = new ArrayList<>();
		if (!dates.isEmpty()) {
			LocalDateTime min = Collections.min(dates), max = Collections.max(dates);
			ChronoUnit unit = min.plusYears(2).isBefore(max) ? ChronoUnit.YEARS
					: min.plusMonths(2).isBefore(max) ? ChronoUnit.MONTHS : ChronoUnit.DAYS;
			TreeMap<LocalDateTime, Long> bins = new TreeMap<>();
			for (LocalDateTime date : dates) {
				LocalDateTime day = date.truncatedTo(ChronoUnit.DAYS);
				bins.merge(unit == ChronoUnit.YEARS ? day.withDayOfYear(1) : unit == ChronoUnit.MONTHS ? day.withDayOfMonth(1) : day, 1L, Long::sum);
			}
			bins.forEach((start, count) -> items.add(new HistogramRange(new Range(millis(start), millis(start.plus(1, unit))), count)));
		}
		return new Histogram(items);
	}

	private static double millis(LocalDateTime time) {
		return time.toInstant(ZoneOffset.UTC).toEpochMilli();
	}
}
