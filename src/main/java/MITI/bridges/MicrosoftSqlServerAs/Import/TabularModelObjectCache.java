/*
 * Finds a model's tables, functions and parameters by name through one generic helper, which on a
 * miss with create set makes the element, names it, adds it to the model and remembers it.
 * Measures are only stored and found here, so one must go in through addTabularModelMeasure before
 * getTabularModelMeasure can return it.
 */
package MITI.bridges.MicrosoftSqlServerAs.Import;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import MITI.sdk.MIRDimension;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRPrompt;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;

/**
 * The tables, measures, functions and parameters of a tabular model by name, in any case. Tables, functions and
 * parameters are made in the model when asked.
 */
public class TabularModelObjectCache {
	private final MIRStoreModel model;
	/**
	 * A null name throws NullPointerException here, because the case-insensitive comparator cannot
	 * compare null.
	 */
	private final Map<String, MIRDimension> tables = new TreeMap<String, MIRDimension>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, MIRFeature> measures = new TreeMap<String, MIRFeature>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, MIRStoredProcedure> functions = new TreeMap<String, MIRStoredProcedure>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, MIRPrompt> parameters = new TreeMap<String, MIRPrompt>(String.CASE_INSENSITIVE_ORDER);

	public TabularModelObjectCache(MIRStoreModel model) {
		this.model = model;
	}

	public MIRDimension getTabularModelTable(String name, boolean create) {
		return get(tables, name, create, MIRDimension::new);
	}

	public MIRStoredProcedure getFunction(String name, boolean create) {
		return get(functions, name, create, MIRStoredProcedure::new);
	}

	public MIRPrompt getPromptParameter(String name, boolean create) {
		return get(parameters, name, create, MIRPrompt::new);
	}

	public MIRFeature getTabularModelMeasure(String name) {
		return measures.get(name);
	}

	void addTabularModelMeasure(MIRFeature measure) {
		// A measure whose name matches an earlier one, in any case, replaces it, while the key
		// keeps the first spelling.
		measures.put(measure.getName(), measure);
	}

	private <T extends MIRNamespaceElement> T get(Map<String, T> elements, String name, boolean create, Supplier<T> factory) {
		T element = elements.get(name);
		// With create false, a missing name gives null and the model is left unchanged.
		if (element == null && create) {
			element = factory.get();
			element.setName(name);
			// Each element made here goes into the model once, because a later call with that name
			// finds it in the map.
			model.addNamespaceElement(element);
			elements.put(name, element);
		}
		return element;
	}
}
