package MITI.sdk;

import java.io.Serializable;
import java.time.Instant;

/** A point in time in milliseconds since 1970; 0 is unset. */
public final class MIRDate implements Serializable {
	public static final MIRDate NONE = new MIRDate(0);

	private final long time;

	public MIRDate() {
		this(System.currentTimeMillis());
	}

	public MIRDate(long time) {
		this.time = time;
	}

	/** An ISO-8601 instant such as 2024-05-01T10:00:00Z; other text gives an unset date. */
	public MIRDate(String text) {
		this(parse(text));
	}

	private static long parse(String text) {
		try {
			return Instant.parse(text).toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static MIRDate getCurrentDate() {
		return new MIRDate();
	}

	public boolean isNull() {
		return time == 0;
	}

	@Override
	public String toString() {
		return isNull() ? "" : Instant.ofEpochMilli(time).toString();
	}
}
