package MITI.code.analyzer;

import java.util.List;

import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;

/**
 * The handler of one API call, named MITI.&lt;owner&gt;_&lt;method&gt;: it models the call in the model and
 * returns the objects that stand for its result.
 */
public abstract class TransformationHandlerBase {
	protected abstract List<MIRObject> handle(List<? extends ExecutionAtom> arguments, ExecutionAtom atom, MIRModel model);
}
