/*
 * Design content with an executable flag. It owns runtime contents and separately links the
 * runtime contents it has executed.
 */
package MITI.sdk;

public class MIRDiDesignContent extends MIRContent {
	public void setExecutable(boolean executable) {
		put("Executable", executable);
	}

	public boolean addDiRuntimeContent(MIRDiRuntimeContent diRuntimeContent) {
		return add("DiRuntimeContent", diRuntimeContent, "^DiDesignContent", 0);
	}

	public MIRDiRuntimeContent getDiRuntimeContent(String name) {
		return named("DiRuntimeContent", name);
	}

	/**
	 * This is a plain link, not containment, so one runtime content can be both owned here and
	 * listed as executed.
	 */
	public boolean addExecutedDiRuntimeContent(MIRDiRuntimeContent diRuntimeContent) {
		return add("ExecutedDiRuntimeContent", diRuntimeContent, "ExecutingDiDesignContent", 0);
	}
}
