/*
 * Abstract folder content that holds its model through the ~Model role and names the file that
 * model is kept in. It also records author, modifier, times and model key. MIRAllClasses.save
 * skips "~" roles, so saving a content does not write its model into that content's file.
 */
package MITI.sdk;

import java.io.File;

public abstract class MIRContent extends MIRFolderContent {
	/**
	 * Key in values under which the model file name is kept once set.
	 */
	static final String MODEL_FILE = "ModelFile";

	public boolean addModel(MIRModel model) {
		// Passes ONE | INVERSE_ONE, with ~Content as the inverse role.
		return add("~Model", model, "~Content", ONE | INVERSE_ONE);
	}

	public MIRModel getModel() {
		return one("~Model");
	}

	public boolean removeModel() {
		return remove("~Model", null, "~Content");
	}

	/** The file in dir that holds this content's model, named after this content on first use. */
	public File getModelFile(File dir) {
		// The name is fixed on the first call and kept in values, so later calls and saved copies
		// reuse it even with another dir. For id 7 the name is content7.mir.
		values.putIfAbsent(MODEL_FILE, "content" + id + ".mir");
		return new File(dir, value(MODEL_FILE, ""));
	}

	public boolean addClientOfConnection(MIRConnection connection) {
		return add("ClientOfConnection", connection, "^ClientContent", 0);
	}

	public MIRConnection getClientOfConnection(String name) {
		return named("ClientOfConnection", name);
	}

	public String getAuthor() {
		return value("Author", "");
	}

	public void setAuthor(String author) {
		put("Author", author);
	}

	public String getModifier() {
		return value("Modifier", "");
	}

	public void setModifier(String modifier) {
		put("Modifier", modifier);
	}

	public MIRDate getCreationTime() {
		// An unset time reads as MIRDate.NONE, whose isNull is true.
		return value("CreationTime", MIRDate.NONE);
	}

	public void setCreationTime(MIRDate creationTime) {
		put("CreationTime", creationTime);
	}

	public MIRDate getLastModificationTime() {
		return value("LastModificationTime", MIRDate.NONE);
	}

	public void setLastModificationTime(MIRDate lastModificationTime) {
		put("LastModificationTime", lastModificationTime);
	}

	public void setModelKey(String modelKey) {
		put("ModelKey", modelKey);
	}
}
