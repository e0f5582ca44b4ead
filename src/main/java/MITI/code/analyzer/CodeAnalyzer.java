/*
 * Reads a trace file and turns each call line into an ExecutionAtom with its named string
 * arguments. It finds a handler class by reflection from the call's owner and method, and that
 * handler adds objects to the one MIRDiModel shared by every line. A map from variable names to
 * the objects a handler returned carries results between lines, so a variable must be assigned on
 * an earlier line before a later line calls on it. After the last line, the model is rendered as
 * indented text.
 */
package MITI.code.analyzer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import MITI.MIRException;
import MITI.messages.MIRModelBridge.MBI_SPARK;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRConnectionPackage;
import MITI.sdk.MIRDiModel;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRTransformation;

/**
 * Runs a call trace through the call handlers into a DI model, and prints the model:
 * {@code CodeAnalyzer <trace file>}. A trace line is {@code [var =] [receiverVar ->] owner.Type.method(param="value", ...)};
 * blank lines and lines starting with # are skipped.
 */
public class CodeAnalyzer {
	/**
	 * Group 1 is the assigned variable, 2 the receiver variable, 3 the owner, 4 the method and 5
	 * the raw argument text. The owner part is greedy, so it takes every dotted part up to the
	 * last dot before the method: df = s -> spark.DataFrame.save(name="t") gives df, s,
	 * spark.DataFrame, save and name="t".
	 */
	private static final Pattern CALL = Pattern.compile("(?:(\\w+)\\s*=\\s*)?(?:(\\w+)\\s*->\\s*)?([\\w.]+)\\.(\\w+)\\s*\\((.*)\\)");
	/**
	 * Only name="value" pairs are found. A value cannot hold a double quote, and any other text
	 * between the pairs is ignored.
	 */
	private static final Pattern ARGUMENT = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	public static void main(String[] args) {
		try {
			System.out.println(start(args));
		} catch (Throwable e) {
			// Any Throwable, errors included, ends the run with status 1. It prints its message,
			// or its class and text when it has no message.
			System.err.println("ERROR: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
			System.exit(1);
		}
	}

	static String start(String[] args) throws MIRException {
		if (args.length != 1)
			throw new MIRException("Usage: CodeAnalyzer <trace file>");
		File trace = new File(args[0]);
		List<String> lines;
		try {
			lines = Files.readAllLines(trace.toPath());
		} catch (IOException e) {
			throw new MIRException("Cannot read the trace file '" + trace + "': " + e, e);
		}
		MIRDiModel model = new MIRDiModel();
		model.setName(trace.getName());
		// Maps each variable to the objects its call returned. A reassigned name is overwritten.
		Map<String, List<MIRObject>> variables = new HashMap<String, List<MIRObject>>();
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			Matcher call = CALL.matcher(line);
			if (!call.matches())
				throw new MIRException("Line " + (i + 1) + " of the trace is not a call: " + line);
			// The atom is named owner.method and has no value. The receiver's objects become its
			// attachments, so the handler can reach what it is called on.
			ExecutionAtom atom = new ExecutionAtom(call.group(3) + "." + call.group(4), null);
			if (call.group(2) != null) {
				List<MIRObject> receiver = variables.get(call.group(2));
				if (receiver == null)
					throw new MIRException("Line " + (i + 1) + " of the trace calls on the unknown variable '" + call.group(2) + "'.");
				atom.getAttachments().addAll(receiver);
			}
			List<ExecutionAtom> arguments = new ArrayList<ExecutionAtom>();
			for (Matcher argument = ARGUMENT.matcher(call.group(5)); argument.find();)
				arguments.add(new ExecutionAtom(argument.group(1), argument.group(2)));
			TransformationHandlerBase handler = getHandler(call.group(3), call.group(4));
			List<MIRObject> result = new ArrayList<MIRObject>();
			// A call with no handler class is logged and skipped. Its variable is still bound, to
			// an empty list, so later calls on it do not fail.
			if (handler == null)
				MBI_SPARK.INF_CALL_SKIPPED.log(i + 1, atom.getName());
			else
				result.addAll(handler.handle(arguments, atom, model));
			if (call.group(1) != null)
				variables.put(call.group(1), result);
		}
		return print(model);
	}

