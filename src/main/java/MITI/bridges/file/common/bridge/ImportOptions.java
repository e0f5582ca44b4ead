package MITI.bridges.file.common.bridge;

import MITI.MIRException;
import MITI.util.MiscParams;

/** The options that the file bridges share: the Miscellaneous switches. */
public class ImportOptions {
	private MiscParams miscParams = MiscParams.parse(null);

	public void setMiscellaneous(String misc) throws MIRException {
		miscParams = MiscParams.parse(misc);
	}

	public MiscParams getMiscParams() {
		return miscParams;
	}
}
