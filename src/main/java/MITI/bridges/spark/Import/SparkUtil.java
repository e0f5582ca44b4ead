package MITI.bridges.spark.Import;

import java.util.List;

import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.code.analyzer.ExecutionAtom;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRConnectionDataAttribute;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRQueryColumn;
import MITI.sdk.MIRTransformationDataSet;

public class SparkUtil {
	/** The argument of this parameter name, or null. */
	public static ExecutionAtom getArgument(List<? extends ExecutionAtom> arguments, String name) {
		if (arguments != null)
			for (ExecutionAtom argument : arguments)
				if (name.equals(argument.getName()))
					return argument;
		return null;
	}

	/** The literal value of the argument of this parameter name, or null. */
	public static String getStringArgument(List<? extends ExecutionAtom> arguments, String name) {
		ExecutionAtom argument = getArgument(arguments, name);
		return argument == null ? null : argument.getValue();
	}

	/**
	 * A new classifier of the target class with the source's name, and a column for each of the source's, with
	 * its name, type (undefined when it has none) and lineage option; a transformation dataset gets query
	 * columns.
	 */
	public static <T extends MIRClassifier> T convert(MIRModel model, MIRClassifier source, Class<T> targetClass) {
		T target;
		try {
			target = targetClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(targetClass.getName(), e);
		}
		target.setName(source.getName());
		for (MIRFeature feature : source.getFeatures()) {
			MIRFeature column = target instanceof MIRTransformationDataSet ? new MIRQueryColumn() : new MIRConnectionDataAttribute();
			column.setName(feature.getName());
			column.addType(feature.getType() != null ? feature.getType() : MIRTypeLib.getUndefinedBaseType(model));
			column.setLineageOption(feature.getLineageOption());
			target.addFeature(column);
		}
		return target;
	}
}
