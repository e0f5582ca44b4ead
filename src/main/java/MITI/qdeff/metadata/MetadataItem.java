package MITI.qdeff.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item of a local package metadata file: its type, its path and its stable entries. An entry's
 * value starts with a letter for its kind: 's' for a string, 'l' for a number or boolean.
 */
public class MetadataItem {
  private String type;
  private String path;
  private Map<String, String> entries = new LinkedHashMap<String, String>();

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void addEntry(String type, String value) {
    entries.put(type, value);
  }

  public String getStringEntry(String type) {
    String value = entries.get(type);
    return value != null && value.startsWith("s") ? value.substring(1) : null;
  }

  public boolean getBooleanEntry(String type) {
    return "l1".equals(entries.get(type));
  }
}
