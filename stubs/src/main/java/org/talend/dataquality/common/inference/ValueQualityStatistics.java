package org.talend.dataquality.common.inference;

import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.talend.dataprep.transformation.actions.date.DateParser;
import org.talend.dataquality.statistics.type.DataTypeEnum;

import stubs.talend.ColumnAnalyzer;

/**
 * Stand-in for the Talend data quality class of the same name (not served by a public registry): counts a column's
 * values as empty (null or blank), valid (they read as the column's type) or invalid, and keeps the invalid ones.
 */
public class ValueQualityStatistics implements ColumnAnalyzer.Column {
	private static final DateParser DATES = new DateParser();

	private long count, emptyCount, validCount, invalidCount;
	private final Set<String> invalidValues = new LinkedHashSet<>();

	@Override
	public void add(DataTypeEnum type, String value) {
		count++;
		if (value == null || value.isBlank())
			emptyCount++;
		else if (fits(type, value.trim()))
			validCount++;
		else {
			invalidCount++;
			invalidValues.add(value);
		}
	}

	private static boolean fits(DataTypeEnum type, String value) {
		try {
			switch (type) {
			case INTEGER:
				Long.parseLong(value);
				break;
			case DOUBLE:
				Double.parseDouble(value);
				break;
			case DATE:
				DATES.parse(value);
				break;
			default:
			}
			return true;
		} catch (NumberFormatException | DateTimeParseException e) {
			return false;
		}
	}

	public long getCount() {
		return count;
	}

	public long getEmptyCount() {
		return emptyCount;
	}

	public long getValidCount() {
		return validCount;
	}

	public long getInvalidCount() {
		return invalidCount;
	}

	/** Values whose quality cannot be told: none, as every type here has a rule. */
	public long getUnknownCount() {
		return 0;
	}

	public Set<String> getInvalidValues() {
		return invalidValues;
	}

	public Set<String> getUnknownValues() {
		return Collections.emptySet();
	}
}
