package MITI.qdeff.metadata;

import MITI.MIRException;
import MITI.bridges.dom.MIRDOM;
import MITI.bridges.dom.MIRDOMElement;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the contents of a local package metadata file.
 */
public class LocalPackageMetadata {

  private List<MetadataItem> items = new ArrayList<MetadataItem>();

  /**
   * Parse a local package metadata file.
   * 
   * @param file The XML file to parse.
   * @param log The log for errors.
   * 
   * @return The parsed file or <b>null</b> if it is wrong.
   */
  public static LocalPackageMetadata parse(File file, MIRLogger log) {
    LocalPackageMetadata out = null;

    try {
      final MIRDOMElement root = new MIRDOM(log).parseFile(file);
      
      // Null is returned only when the root tag differs or parsing throws a MIRException. A file
      // with no Items element still yields an empty, non-null result.
      if (root != null && root.getTagName().equals("LocalPackageMetadataFile")) {
        out = new LocalPackageMetadata();
        
        final MIRDOMElement items = root.getFirstElement("Items");
        
        if (items != null) {
          for (MIRDOMElement item : items.getElements("Item")) {
            out.addItem(parseItem(item));              
          }
        }
      }
    } catch (MIRException ex) {
      /* ignore */
    }

    return out;
  }

  /**
   * Without ItemLocation, the type and path stay unset. Entries are added in document order,
   * duplicates included.
   */
  private static MetadataItem parseItem(MIRDOMElement itemElement) {
    MetadataItem out = new MetadataItem();
    
    final MIRDOMElement location = itemElement.getFirstElement("ItemLocation");
    final MIRDOMElement stableEntries = itemElement.getFirstElement("StableEntries");

    /* the location element */
    if (location != null) {
      /* the item type and path */
      out.setType(location.getFirstElementValue("ItemType"));
      out.setPath(location.getFirstElementValue("ItemPath"));
    }

    /* the entries */
    if (stableEntries != null) {
      for (MIRDOMElement entry : stableEntries.getElements("Entry")) {
        out.addEntry(entry.getAttribute("Type"), entry.getAttribute("Value"));
      }
    }

    return out;
  }

  private void addItem(MetadataItem item) {
    this.items.add(item);
  }

  public List<MetadataItem> getItems() {
    // This is the internal list itself, so changes made by callers alter this object.
    return this.items;
  }
}
