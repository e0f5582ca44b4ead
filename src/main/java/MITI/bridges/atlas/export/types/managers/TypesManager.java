package MITI.bridges.atlas.export.types.managers;

import MITI.MIRException;
import MITI.bridges.atlas.export.types.AtlasTypeDef;
import MITI.messages.MIRAtlas.ATLAS;
import MITI.sdk.profiles.ProfiledObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The Atlas entity types of one service: which type each profile class becomes, read from "<service>.types" beside
 * this class, where each line is "profile class=type name [super type [attribute:type ...]]".
 */
public class TypesManager {
	public static final String SCRIPT = "sql_script";
	public static final String QUERY = "sql_query";
	public static final String QUERY_OUTPUT_TABLE = "sql_query_output_table";
	public static final String TABLE = "sql_table";
	public static final String VIEW = "sql_view";
	public static final String STORED_PROCEDURE = "sql_stored_procedure";

	private final String serviceType;
	private final Map<String, AtlasTypeDef> typeDefs = new LinkedHashMap<>();

	public TypesManager(String serviceType) throws MIRException {
		this.serviceType = serviceType;
		InputStream in = TypesManager.class.getResourceAsStream(serviceType + ".types");
		if (in == null)
			throw new MIRException(ATLAS.UNKNOWN_SERVICE.getMessage(serviceType));
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] classAndType = line.split("=", 2);
				String[] words = classAndType[1].trim().split("\\s+");
				Map<String, String> attributes = new LinkedHashMap<>();
				for (int i = 2; i < words.length; i++)
					attributes.put(words[i].split(":")[0], words[i].split(":")[1]);
				typeDefs.put(classAndType[0].trim(), new AtlasTypeDef(words[0], words.length > 1 ? words[1] : null, attributes));
			}
		} catch (IOException e) {
			throw new MIRException(e);
		}
	}

	/** The type of the profiled object's class, or null when the service has none for it. */
	public AtlasTypeDef getTypeDef(ProfiledObject profiledObject) {
		return typeDefs.get(profiledObject.getClassName());
	}

	/** The types that the export must create. */
	public List<AtlasTypeDef> getTypeDefs() {
		return typeDefs.values().stream().filter(AtlasTypeDef::isNew).collect(Collectors.toList());
	}

	/** The type name less its first word, the service: "sql_stored_procedure" gives "stored_procedure". */
	public String removeServiceType(String typeName) {
		return typeName.substring(typeName.indexOf('_') + 1);
	}

	public String getCurrentServiceType() {
		return serviceType;
	}

	public String getProcessInputsRelationName() {
		return "dataset_process_inputs";
	}

	public String getProcessOutputsRelationName() {
		return "process_dataset_outputs";
	}
}
