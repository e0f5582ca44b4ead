/*
 * Callback contract that hands a receiver each parsed BaseObject subtype and gets back a boolean.
 */
package MITI.bridges.DatabricksUnityCatalogMetastore.common;

import MITI.bridges.DatabricksUnityCatalogMetastore.objects.BaseObject;

public interface IDownloadedItemEvent {
    <T extends BaseObject> boolean onObjectParsed(T item);
}
