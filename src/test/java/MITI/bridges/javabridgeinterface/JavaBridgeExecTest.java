/*
 * Checks that JavaBridgeExec.start throws MIRException for an unknown bridge class, for a missing
 * output directory (whose path appears in the message) and for a missing output directory
 * argument.
 */
package MITI.bridges.javabridgeinterface;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;

class JavaBridgeExecTest {
	@TempDir
	File dir;

	@Test
	void badCallsEndInAnError() {
		String missing = new File(dir, "missing").getPath();
		assertThrows(MIRException.class, () -> JavaBridgeExec.start(new String[] { "MITI.NoSuchBridge", dir.getPath() }));
		assertTrue(assertThrows(MIRException.class, () -> JavaBridgeExec.start(
				new String[] { "MITI.bridges.javabridgeinterface.JavaBridgeExecTest$Bridge", missing })).getMessage().contains(missing));
		assertThrows(MIRException.class, () -> JavaBridgeExec.start(new String[] { "MITI.NoSuchBridge" }));
	}

	/**
	 * Empty bridge subclass, public and static so start can load it by its binary name with $.
	 */
	public static class Bridge extends MITI.bridges.javabridge.JavaBridge {
	}
}
