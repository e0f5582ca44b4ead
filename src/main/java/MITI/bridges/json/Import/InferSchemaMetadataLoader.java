/*
 * Reads a file holding a JSON array of inferred schemas, each itself an array of schema documents,
 * and rebuilds them as a tree of JsonContainer nodes under a root named after the file.
 * createElement walks each schema document recursively, turning its "type", "properties" and
 * "items" entries into arrays, objects and typed properties. read then feeds that tree level by
 * level through JsonLevel into the JsonModeller and returns the modeller's model. A missing or
 * empty file yields null.
 */
package MITI.bridges.json.Import;

import MITI.MIRException;
import MITI.bridges.json.Import.JsonModeller.JsonElementContainer;
import MITI.bridges.json.Import.JsonModeller.JsonSchema;
import MITI.bridges.json.Import.metadata.DbType;
import MITI.bridges.json.Import.metadata.DbType.FieldType;
import MITI.bridges.json.Import.model.JsonContainer;
import MITI.bridges.json.Import.model.JsonProperty;
import MITI.bridges.json.Import.model.Level;
import MITI.sdk.MIRStoreModel;
import MITI.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.bson.BsonArray;
import org.bson.BsonValue;
import org.bson.Document;

/**
 * Needs to process the "type" element and "properties" element
 *
 */
public class InferSchemaMetadataLoader  {

	// couchbase infer schema needs to process "$nameless_array_item" for Array item
	private static final String FIELDSKEY = "properties";
	private static final String JSONNAMELESSARRAYITEM = "$nameless_array_item";
	private static final String TYPE = "type";
	private static final String JSONFORMATARRAY = "items";
	private static final String DICTIONARY = "Dictionary(string-to-Object)";

	private JsonModeller modeller;
	
	public InferSchemaMetadataLoader(JsonModeller modeller) {
		this.modeller = modeller;
	}
	
	public MIRStoreModel read(String filePath) throws MIRException {
		File file = new File(filePath);

		// If the file or folder doesn't exist, return null
		if (!file.exists()) {
			return null;
		}

		String content = FileUtil.readContent(file, FileUtil.UTF8);
		// If the input content is null or empty, return null
		if (content == null || content.isEmpty()) {
			return null;
		}
		String fileName = file.getName();
		int extensionIndex = fileName.lastIndexOf('.');
		// Strips only the last extension, so "orders.v2.json" gives "orders.v2"; a name with no
		// dot is used whole.
		String collectionName = extensionIndex >= 0 ? fileName.substring(0, extensionIndex) : fileName;
		
		BsonArray infers = BsonArray.parse(content);
		
		JsonContainer inferRoot = new JsonContainer(collectionName, true);
		for (BsonValue infer : infers.getValues()) {
			BsonArray schema = infer.asArray();	// $root
			// Every schema from every entry merges into the one nameless array item under the
			// root, so the root models an array of documents.
			JsonContainer elementDoc = inferRoot.getOrCreateObject(JSONNAMELESSARRAYITEM);
			for (BsonValue e : schema.getValues()) {
				createElement(elementDoc, JSONNAMELESSARRAYITEM, Document.parse(e.asDocument().toJson()));
			}
		}

		// create root elements
		JsonSchema root = modeller.addRoot(inferRoot.getName(), inferRoot.isArray());
		LinkedList<JsonLevel> topLevels = new LinkedList<>();
		topLevels.add(new JsonLevel(inferRoot, root));

		// Breadth-first walk: each pop populates one level in the modeller and enqueues the child
		// levels it returns, until the queue is empty.
		JsonLevel jsonLevel;
		do {
			jsonLevel = topLevels.pop();
			topLevels.addAll(jsonLevel.populateProperties(modeller));

		} while (!topLevels.isEmpty());
		
		return modeller.getModel();
	}
	
	/**
	 * Binds the generic Level to JsonContainer and JsonProperty so that child levels made while
	 * populating are JsonLevels too.
	 */
	class JsonLevel extends Level<JsonContainer, JsonProperty, JsonLevel> {
		public JsonLevel(JsonContainer documents, JsonElementContainer modellerElement) {
			super(documents, modellerElement);
		}

