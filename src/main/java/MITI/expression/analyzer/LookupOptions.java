package MITI.expression.analyzer;

import MITI.sdk.MIRElementNode;

/**
 * The name node to look up, and whether it is looked up in the local context.
 */
public class LookupOptions {
	private final MIRElementNode node;
	private final boolean isLocalCtx;

	public LookupOptions(MIRElementNode node, boolean isLocalCtx) {
		this.node = node;
		this.isLocalCtx = isLocalCtx;
	}

	public MIRElementNode getNode() {
		return node;
	}

	public boolean isLocalCtx() {
		return isLocalCtx;
	}
}
