package MITI.bridges.qliksense.Import.QlikSenseObject.Cloud;

import java.util.List;

/**
 * The reload logs of an app, newest first.
 */
public class Reloads {
	public List<Reload> reloads;
}
