/*
 * Posts Atlas type definitions to the server's typedefs endpoint and reads entity type names back
 * from it. Each request and response can also be written as a JSON file into a backup directory.
 * The constructor builds the typedefs URL once from the client's base URL. The export settings it
 * receives, such as the split sizes and the lineage and encoding flags, are only held for callers
 * to read. In backup-only mode nothing is sent, so the response backup receives null and the
 * entity type list is empty.
 */
package MITI.bridges.atlas.export.api;

import MITI.MIRException;
import MITI.bridges.atlas.common.GenericUtils;
import MITI.bridges.atlas.common.HttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class AtlasExportApi {

    private final HttpClient httpClient;

    private final String typesCreateUrl;
    private final File backupDir;
    private final boolean backupOnly;
    private final int relationshipsSplitSize;
    private final int entitiesSplitSize;
    private final boolean isSkipLineageSet;
    private final boolean isEncodeQualifiedName;



    public AtlasExportApi(HttpClient httpClient, File backupDir, boolean backupOnly, int entitiesSplitSize, int relationshipsSplitSize, boolean isSkipLineageSet, boolean isEncodeQualifiedName) {
        this.httpClient = httpClient; 

        // With no client the base URL is empty, so the URL becomes "/api/atlas/v2/types/typedefs";
        // a slash is added only when the base URL lacks one.
        String baseUrl = this.httpClient != null? this.httpClient.getBaseUrl() : ""; 
        String apiBaseUrl = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + "api/atlas/v2/"; 

        this.typesCreateUrl = apiBaseUrl + "types/typedefs";
        this.backupDir = backupDir;
        this.backupOnly = backupOnly;
        this.relationshipsSplitSize = relationshipsSplitSize;
        this.entitiesSplitSize = entitiesSplitSize;
        this.isSkipLineageSet = isSkipLineageSet;
        this.isEncodeQualifiedName = isEncodeQualifiedName;

    }    
    
    
    /**
     * Holds one call counter per backup file name, shared by every numbered backup made through
     * this instance.
     */
    final HashMap<String,Integer> fnameToCounter = new LinkedHashMap<String,Integer>();

    /**
     * The counter starts at 1 and is zero-padded to six digits, so the third call for "types.json"
     * returns "000003". A count of seven or more digits matches at i = 0 and is returned unpadded.
     */
    private String getFileNumber(String backupFileName)
    {
        int iFileCount = fnameToCounter.get(backupFileName) == null ? 1 : fnameToCounter.get(backupFileName);
        fnameToCounter.put(backupFileName, iFileCount + 1);
        String s = "";
        int n = 6;
        String strIndex = String.valueOf(iFileCount);
        for (int i = 0; i < n; i++) {
            if (i >= n - strIndex.length()) {
                s = s + strIndex;
                break;
            }
            s = s + "0";
        }
        return s;
    }

    public void backup(Object object, String fileName, final boolean bNumeric) {

        // Backups are skipped without error when no directory was given or the directory does not
        // exist.
        if (backupDir == null || !backupDir.exists()) {
            return;
        }

        // For numbered backups, String.replace puts "_000001." in place of every dot, so
        // "entities.json" becomes "entities_000001.json".
        String replace = ".";
        if(bNumeric) {
            replace = "_"+getFileNumber(fileName)+".";            
        }
        
        GenericUtils.backupResults(object, new File(backupDir, fileName.replace(".", replace)));
    }

    public void postTypeDefs(List definitions, String key, String fileNamePrefix) throws MIRException {

        if (definitions == null || definitions.isEmpty()) {
            return;
        }

        // The body is a one-key object, for example {"entityDefs": [...]}, with the given list as
        // its value.
        Map postTypeDef = new LinkedHashMap();
        postTypeDef.put(key, definitions);

        String resp = null;
        
        if(!backupOnly) {
        	resp = httpClient.post(typesCreateUrl, JSONObject.toJSONString(postTypeDef)).toString();
        }

        // Both files are written in every mode; in backup-only mode the response file receives a
        // null object.
        backup(postTypeDef, fileNamePrefix + ".json", false);
        backup(resp, fileNamePrefix + "Response.json", false);
    }

    /** The names of the entity types that the server has; none in backup-only mode, which sends nothing. */
    public List<?> getEntityTypeNames() throws MIRException {
        if (backupOnly)
            return List.of();
        JSONArray entityDefs = (JSONArray) ((JSONObject) JSONValue.parse(httpClient.get(typesCreateUrl))).get("entityDefs");
        // Keeps only the "name" of each element of the response's "entityDefs" array, in server
        // order.
        return entityDefs.stream().map(def -> ((JSONObject) def).get("name")).toList();
    }

	public int getEntitiesSplitSize() {
		return entitiesSplitSize;
	}

	public int getRelationshipsSplitSize() {
		return relationshipsSplitSize;
	}

	public boolean isSkipLineageSet() {
		return isSkipLineageSet;
	}

	public boolean isEncodeQualifiedName() {
		return isEncodeQualifiedName;
	}

}
