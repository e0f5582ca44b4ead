package MITI.code.analyzer;

import java.util.ArrayList;
import java.util.List;

import MITI.sdk.MIRObject;

/**
 * A call or a named argument of a call: the argument's literal value (null when it is no literal), and
 * the model objects attached to it.
 */
public class ExecutionAtom {
	private final String name;
	private final String value;
	private final List<MIRObject> attachments = new ArrayList<MIRObject>();

	public ExecutionAtom(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public List<MIRObject> getAttachments() {
		return attachments;
	}
}
