/*
 * Drives Cognos version auto-detection against a local HTTP server started by CognosDispatcher and
 * checks which bridge class and jar list ClassPathBuilder picks. The first test works in process:
 * configureOptions and configureClassPath fill the options and class path, and getBridgeClass
 * names the model import class. It then expects the repository interface's run to fail with a
 * message naming the multi-model class. The second test runs JavaBridgeExec in a child JVM and
 * reads its combined output and exit code. Each test stops the server in a finally block, so the
 * port is released even when an assertion fails.
 */
package MITI.bridges.cognos.repository.common.interfaces;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.mimb.MIRSetup;
import MITI.messages.MIRCognosRepositoryCommon.MBI_COGNR;
import stubs.cognos.CognosDispatcher;

class HtmlRouteTest {
	@TempDir
	File dir;

	@Test
	void autoDetectedVersion10ChoosesTheCognos10BridgeAndJars() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server address to
		// build the dispatcher URL.
		HttpServer server = CognosDispatcher.start(0, "10.2.0.0", "font");
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p2pd/servlet/dispatch";
			CognosModelRepositoryImportInterface bridge = new CognosModelRepositoryImportInterface();
			MimbOptions options = Options.of(bridge, "Version", "auto", "Dispatcher URL", url, "Model", "/content/m");
			BridgeEnvironment environment = new BridgeEnvironment(MIRSetup.getDefault());
			ClassPath classPath = new ClassPath(environment, null, options);

			// After these calls the Version option holds the detected "10", Repository subset is
			// filled from the Model value, and Add dependent objects is "False", as asserted
			// below.
			ClassPathBuilder.configureOptions(options, bridge);
			ClassPathBuilder.configureClassPath(classPath, options, environment, null);
			assertEquals("MITI/bridges/cognos/repository/_10/Import/MIRCognos10RepositoryImport$RepositoryModelImport",
					ClassPathBuilder.getBridgeClass(options, bridge, environment, null));
			assertEquals("10", options.getOptionValue("Version", true));
			assertEquals("/content/m", options.getOptionValue("Repository subset", true));
			assertEquals("False", options.getOptionValue("Add dependent objects", true));
			// Separators are turned into '/' so the prefix checks hold on every platform. The
			// Cognos 10 jar is expected first and the bridge library jar last.
			String jars = classPath.build().replace(File.separatorChar, '/');
			assertTrue(jars.startsWith("./Cognos10Repository.jar" + File.pathSeparator + "./CognosRepository/activation.jar"), jars);
			assertTrue(jars.endsWith("./MIRBiBridgeLib.jar"), jars);

			CognosRepositoryImportInterface repository = new CognosRepositoryImportInterface();
			// The run is expected to throw, and its message names the Cognos 10 multi-model class,
			// which shows that detection picked that class for the repository interface.
			MIRException e = assertThrows(MIRException.class, () -> repository.run("Cognos", dir,
					Options.of(repository, "Version", "auto"), environment, null));
			assertTrue(e.getMessage().contains("MIRCognos10RepositoryImport$RepositoryMultiModelImport"), e.getMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void fromTheStartANestedSpanPageOf84ChoosesTheCognos84BridgeAndJars() throws Exception {
		HttpServer server = CognosDispatcher.start(0, "8.4.1.4216", null);
		try {
			// Starts the JavaBridgeExec main class in a new JVM with this test's class path,
			// passing Version=auto and the dispatcher URL as id=value arguments.
			Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
					System.getProperty("java.class.path"), JavaBridgeExec.class.getName(), CognosRepositoryImportInterface.class.getName(),
					dir.getPath(), "Version=auto", "Dispatcher URL=http://127.0.0.1:" + server.getAddress().getPort() + "/p2pd/servlet/dispatch")
					.redirectErrorStream(true).start();
			String printed = new String(start.getInputStream().readAllBytes());
			// Exit code 1 goes with the ERR_LIBRARIES_MISSING message checked below, which names
			// the Cognos84Repository directory under the working directory.
			assertEquals(1, start.waitFor());
			assertTrue(printed.contains(MBI_COGNR.COGNOS_VERSION.getMessage("8.4.1.4216")), printed);
			// The detected version 8.4.1 is the first three parts of the reported 8.4.1.4216.
			assertTrue(printed.contains(MBI_COGNR.DETECTED_VERSION.getMessage("8.4.1")), printed);
			assertTrue(printed.contains(MBI_COGNR.ERR_LIBRARIES_MISSING.getMessage(new File(".", "Cognos84Repository").getPath())), printed);
			// The error names the Cognos 8.3 multi-model class, so an 8.4 server is routed to that
			// import class.
			assertTrue(printed.contains("MIRCognos83RepositoryImport$RepositoryMultiModelImport'"), printed);
		} finally {
			server.stop(0);
		}
	}
}
