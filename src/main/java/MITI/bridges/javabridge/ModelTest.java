/*
 * A bridge kind whose boolean test result the runner prints.
 */
package MITI.bridges.javabridge;

import MITI.MIRException;

public interface ModelTest {
	boolean test(BridgeOptions options) throws MIRException;
}
