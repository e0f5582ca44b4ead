package MITI.expression.analyzer;

import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.expression.analyzer.engine.CollationMode;
import MITI.sdk.MIRModelObject;
import MITI.sdk.MIRObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MIRExpressionAnalyzerHelper {
	/** The items of that name, exactly or ignoring case; a name that is not trusted loses one pair of quotes first. */
	public static <T extends MIRObject> List<T> getItems(String name, boolean trustedName, Collection<T> items,
			CollationMode mode) {
		List<T> list = new ArrayList<T>();
		if (name == null || items == null)
			return list;
		if (!trustedName)
			name = MIRBridgeLib.removeQuotes(name);
		for (T item : items)
			if (mode == CollationMode.CaseSensitive ? name.equals(item.getName()) : name.equalsIgnoreCase(item.getName()))
				list.add(item);
		return list;
	}

	public static MIRObject getItem(String name, boolean trustedName, Collection<? extends MIRObject> items,
			CollationMode mode) {
		List<? extends MIRObject> list = getItems(name, trustedName, items, mode);
		return list.isEmpty() ? null : list.get(0);
	}

	/** A case-sensitive name marks the node with lineage option 4096. */
	public static void setCollationLineageOption(MIRObject lineageNode, boolean isLocalCtx, CollationMode mode) {
		if (mode == CollationMode.CaseSensitive && lineageNode instanceof MIRModelObject)
			((MIRModelObject) lineageNode).setLineageOption(((MIRModelObject) lineageNode).getLineageOption() | 4096);
	}
}