	/** The handler class MITI.&lt;owner&gt;_&lt;method&gt;, or else MITI.&lt;owner&gt;__&lt;method&gt;; null when there is none. */
	static TransformationHandlerBase getHandler(String owner, String method) throws MIRException {
		// The single-underscore name is tried first and wins when both classes exist. A class that
		// is found but is not a TransformationHandlerBase falls through to the next name instead
		// of failing.
		for (String separator : new String[] { "_", "__" })
			try {
				Class<?> handler = Class.forName("MITI." + owner + separator + method);
				if (TransformationHandlerBase.class.isAssignableFrom(handler))
					return (TransformationHandlerBase) handler.getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
				// tried next
			} catch (ReflectiveOperationException | LinkageError e) {
				// Any other reflective failure fails the whole run, such as a missing no-argument
				// constructor or a class whose dependencies cannot load.
				throw new MIRException("Cannot create the handler of " + owner + "." + method + ": " + e, e);
			}
		return null;
	}

	/**
	 * The store connections with their packages, datasets and columns, then each transformation with its
	 * classifier maps (sources -&gt; destination) and their feature maps.
	 */
	private static String print(MIRDiModel model) {
		StringBuilder out = new StringBuilder("MIRDiModel " + model.getName() + "\n");
		for (MIRStoreConnection store : model.getStoreConnections()) {
			// The store is flagged source or destination only when the matching mapping-model link
			// is set on it.
			out.append("  MIRStoreConnection ").append(store.getName()).append(" (").append(store.getSystemType())
					.append(store.getSourceOfMappingModel() != null ? ", source" : "")
					.append(store.getDestinationOfMappingModel() != null ? ", destination" : "").append(")\n");
			for (MIRConnectionPackage schema : store.getConnectionPackages()) {
				out.append("    MIRConnectionPackage ").append(schema.getName()).append('\n');
				for (MIRClassifier table : schema.getClassifiers()) {
					out.append("      ").append(table.getClass().getSimpleName()).append(' ').append(table.getName()).append('\n');
					for (MIRFeature column : table.getFeatures())
						out.append("        ").append(column.getClass().getSimpleName()).append(' ').append(column.getName()).append('\n');
				}
			}
		}
		for (MIRTransformation transformation : model.getTransformations()) {
			out.append("  ").append(transformation.getClass().getSimpleName()).append(' ').append(transformation.getName()).append('\n');
			for (MIRClassifierMap classifierMap : transformation.getClassifierMaps()) {
				out.append("    ").append(paths(classifierMap.getSourceClassifiers())).append(" -> ")
						.append(path(classifierMap.getDestinationClassifier())).append('\n');
				for (MIRFeatureMap featureMap : classifierMap.getFeatureMaps())
					out.append("      ").append(paths(featureMap.getSourceFeatures())).append(" -> ")
							.append(path(featureMap.getDestinationFeature())).append('\n');
			}
		}
		return out.toString();
	}

	private static String paths(Iterable<? extends MIRObject> objects) {
		List<String> paths = new ArrayList<String>();
		objects.forEach(o -> paths.add(path(o)));
		return String.join(", ", paths);
	}

	/** The names from the store connection down to the object, joined by "." (a package without a name gives ".."). */
	private static String path(MIRObject object) {
		// Recursion stops at an object that has no parent or whose parent is the model. A table t
		// in package default of store Hive prints as Hive.default.t.
		MIRObject parent = object.getParent();
		return parent == null || parent instanceof MIRModel ? object.getName() : path(parent) + "." + object.getName();
	}
}
