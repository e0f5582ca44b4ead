/*
 * Holds one database schema read during import: its name (kept by DbObject), catalog, system flag,
 * dependent schema names, feature count, case byte, creation and modification date strings, and an
 * optional original name. The public string constants use the same names as these properties.
 * Instances are built by the constructors or by parseFrom from a five-field comma-separated line.
 */
package MITI.bridges.jdbc4.Import.database.objects;

import MITI.messages.MIRModelBridge.BLIB;

import java.util.ArrayList;
import java.util.List;

public class Schema extends DbObject {

    public static final String CATALOG_NAME = "CatalogName";
    public static final String SYSTEM = "System";
    public static final String DEPENDENCIES = "Dependencies";
    public static final String FEATURES_COUNT = "FeaturesCount";
    public final static String CASE_SENSITIVE = "CaseSensitive";
    public static final String CREATION_DATE = "CreationDate";
    public static final String MODIFICATION_DATE = "ModificationDate";

    /**
     * The dates start as empty strings, the case byte starts at 0, and a null original name makes
     * getOriginalName fall back to the name.
     */
    private String catalogName=null;
    private boolean system=false;
	private List<String> dependencies = new ArrayList<>();
	private int featuresCount=0;
	private byte caseSensitive=0;
	private String creationDate="";
	private String modificationDate="";
    private String originalName=null;

	/**
	 * The catalog and the name both pass through getNameString before they are stored.
	 */
	public Schema(String catalog, String name) {
        super( getNameString(name));
        catalogName= getNameString(catalog);
        system=false;
    }
    
	/**
	 * Without this constructor, the feature count stays 0.
	 */
	public Schema(String catalog, String name, int featuresCount) {
        this(catalog, name);
        this.featuresCount=featuresCount;
    }

    /**
     * The original name is stored as given and does not pass through getNameString, unlike the
     * name.
     */
    public Schema(String catalogName, String name, String originalName) {
	    this(catalogName, name);
	    this.originalName=originalName;
    }

    public String getCatalogName() { 
    	return catalogName; 
    }
    
    public String getOriginalName() {
        return originalName ==null? getName(): originalName;
    }

    @Override
    public String toString(){
        return getName();
    }

    public boolean isSystem(){ 
    	return system; 
    }
    
    public void setSystem(boolean system){ 
 		this.system = system;
 	}
    
    /**
     * Fields are taken in the order id, name, catalog, comment, system flag, and any other field
     * count returns null. For example, "7,HR,DB1,Staff,S" gives HR in catalog DB1 with system
     * true, and "s" also counts as system. A comment that holds a comma gives six fields, and
     * split drops trailing empty fields, so "7,HR,DB1,," yields null.
     */
    public static Schema parseFrom(String values) {
    	final String[] splittedValues = values.split(",");
    	Schema mockSchema = null;
    	
    	if (splittedValues.length == 5) {    	
			final String id = splittedValues[0];
			final String name = splittedValues[1];
			final String catalogName = splittedValues[2];
			final String comment = splittedValues[3];
			final boolean isSystem = splittedValues[4].equalsIgnoreCase("S");
			
    		// The constructor takes the catalog first and the name second.
    		mockSchema = new Schema(catalogName, name);
    		mockSchema.setNativeId(id);
    		mockSchema.setComment(comment);
    		mockSchema.setSystem(isSystem);
    	}
    	
    	return mockSchema;
	}

	public void addDependentSchema(String schema) { this.dependencies.add(schema); }

	/**
	 * Logs one debug line per dependency in the form "name - dependency".
	 */
	public void printSchemaDependencies() {
		dependencies.forEach(dependency -> BLIB.DBG_DEBUG.log(String.format("%s - %s",this.getName(),dependency)));
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this schema.
	 */
	public List<String> getDependentShemas(){
		return this.dependencies;
	}
	
	public int getFeaturesCount() {
		return this.featuresCount;
	}
	
	/**
	 * SchemaBasedModelProcessor copies this byte onto the model's system case.
	 */
	public void setCaseSensitiveModel(byte caseSensitive) { 
		this.caseSensitive = caseSensitive;
	}
	
	public byte getCaseSensitiveModel() { 
		return this.caseSensitive;
	}
	
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	
	public String getCreationDate() {
		return this.creationDate;
	}
	
	public void setModificationDate(String modificationDate) {
		this.modificationDate = modificationDate;
	}

	public String getModificationDate() {
		return this.modificationDate;
	}
}
