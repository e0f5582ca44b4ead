package MITI.bridges.json.Import.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import MITI.bridges.json.Import.JsonModeller;
import MITI.bridges.json.Import.metadata.DbType.FieldType;

/** One container of the schema walk and the model element it fills. */
public abstract class Level<C extends JsonContainer, P extends JsonProperty, L extends Level<C, P, L>> {
	private final C documents;
	private final JsonModeller.JsonElementContainer modellerElement;

	public Level(C documents, JsonModeller.JsonElementContainer modellerElement) {
		this.documents = documents;
		this.modellerElement = modellerElement;
	}

	protected abstract L createLevel(C documents, JsonModeller.JsonElementObject modellerElement);

	/** Adds the container's properties and nested elements to the model, and gives the levels of the nested ones. */
	@SuppressWarnings("unchecked")
	public List<L> populateProperties(JsonModeller modeller) {
		for (Map.Entry<String, JsonProperty> property : documents.getProperties().entrySet())
			modeller.addProperty(modellerElement, property.getKey(), property.getValue().types);
		List<L> levels = new ArrayList<L>();
		for (Map.Entry<String, JsonContainer> child : documents.getContainers().entrySet()) {
			Set<FieldType> types = documents.registeredTypes.getOrDefault(child.getKey(), Set.of());
			levels.add(createLevel((C) child.getValue(),
					modeller.addObject(modellerElement, child.getKey(), child.getValue().isArray(), types)));
		}
		return levels;
	}
}
