package org.talend.dataprep.transformation.actions.date;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;

/**
 * Stand-in for the Talend data preparation class of the same name (not served by a public registry): reads a date,
 * with an optional time, written as yyyy-MM-dd or MM/dd/yyyy, then 'T' or a space and HH:mm[:ss]; a day the month
 * lacks is no date.
 */
public class DateParser {
	private static final DateTimeFormatter FORMAT = new DateTimeFormatterBuilder()
			.appendPattern("[uuuu-MM-dd][MM/dd/uuuu][['T'][' ']HH:mm[:ss]]")
			.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).toFormatter().withResolverStyle(ResolverStyle.STRICT);

	/** Throws DateTimeParseException for a value that is no date. */
	public LocalDateTime parse(String value) {
		return LocalDateTime.parse(value.trim(), FORMAT);
	}
}
