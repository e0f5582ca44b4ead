/*
 * Checks a key lookup in the BoCommon literal catalog and the message and option names that
 * MBI_BOCOM derives from it.
 */
package MITI.messages.MIRBoCommon;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import MITI.literals.BoCommonLiterals;

class MBI_BOCOMTest {
	@Test
	void looksUpLiteralsByKey() {
		assertEquals("BO configuration error: {0}", BoCommonLiterals.get("bo_configuration_error").getText());
		// Key lookup is case-sensitive: the upper-case key finds nothing.
		assertNull(BoCommonLiterals.get("BO_CONFIGURATION_ERROR"));
	}

	@Test
	void formatsMessagesAndNamesOptions() {
		// The arguments fill the placeholders in order.
		assertEquals("Error saving connections to file 'a.txt': disk full",
				MBI_BOCOM.ERROR_SAVING_CONNECTIONS.getMessage("a.txt", "disk full"));
		assertEquals("BoCommon", MBI_BOCOM.prefix());
		assertEquals("Miscellaneous", MBI_BOCOM.BP_MISCELLANEOUS.getParameterId());
	}
}
