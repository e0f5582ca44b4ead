/*
 * Holds an immutable bin. Number bins keep double bounds, and date bins keep Instants converted
 * from Dates, so toString prints, for example, "[0.0, 10.0]: 4".
 */
package MITI.dataquality;

import java.util.Date;

/**
 * One histogram bin: the number of values from lower to upper.
 */
public class HistogramItem {
	private final long count;
	private final Object lower, upper;

	HistogramItem(long count, double lower, double upper) {
		this(count, (Object) lower, (Object) upper);
	}

	HistogramItem(long count, Date from, Date to) {
		// Both Dates must be non-null, because toInstant is called on each.
		this(count, from.toInstant(), to.toInstant());
	}

	private HistogramItem(long count, Object lower, Object upper) {
		this.count = count;
		this.lower = lower;
		this.upper = upper;
	}

	@Override
	public String toString() {
		return "[" + lower + ", " + upper + "]: " + count;
	}
}
