/*
 * Checks that detection against a dispatcher started with "reportnet" and version 1.1.0 makes
 * getBridgeClass choose the ReportNet multi-model import class and rewrite the Version option to
 * "1.x".
 */
package MITI.bridges.cognos.repository.common.interfaces;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.mimb.MIRSetup;
import stubs.cognos.CognosDispatcher;

class XmlRouteTest {
	@Test
	void withoutTheHtmlPageTheVersionXmlGivesReportNet() throws Exception {
		// The server is stopped in finally, so its port is freed even when an assertion fails.
		HttpServer server = CognosDispatcher.start(0, "1.1.0", "reportnet");
		try {
			CognosRepositoryImportInterface bridge = new CognosRepositoryImportInterface();
			MimbOptions options = Options.of(bridge, "Version", "auto", "Dispatcher URL",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/p2pd/servlet/dispatch");
			assertEquals("MITI/bridges/cognos/repository/rn/Import/MIRCognosRnRepositoryImport$RepositoryMultiModelImport",
					ClassPathBuilder.getBridgeClass(options, bridge, new BridgeEnvironment(MIRSetup.getDefault()), null));
			assertEquals("1.x", options.getOptionValue("Version", true));
		} finally {
			server.stop(0);
		}
	}
}
