/*
 * Checks that MiscParams.parse splits an option string into keys and values, and that a null
 * string gives no keys.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MiscParamsTest {
	@Test
	void readsKeysAndTheirValues() {
		// The string covers a key followed by a value, a key with no value, a quoted value
		// containing a space, and the key=value form.
		MiscParams params = MiscParams.parse("-e UTF-8 -model.split -model.name \"A B\" -threads.count=4 -s x.txt");
		assertEquals("UTF-8", params.getValue("-e"));
		// A key with no value reads as "".
		assertEquals("", params.getValue("-model.split"));
		assertEquals("A B", params.getValue("-model.name"));
		assertEquals("4", params.getValue("-threads.count"));
		assertEquals("x.txt", params.getValue("-s"));
		assertFalse(params.contains("-p"));
		// Parsing null gives an empty set of parameters instead of failing.
		assertFalse(MiscParams.parse(null).contains("-e"));
	}
}
