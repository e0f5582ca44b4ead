/*
 * Holds the JSON import options. Most are read from the miscellaneous parameters on each call, as
 * flags or values. The sampling example count is parsed once in setMiscellaneous, and flattening
 * and limit are plain fields set by callers.
 */
package MITI.bridges.json.Import.mimb;

import MITI.MIRException;
import MITI.bridges.file.common.bridge.ImportOptions;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.util.MiscParams;

public class JsonImportOptions  extends ImportOptions {

    /**
     * Option name for a processing limit in kilobytes; this class never reads it.
     */
    public static  String PROCESSING_LIMIT = "-json.processing.limit.kb";
    
	private boolean disableFlattening = false;
	private int limit;
	private int samplingExampleCount = 0; // number of unique example of value

	private static final String SAMPLINGEXAMPLECOUNT = "-sampling.examplecount";
	public static final String BACKUPDIRNAME = "$JsonFiles";  
	
    @Override
    public void setMiscellaneous(String misc) throws MIRException {
        super.setMiscellaneous(misc);
        MiscParams miscellaneous = getMiscParams();
        // With the option present, an empty or non-positive value falls back to 1: "5" gives 5 and
        // "0" gives 1. Without the option the count stays 0. A non-numeric value makes parseInt
        // throw NumberFormatException.
        if (miscellaneous.contains(SAMPLINGEXAMPLECOUNT)) {
        		String vc = miscellaneous.getValue(SAMPLINGEXAMPLECOUNT);
        		if (vc == null || vc.isEmpty() || Integer.parseInt(vc) <= 0) {
        			samplingExampleCount = 1;
        		} else {
        			samplingExampleCount = Integer.parseInt(vc);
        		}
        }
        if (!getValidatorPath().isEmpty()) {
        		BLIB.DBG_DEBUG.log("-validator.path set to " + getValidatorPath());
        }
    }
	

    public String getBackupPath() {
        return getMiscParams().getValue("-backup");
    }
    
    public boolean isBackupData() {
    		return getMiscParams().contains("-backup.data");
    }

    // handle flag: -json.schema 
    public boolean isJsonMetadataSchema() {
    		return getMiscParams().contains("-json.schema");
    }
    
    public boolean isJsonMetadataSchemaCouchBase() {
		return getMiscParams().contains("-couchbase.infer.options");
	}

    public String getValidatorPath() {
		String value = getMiscParams().getValue("-validator.path");	
		// An absent value becomes an empty string, so callers such as setMiscellaneous can test
		// isEmpty without a null check.
		return (value == null || value.isEmpty() ? "" : value);
	}
    
    public boolean isValidatorOnly() {
		// True when -validator.all or -validator.description is given;
		// -validator.collectiondescription alone does not count.
		return (isValidatorAll() || isValidatorDescription());
	}

    public boolean isValidatorDescription() {
		return getMiscParams().contains("-validator.description");
	}

    public boolean isValidatorCollectionDescription() {
		return getMiscParams().contains("-validator.collectiondescription");
	}

    public boolean isValidatorAll() {
		return getMiscParams().contains("-validator.all");
	}

    public boolean isValidatorDebug() {
		return getMiscParams().contains("-validator.debug");
	}


	public int getSamplingExampleCount() {
		return samplingExampleCount;
	}

	public void setDisableFlattening(boolean disableFlattening) {
		this.disableFlattening = disableFlattening;
	}

	public boolean getDisableFlattening() {
		return disableFlattening;
	}

	public int getLimit() {
		// Stays 0 until setLimit is called.
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public boolean isBuildEmptyJson() {
		return getMiscParams().contains("-build.empty.json"); 
	}
}
