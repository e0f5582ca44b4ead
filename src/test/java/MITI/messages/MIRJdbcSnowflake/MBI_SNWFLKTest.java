/*
 * Checks that the Snowflake import literal catalog returns texts by key, formats a warning message
 * and names its prefix and host option.
 */
package MITI.messages.MIRJdbcSnowflake;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import MITI.literals.JdbcSnowflakeImportLiterals;

class MBI_SNWFLKTest {
	@Test
	void catalogGivesTextsMessagesAndOptions() {
		assertEquals("localhost", JdbcSnowflakeImportLiterals.get("bp_host_default").getText());
		assertNull(JdbcSnowflakeImportLiterals.get("no_such_key"));
		// The three arguments fill the quoted placeholders in order.
		assertEquals("The 'SQL' procedure 'P1' is not parsed: 'syntax'.",
				MBI_SNWFLK.WRN_ISNOT_PARSED.getMessage("SQL", "P1", "syntax"));
		assertEquals("JdbcSnowflakeImport", MBI_SNWFLK.prefix());
		assertEquals("Host", MBI_SNWFLK.BP_HOST.getParameterId());
	}
}
