/*
 * Writes a map as block-style YAML, one entry per indented line, and reads a YAML stream back into
 * a map, both with SnakeYAML.
 */
package MITI.util.file;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlFile {
	public static String toYaml(Map<?, ?> map) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(map);
	}

	public static Map<Object, Object> load(InputStream in) {
		return new Yaml().load(in);
	}
}
