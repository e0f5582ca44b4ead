/*
 * Saves models with MIRMixManager to a temporary directory, reloads them with MIRMIXImport.load
 * and compares their printed trees. This is done for a single model, and for a directory structure
 * whose contents' models are stored separately and loaded back through loadModel.
 */
package MITI.sdk.mix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDatabaseSchema;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MIRMixManagerTest {
	@TempDir
	File dir;

	/**
	 * Builds a model with one schema and table T, holding the given columns in the given order,
	 * repeats included.
	 */
	static MIRStoreModel model(String name, String... columns) {
		MIRStoreModel model = new MIRStoreModel();
		model.setName(name);
		MIRClass table = new MIRClass();
		table.setName("T");
		MIRDatabaseSchema schema = new MIRDatabaseSchema();
		model.addDataPackage(schema);
		schema.addNamespaceElement(table);
		for (String column : columns) {
			MIRAttribute attribute = new MIRAttribute();
			attribute.setName(column);
			table.addFeature(attribute);
		}
		return model;
	}

	@Test
	void singleModelRoundTrip() throws Exception {
		// The column name B is repeated.
		MIRStoreModel model = model("m", "B", "A", "B");
		MIRStoreContent content = new MIRStoreContent();
		content.addModel(model);
		new MIRMixManager(dir).saveModel(content, MIRMixManager.getModelFile(dir));
		MIRModel loaded = MIRMIXImport.load(MIRMixManager.getModelFile(dir));
		assertEquals(model.printTree(), loaded.printTree());
		assertTrue(loaded.printTree().contains("    MIRClass T\n      MIRAttribute B\n      MIRAttribute A\n"));
		// The loaded model has no content, while the saved content still holds the original model.
		assertNull(loaded.getContent());
		assertSame(model, content.getModel());
	}

	@Test
	void directoryStructureRoundTrip() throws Exception {
		MIRMixManager manager = new MIRMixManager(dir);
		MIRDirectoryStructureModel dsm = new MIRDirectoryStructureModel();
		dsm.setName("server");
		MIRFolder folder = new MIRFolder();
		folder.setName("HR");
		dsm.addFolderContent(folder);
		Map<String, String> trees = new HashMap<>();
		for (String name : new String[] { "s1", "s2" }) {
			MIRStoreContent content = new MIRStoreContent();
			content.setName(name);
			content.setLastModificationTime(new MIRDate(1000));
			folder.addFolderContent(content);
			content.addModel(model(name, "C_" + name));
			// Each content's model is saved on its own before it is detached below.
			manager.saveModel(content);
			trees.put(name, content.getModel().printTree());
		}
		String withModels = dsm.printTree();
		assertTrue(withModels.contains("    MIRStoreContent s2\n      MIRStoreModel s2\n"));
		// Removing the models leaves only the folder structure in the multi-model file. The models
		// come back later through loadModel.
		for (MIRFolderContent content : folder.getFolderContents())
			((MIRContent) content).removeModel();
		manager.saveDirectoryStructure(dsm);
		// Saving the same structure twice in a row still gives a file that reloads to the same
		// tree.
		manager.saveDirectoryStructure(dsm);

		MIRDirectoryStructureModel loaded = (MIRDirectoryStructureModel) MIRMIXImport.load(MIRMixManager.getMultiModelFile(dir));
		assertEquals(dsm.printTree(), loaded.printTree());
		MIRContent s2 = (MIRContent) ((MIRFolder) loaded.getFolderContent("HR")).getFolderContent("s2");
		// The modification time set above survives the round trip.
		assertEquals(new MIRDate(1000).toString(), s2.getLastModificationTime().toString());
		// A fresh manager on the same directory finds the model saved for s2 and attaches it to
		// the loaded content.
		MIRModel model = new MIRMixManager(dir).loadModel(s2);
		assertSame(s2, model.getContent());
		assertEquals(trees.get("s2"), model.printTree());
	}
}