		@Override
		protected JsonLevel createLevel(JsonContainer documents, JsonModeller.JsonElementObject modellerElement) {
			return new JsonLevel(documents, modellerElement);
		}
	}
	
	// couchbase infer schema needs to process "$nameless_array_item" for Array item
	private JsonContainer createElement(JsonContainer docStruct, String key, Document infer) throws MIRException {
		// Returns the container made for key, or null when the schema becomes plain typed
		// properties; an array wins over an object, and an object over a scalar.
		JsonContainer childContainer = null;

		Set<FieldType> fTypes = getTypes(infer.get(TYPE));
		Document fields = (Document) infer.get(FIELDSKEY);

		// check Array
		if (fTypes.contains(FieldType.ARRAY) || (fields != null && fields.containsKey(DICTIONARY))) { // DICTIONARY = Dictionary(string-to-Object)
			// If key was already registered as a non-array object with properties, those
			// properties are kept and copied into the array container created next.
			JsonContainer oldDoc = docStruct.getContainers().get(key);
			Map<String, JsonProperty> props = null;
			if (oldDoc != null && !oldDoc.isArray() && !oldDoc.getProperties().isEmpty()) {
				props = oldDoc.getProperties();
			}

			childContainer = docStruct.createArray(key);
			
			// For a dictionary without the ARRAY type the object type is dropped, otherwise ARRAY
			// itself is dropped, so only extra alternative types remain to register below.
			if (!fTypes.contains(FieldType.ARRAY)) {
				fTypes.remove(FieldType.REFERENCED_DOCUMENT);
			} else {
				fTypes.remove(FieldType.ARRAY);
			}

			if (props != null) {
				for (String k : props.keySet()) {
					childContainer.createProperty(k, props.get(k).getType());
				}
			}
	
		// check Object
		} else if (fTypes.contains(FieldType.REFERENCED_DOCUMENT) || fields != null) {
			childContainer = docStruct.getOrCreateObject(key);
			fTypes.remove(FieldType.REFERENCED_DOCUMENT);
		}  else {
			if (!fTypes.isEmpty()) {
				for (FieldType fieldType : fTypes) {
					docStruct.createProperty(key, fieldType);
				}
			} else {
				// A schema with no keys at all becomes an empty object; one with keys but no
				// usable "type" becomes an UNDEFINED property.
				if (infer.keySet().isEmpty()) {
					childContainer = docStruct.getOrCreateObject(key);
				} else {
					docStruct.createProperty(key, FieldType.UNDEFINED);
				}
			}
		}
		
		if (childContainer != null) {
			// fill in missing types
			for (FieldType fieldType : fTypes) {
				docStruct.registerType(key, fieldType);
			}

			// "items" is either a single schema or a list of schemas
			Object itemsObj = infer.get(JSONFORMATARRAY);
			if (itemsObj != null) {
				if (itemsObj instanceof Document) {
					createElement(childContainer, JSONNAMELESSARRAYITEM, (Document)itemsObj);
				} else if (itemsObj instanceof ArrayList <?>) {
					for (Document e : (ArrayList<Document>)itemsObj) {
						createElement(childContainer, JSONNAMELESSARRAYITEM, e);
					}
				}
			}
		}

		// A non-null fields always sent control through the array or object branch, so
		// childContainer is set here; a Dictionary key maps to the nameless array item so
		// dictionary values model as array items.
		if (fields != null) {
			for (String k : fields.keySet()) {
				createElement(childContainer, (DICTIONARY.equals(k) ? JSONNAMELESSARRAYITEM : k), (Document) fields.get(k));
			}
		}
		
		return childContainer;
	}

	/**
	 * Accepts "type" as a single string or a list of strings; null or any other shape gives an
	 * empty set, which createElement treats as untyped.
	 */
	private Set<FieldType> getTypes(Object value) {
		Set<FieldType> newSet = new HashSet<>();
		if (value != null) {
			if (value instanceof String) {
				newSet.add(DbType.parseJsonType((String) value));
			} else if (value instanceof ArrayList<?> ) {
				for (String v : (ArrayList<String>)value) {
					newSet.add(DbType.parseJsonType(v));
				}
			}
		}
		return newSet;
	}
}
