/*
 * Exercises AtlasExportApi in two modes. The first posts type definitions to a stub Atlas server
 * on a local port, and the second runs in backup-only mode with no HTTP client. The tests check
 * that types are created and that request and answer are saved under the given backup name. They
 * also check that an empty list sends and saves nothing, that a repeated type fails with the HTTP
 * status, and that chunked backups are numbered.
 */
package MITI.bridges.atlas.export.api;

import static org.junit.jupiter.api.Assertions.*;

import MITI.MIRException;
import MITI.bridges.atlas.common.HttpClient;
import MITI.bridges.atlas.export.types.AtlasTypeDef;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.atlas.AtlasServer;

class AtlasExportApiTest {
	@TempDir
	Path dir;

	@Test
	void postTypeDefsCreatesTheTypesAndBacksUpRequestAndAnswer() throws Exception {
		// Port 0 lets the stub pick a free port, which getPort then reports.
		AtlasServer atlas = new AtlasServer(0, dir.toFile());
		try {
			String base = "http://127.0.0.1:" + atlas.getPort();
			File backup = dir.resolve("bk").toFile();
			backup.mkdir();
			List<AtlasTypeDef> defs = List.of(new AtlasTypeDef("mir_sql_script", "Process", Map.of("text", "string")));
			new AtlasExportApi(new HttpClient(base, "admin", "admin"), backup, false, 100, 100, false, false).postTypeDefs(defs, "entityDefs", "scriptTypes");

			// Reads the type list straight from the server to confirm that the type now exists
			// with a guid.
			String listed = new String(URI.create(base + "/api/atlas/v2/types/typedefs").toURL().openStream().readAllBytes());
			assertTrue(listed.matches(".*\"name\":\"mir_sql_script\".*") && listed.contains("\"guid\""), listed);
			// The request backup is named after the last argument, and its JSON is keyed by the
			// second.
			assertTrue(Files.readString(backup.toPath().resolve("scriptTypes.json")).startsWith("{\"entityDefs\":[{\"category\":\"ENTITY\",\"name\":\"mir_sql_script\""));
			assertTrue(Files.readString(backup.toPath().resolve("scriptTypesResponse.json")).contains("\"guid\""));

			// A trailing slash on the base URL and no credentials still reach the same server.
			AtlasExportApi again = new AtlasExportApi(new HttpClient(base + "/", null, null), backup, false, 100, 100, false, false);
			// An empty list makes no request and writes no backup file.
			again.postTypeDefs(List.of(), "entityDefs", "none");
			assertFalse(new File(backup, "none.json").exists());
			// Posting the same type twice gets a conflict from the server, reported with status
			// 409 in the message.
			MIRException taken = assertThrows(MIRException.class, () -> again.postTypeDefs(defs, "entityDefs", "scriptTypes"));
			assertTrue(taken.getMessage().contains("409"), taken.getMessage());
		} finally {
			atlas.stop();
		}
	}

	@Test
	void backupOnlySendsNothingAndNumbersTheChunks() throws Exception {
		// A null client with the backup-only flag set writes files but sends nothing.
		AtlasExportApi api = new AtlasExportApi(null, dir.toFile(), true, 100, 100, false, false);
		api.postTypeDefs(List.of(new AtlasTypeDef("t", "DataSet", Map.of())), "entityDefs", "entityTypes");
		api.backup(List.of(1), "entities.json", true);
		api.backup(List.of(2), "entities.json", true);
		// With nothing sent, the saved response is the JSON literal null.
		assertEquals("null", Files.readString(dir.resolve("entityTypesResponse.json")));
		// Each numbered backup call counts up from 1 with a six-digit suffix placed before the
		// extension, and each file holds only its own chunk.
		assertEquals("[2]", Files.readString(dir.resolve("entities_000002.json")));
		assertEquals(List.of("entities_000001.json", "entities_000002.json", "entityTypes.json", "entityTypesResponse.json"),
				Files.list(dir).map(p -> p.getFileName().toString()).sorted().toList());
	}
}
