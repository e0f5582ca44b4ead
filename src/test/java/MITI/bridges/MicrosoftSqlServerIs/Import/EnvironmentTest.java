/*
 * Checks Environment.init on the shared singleton: parsing the Miscellaneous option into flags and
 * values, copying the input files to the backup folder that option names, and failing with
 * MIRException when the input is absent or missing.
 */
package MITI.bridges.MicrosoftSqlServerIs.Import;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.sdk.mix.MIRMixManager;

class EnvironmentTest {
	@TempDir
	Path dir;

	@Test
	void initReadsMiscellaneousAndBacksUpTheInput() throws Exception {
		// Creates in/sub and keeps the path of "in", so one file lands in a subdirectory.
		Path in = Files.createDirectories(dir.resolve("in").resolve("sub")).getParent();
		// vars.xml goes beside the input directory, not inside it.
		for (String file : new String[] { "a.dtsx", "b.dtsx", "sub/c.dtsx", "vars.xml" })
			Files.writeString((file.startsWith("vars") ? dir : in).resolve(file), file);
		Path backup = dir.resolve("bk");
		// The quoted value carries a path; -flag has no value and reads as true; -no NO reads as
		// false.
		String misc = "-backup \"" + backup + "\" -flag -no NO";
		Environment environment = Environment.getInstance();
		environment.init(new BridgeOptions(Map.of("Directory", in.toString(), "Variable values file",
				dir.resolve("vars.xml").toString(), "Miscellaneous", misc)), new MIRMixManager(dir.toFile()));

		assertEquals(backup.toString(), environment.getMiscellaneous("-backup", ""));
		assertEquals("x", environment.getMiscellaneous("-absent", "x"));
		assertTrue(environment.getMiscellaneousBoolean("-flag", false));
		assertFalse(environment.getMiscellaneousBoolean("-no", true));
		assertTrue(environment.getMiscellaneousBoolean("-absent", true));
		assertEquals(misc, environment.getMiscellaneousString());
		String[] copied = backup.toFile().list();
		Arrays.sort(copied);
		// sub/c.dtsx is absent, so the backup copies only the directory's top-level files plus the
		// variable values file.
		assertArrayEquals(new String[] { "a.dtsx", "b.dtsx", "vars.xml" }, copied);
	}

	@Test
	void missingInputEndsInAnError() {
		MIRException noOption = assertThrows(MIRException.class,
				() -> Environment.getInstance().init(new BridgeOptions(Map.of("File", "")), null));
		assertEquals("The mandatory option 'File' or 'Directory' has no value.", noOption.getMessage());
		MIRException noFile = assertThrows(MIRException.class, () -> Environment.getInstance()
				.init(new BridgeOptions(Map.of("File", dir.resolve("missing.dtsx").toString())), null));
		// A file that does not exist surfaces as the cause of the MIRException.
		assertInstanceOf(FileNotFoundException.class, noFile.getCause());
	}
}
