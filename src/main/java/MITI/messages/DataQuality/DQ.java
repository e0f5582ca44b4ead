/*
 * Declares the profiler-failure error DQ_E0001, which takes its text from DataQualityLiterals
 * instead of defining one here.
 */
package MITI.messages.DataQuality;

import MITI.literals.DataQualityLiterals;
import MITI.util.text.MessageLiteral;

/**
 * Messages of the data profiling.
 */
public class DQ {
	public static final MessageLiteral ERR_PROFILER_FAILED = new MessageLiteral("DQ_E0001",
			DataQualityLiterals.ERR_PROFILER_FAILED, MessageLiteral.MessageLevel.ERROR);
}
