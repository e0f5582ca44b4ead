package MITI.bridges.qliksense.Import.CloudClient;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The Qlik Cloud REST API: the JSON answer of a path as the type, or its text; null when there is none.
 */
public interface ICloudClient {
	<T> T doGetData(String urlPath, Type type, Map<String, String> params);

	String doGetDataRaw(String urlPath, Map<String, String> params);
}
