/*
 * Builds a directory-structure model of Qlik apps and QVD files and links each app to the apps and
 * files it reads from. importApps adds every input app under an "Apps" folder and references it
 * from a per-stream folder. For apps that are not yet cached it queues a server task, and cached
 * apps are restored at once. It then runs the queued tasks on a thread pool and walks the file
 * stores for QVD files under a "QVDs" folder. postProcessRepository reloads each written document
 * model, links its store-type-1 connections to other documents by app id or by file path, and then
 * saves connection models and the directory structure. The shared documents list gathers the
 * imported documents and is the list that the later id and path lookups search; each server task
 * also receives it.
 */
package MITI.bridges.qliksense.Import;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.bridgelib.MIRConnectionSummarizer;
import MITI.bridges.bridgelib.MIRTypeLib;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.MIRThreadPoolManager;
import MITI.bridges.concurrent.Task;
import MITI.bridges.profiles.ProfileIds;
import MITI.bridges.qliksense.Import.QlikSenseObject.BaseDocument;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.CloudDocument;
import MITI.bridges.qliksense.Import.QlikSenseObject.Cloud.Space;
import MITI.bridges.qliksense.Import.QlikSenseObject.Document;
import MITI.messages.MIRQlikSense.MBI_QS;
import MITI.sdk.MIRBaseType;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRConnectionUsageType;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRPropertyValue;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRType;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

public abstract class MIRQlikMultiModelCommon {
	
	/**
	 * Set once importDirectory has handed at least one QVD file to importFile.
	 */
	boolean foundQlikViewFile = false;

	protected MIRLogger log = null;
	/**
	 * Imported documents (QVD files and cache-restored apps here, plus whatever the server tasks
	 * add); searched by id in processOlapConnection and by path in lookupDocument. Distinct from
	 * docs, which holds the input apps.
	 */
	protected List<BaseDocument> documents = new ArrayList<BaseDocument>();
	
	/**
	 * Prefix stripped from file paths in importFile to form native ids; while it stays empty, no
	 * stripping happens.
	 */
	protected String bo_directoryPath = "";
	private String bo_customization;
	protected String fileExt = "qvw";
	
	/**
	 * Input apps walked by importApps; only the second constructor replaces this empty list.
	 */
	protected List<BaseDocument> docs = new ArrayList<BaseDocument>();
	/**
	 * This and the following connection settings are passed unchanged to each QlikSenseServerTask;
	 * no code in this class assigns them.
	 */
	protected String bo_qlikSenseEngineAPIUrl;
	protected String bo_certificate;
	protected String bo_certificatePassword;
	protected String bo_user_directory;
	protected String bo_user;
	
	protected String bo_qlikSenseLogFolder;
	protected boolean requireLog = true;
	
	protected String backup;
	protected String restore;
	/**
	 * When true, importFile returns null for ".qvd" files and postProcessRepository skips all
	 * connection linking.
	 */
	protected boolean qvdAsFile = false;
	
	/**
	 * The options argument is not stored, and docs stays empty, so importApps queues no apps for
	 * an instance built this way.
	 */
	public MIRQlikMultiModelCommon (MIRLogger log, String directoryPath, String bo_customization, String fileExt, String options)
	{
		this.log = log;
		this.bo_directoryPath = directoryPath;
		this.bo_customization = bo_customization;
		this.fileExt = fileExt;
	}

	/**
	 * bo_directoryPath stays empty here, so importFile keeps the whole lowercased path as the
	 * native id.
	 */
	public MIRQlikMultiModelCommon(MIRLogger log, List<BaseDocument> docs, 
			String bo_customization, 
			String fileExt, String options, String backup, String restore, boolean requireLog, boolean qvdAsFile) 
	{
		this.log = log;
		this.docs = docs;
		this.bo_customization = bo_customization;
		this.fileExt = fileExt;
		this.requireLog = requireLog;
		this.backup = backup;
		this.restore = restore;
		this.qvdAsFile = qvdAsFile;
	}

	/**
	 * Falls back to "Personal" when the document's space id has no entry in the map.
	 */
	public static String lookupSpaceName(Map<String, Space> spaces, CloudDocument document)
	{
		String spaceName = "Personal";
		Space space = spaces.get(document.spaceId);
		if (space != null)
			spaceName = space.name;
		
		return spaceName;
	}

	/**
	 * Order matters: apps are imported and their tasks run before QVD files are scanned, and
	 * postProcessRepository comes last because it reads documents filled by both steps.
	 * bo_customization must not be null, because processCustomizationOption calls isEmpty on it.
	 */
	public void importApps(List<File> fileStores, MIRMixManager mixManager, MIMBCache cache, 
			// source parent structure
			MIRDirectoryStructureModel model, File qvd_opendirectory,  List<String> qvd_parameters,
			List<String> options, final int timeOut, int retry, int threadCount) throws MIRException {
		
		processCustomizationOption();
		
		model.setImportDate(MIRDate.getCurrentDate());
		model.setType((byte) 1);
			
		// top level folder
		MIRFolder appFolder = new MIRFolder();
		appFolder.setName("Apps");
		model.addFolderContentUniqueName(appFolder);
	    
	    MIRFolder streamFolder = new MIRFolder();
	    streamFolder.setName("Streams");
	    streamFolder.setNativeType("Streams");
	    model.addFolderContentUniqueName(streamFolder);
	    
	    List<Task> taskList = new ArrayList<Task>();

		for (BaseDocument bd: docs) 
		{
    		importApp(bd, model, appFolder, cache, mixManager, bd.getDescription(), streamFolder, options, timeOut, retry, taskList);
	    }
		
		// The tasks queued by importApp for uncached apps are handed to a pool sized by
		// threadCount.
		MIRThreadPoolManager tpm = new MIRThreadPoolManager("mimb", threadCount, log);
		tpm.invokeTasks(taskList);
		
		// now process the Qvd files
		
		MIRFolder folder = new MIRFolder();
		folder.setName("QVDs");
		model.addFolderContentUniqueName(folder);
		
		for (File fileStore : fileStores) {
			importDirectory(fileStore, model, folder, cache, mixManager, qvd_opendirectory, qvd_parameters);
		}			
	    
		postProcessRepository(mixManager, cache, model, qvd_opendirectory, qvd_parameters, folder);
		
		// The QVDs folder is dropped when no QVD content or subdirectory folder was added under
		// it.
		if (folder.getFolderContentCount() == 0)
			folder.delete();
	}

	/**
	 * Reloads the model of each written document to resolve cross-document sources, then deletes
	 * those loaded models and saves the connection models and the directory structure.
	 */
	protected void postProcessRepository(MIRMixManager mixManager, MIMBCache cache, MIRDirectoryStructureModel model,
			File qvd_opendirectory, List<String> qvd_parameters, MIRFolder folder) throws MIRException {
		
		List<MIRStoreModel> storeModelList = new ArrayList<MIRStoreModel>();
		
		// With qvdAsFile set, nothing is loaded, storeModelList stays empty and only the saving
		// steps run.
		if (!this.qvdAsFile) {
			
			// iterate interdocument configuration
			for (int i = 0; i < documents.size(); i++) 
			{
				BaseDocument baseDoc = documents.get(i);
				
				// replace the models by the actual file models
				
				MIMBCacheResourceFile r = baseDoc.resource;
				if (r != null) {
					
					// A document is considered only if its cache resource was written and it has
					// content; an app whose task failed to write is skipped.
					if (r.isWritten() && baseDoc.content != null) {
						
						MIRStoreModel storeModel = (MIRStoreModel) mixManager.loadModel(baseDoc.content);
						
						SortedSet<MIRStoreConnection> sc = storeModel.getStoreConnections();
						for (MIRStoreConnection sourceDatabase : sc)
						{
							byte convertedType = getConnectionUsage(sourceDatabase, storeModel);
							// Only store type 1 is resolved here; restoreFromCache already linked
							// types 0 and 2.
							switch (sourceDatabase.getStoreType()) {
								case 1:
									processOlapConnection(mixManager, cache, model, qvd_opendirectory, qvd_parameters,
											folder, baseDoc, sourceDatabase, convertedType, storeModel);
									break;				
								}
						}
						
						storeModelList.add(storeModel);
					}
				}
			}
		}
		
		// Each model loaded above is deleted only after every document has been processed.
		for (MIRStoreModel storeModel : storeModelList) {
			storeModel.delete();
		}
		
		MIRBridgeLib.stripUnusedFolders(model);
		
		MIRConnectionSummarizer.saveConnectionModels(model, mixManager);
		
		// write our model into the system
		mixManager.saveDirectoryStructure(model);
	}

	/**
	 * Links baseDoc as client to the document a connection reads from. A non-empty AppId property
	 * selects a document by id. Otherwise the connection name must end in "." plus fileExt or
	 * ".qvd" and is resolved as a file path. Example: the relative name "sales.qvd" for a document
	 * at C:\apps\a.qvw resolves to C:\apps\sales.qvd.
	 */
	protected void processOlapConnection(MIRMixManager mixManager, MIMBCache cache, MIRDirectoryStructureModel model,
			File qvd_opendirectory, List<String> qvd_parameters, MIRFolder folder,
			// dependent document
			BaseDocument baseDoc,
			// olap connection
			MIRStoreConnection sourceDatabase, byte convertedType, MIRStoreModel storeModel) throws MIRException {
		
		String connectionName = sourceDatabase.getName();
		
		// this is either a qvd file or a connection with document. Only handle it if it comes from a within a connection
		BaseDocument doc = null;
		String source = getSourceAppId(sourceDatabase, storeModel);
		if (!source.isEmpty()) {
			// The loop does not stop at a match, so when several documents share an id the last
			// one wins.
			for (BaseDocument db: documents) {
				if (db.getId() != null) {
					if (db.getId().equals(source)) {
						doc = db;
					}
				} 
			}
			
			if (doc != null && doc.content != null) {
				MIRConnection connection = new MIRConnection();
				connection.setName(sourceDatabase.getName());
				connection.setUsage(convertedType);
				connection.addClientContent(baseDoc.content);
				connection.addSupplierStoreContent(doc.content);					
			}
			
		}
		else {
			
			// now this is either qvd file or nothing
			if (connectionName.toLowerCase().endsWith("." + fileExt) ||
				connectionName.toLowerCase().endsWith(".qvd") ) {
				
				
				if (baseDoc.getName() != null)
					MBI_QS.PROCESSING_MODEL_SOURCE.log(log, baseDoc.getName(), connectionName);
				else
					MBI_QS.PROCESSING_MODEL_SOURCE.log(log, baseDoc.content.getNativeId(), connectionName);
				
				File file = new File(connectionName);
				// An absolute path must exist and be readable. An already imported document is
				// reused; otherwise the file is imported now, which also adds it to the QVDs
				// folder and to documents.
				if (file.isAbsolute()) {
					if (file.exists() && file.canRead()) {
						doc = lookupDocument(file);
						// qvd or app
						if (doc == null) {
							doc = importFile(file, model, folder, cache, mixManager, qvd_opendirectory, qvd_parameters);
						}
					}
					else
						MBI_QS.MODEL_SOURCE_NOT_READABLE.log(log, connectionName);
				}
				else {
					// looks in the directory of the dependent document
					if (baseDoc.file != null) {
						File parent = baseDoc.file.getParentFile();
						File sourceFile = new File(parent, connectionName);
						if (sourceFile.exists()) {
							doc = lookupDocument(sourceFile);
						}
					}
					
				}
				
				// An unresolved source is logged as missing rather than failing the import.
				if (doc != null && doc.content != null) {
					MIRConnection connection = new MIRConnection();
					connection.setName(sourceDatabase.getName());
					connection.setUsage(convertedType);
					connection.addClientContent(baseDoc.content);
					connection.addSupplierStoreContent(doc.content);					

				}
				else {
					MBI_QS.MODEL_SOURCE_MISSING.log(log, sourceDatabase.getName());
				}
			}
		}
	}
	
	/**
	 * Returns the imported document whose stored path equals the file's absolute path, ignoring
	 * case, or null when the file does not exist or nothing matches. Stored paths are compared as
	 * they stand, so a document stored with a relative path does not match.
	 */
	private BaseDocument lookupDocument(File filePath) throws MIRException {
		
		String s = filePath.getAbsolutePath().toLowerCase();
		
		if (filePath.exists()) {
			for (BaseDocument db: documents) {
				if (db.file != null) {
					String r = db.file.getPath();
					if (r.equalsIgnoreCase(s)) {
						return db;
					}
				}
			}
		}				
		
		return null;
	}

	/**
	 * Recursively mirrors directories as folders, sorting the entries so the order is repeatable.
	 * Only files whose extension ends in "qvd", in any case, are imported. A file named just "qvd"
	 * has no dot, so substring(0) yields the whole name, and the lastIndexOf check is what
	 * excludes it.
	 */
	private void importDirectory(File fileStore, MIRDirectoryStructureModel model, MIRFolder folder, MIMBCache cache, MIRMixManager mixManager, File qvd_opendirectory, List<String> qvd_parameters) throws MIRException {

		if (fileStore != null && fileStore.exists() && fileStore.isDirectory()) {
			File[] files = fileStore.listFiles();
			Arrays.sort(files);
			
			for (File subFile : files) {
				if (subFile.isDirectory()) {
					
					MIRFolder subFolder = new MIRFolder();
					subFolder.setName(subFile.getName());
					if (folder != null)
						folder.addFolderContentUniqueName(subFolder);
					else
						model.addFolderContentUniqueName(subFolder);
					
					importDirectory(subFile, model, subFolder, cache, mixManager, qvd_opendirectory, qvd_parameters);
				}
				// only import qvd files
				else {
					String fileName = subFile.getName();
					String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
					
					if (fileName.lastIndexOf(".") != -1 && extension.endsWith("qvd")) {
						importFile(subFile, model, folder, cache, mixManager, qvd_opendirectory, qvd_parameters);
						
						if (!foundQlikViewFile)
							foundQlikViewFile = true;
					}
				}
			}
		}
	}

	private Document importFile (File subfile, 			
			// source parent structure
			MIRDirectoryStructureModel model, 
			MIRFolder folder, 
			// cache for subbridges
			MIMBCache cache, 
			// utility
			MIRMixManager mixManager,
			File qvd_opendirectory,
			List<String> qvd_parameters) throws MIRException
	{
		// Example: with bo_directoryPath "C:\Data" and file C:\Data\Sales\a.qvd, the prefix
		// "c:\data" is 7 characters and has no trailing separator, so off becomes 8 and the native
		// id is "sales\a.qvd".
		String nativeId = subfile.getPath().toLowerCase();
		String currentFileStorePath = this.bo_directoryPath.toLowerCase();
		
		if (!currentFileStorePath.isEmpty() && nativeId.startsWith(currentFileStorePath)) {
			int off = currentFileStorePath.length();
				
			// also skip the path separator when the file store path does not end with one
			if (!currentFileStorePath.endsWith("\\") && !currentFileStorePath.endsWith("/"))
				off++;
			
			nativeId = nativeId.substring(off);
		}
			
		String name = subfile.getName();
		
		// determine extension
		String extension = name.substring(name.lastIndexOf(".") + 1);
		
		// The QVD is skipped before any content is created, so no folder entry appears for it.
		if (this.qvdAsFile && extension.equalsIgnoreCase("qvd")) {
			return null;
		}
		
		MBI_QS.IMPORTING_FILE.log(log, subfile.getPath());
		
		MIRStoreContent content = new MIRStoreContent();
		content.setName(subfile.getName());
		content.setNativeId(nativeId);
		
		if (extension.equalsIgnoreCase("qvd"))
			content.setNativeType("QVD");
		
		// When the file yields a null date, the current time is used instead, and that date is
		// also passed to the cache lookup below.
		MIRDate d = new MIRDate(subfile.lastModified());
		if (d.isNull()) {
			MBI_QS.MODIFICATION_TIME_MISSING.log(log, subfile.getPath());
			d = MIRDate.getCurrentDate();
		}

		content.setLastModificationTime(d);

		if (folder != null)
			folder.addFolderContentUniqueName(content);
		else
			model.addFolderContentUniqueName(content);

		// The cache entry is looked up by native id and modification date.
		MIMBCacheResourceFile resource = cache.getXmiFile(nativeId, d);

		// On first import, the QVD is read into a fresh model, saved to the resource file and
		// detached, and the resource is then marked written. On failure the error is logged and
		// null is returned, but the content already added to the folder stays there.
		if (!resource.isWritten()) {
			try {
				MIRStoreModel qvdModel = new MIRStoreModel();
				MIRQlikSenseAppImport.createMetadataOriginGeneric(qvdModel).setProfileId(ProfileIds.QLIKSENSE__QVD);
				QVDImport bridge = new QVDImport(this.log, qvdModel);
				bridge.importQVD(subfile, qvd_opendirectory, qvd_parameters);
				content.addModel(qvdModel);

				mixManager.saveModel(content, resource.getFile());
				content.removeModel();
				
				resource.setWritten();
			}
			catch (Exception e)
			{
				MBI_QS.FILE_IMPORT_ERROR.log(e, log, subfile.getPath());
				return null;
			}
		}
		
		// Whether the model was just written or was already cached, it is attached to the content
		// from the resource file.
		mixManager.copyModel(content, resource.getFile());
		
		Document db = new Document();
		db.content = content;
		db.resource = resource;
		db.file = subfile;
		documents.add(db);
		
		return db;
	}

	/**
	 * Creates the app's content entry, references it from its stream folder, and then either
	 * queues a server task or restores the model from the cache.
	 */
	private void importApp (BaseDocument document, 			
			// source parent structure
			MIRDirectoryStructureModel model, 
			MIRFolder folder, 
			// cache for subbridges
			MIMBCache cache, 
			// utility
			MIRMixManager mixManager,
			String description, MIRFolder streamFolder, List<String> options, final int timeOut, int retry, List<Task> tasks) throws MIRException {
		
		String nativeId = document.getId();
		
		MIRStoreContent content = new MIRStoreContent();
		
		String name = document.getName();
		content.setName(name);
		content.setNativeId(nativeId);
		content.setDescription(description);
		content.setNativeType("QVF");

		MIRDate d = new MIRDate(document.getModifiedDate());
		if (d.isNull()) {
			MBI_QS.MODIFICATION_TIME_MISSING.log(log, document.getName());
			d = MIRDate.getCurrentDate();
		}
		content.setLastModificationTime(d);
		// The model key is the modification date as text, the same date used for the cache lookup.
		content.setModelKey(d.toString());
		
		if (folder != null)
			folder.addFolderContentUniqueName(content);
		else
			model.addFolderContentUniqueName(content);

		String streamLabel = "";
		
		if (document instanceof Document) {
			Document doc = (Document) document;
			// doc.streamName must not be null; an empty name means the app belongs to no stream.
			if (!doc.streamName.isEmpty()) {
				MIRPropertyType streamNameType = MIRUdpLib.fetchPropertyType(model, (short) 295, "StreamName", (byte) 0, "BI", "", "SQL_VARCHAR", true);
				MIRUdpLib.setPropertyValue(streamNameType, doc.streamName, content);
				streamLabel = doc.streamName;
				
				// One folder is kept per stream name and reused by later apps. The app is only
				// referenced there, so its content stays under the Apps folder.
				MIRFolder rootFolder = (MIRFolder) streamFolder.getFolderContent(doc.streamName);

				if (rootFolder == null) {
					rootFolder = new MIRFolder();
					rootFolder.setName(doc.streamName);
					rootFolder.setNativeId(doc.streamId);
					rootFolder.setNativeType("Stream");
					streamFolder.addFolderContentUniqueName(rootFolder);
				}
				
				if (!rootFolder.containsReferencedFolderContent(content)) {
					rootFolder.addReferencedFolderContent(content);
				}	
			}
		}
		
		MIMBCacheResourceFile resource = cache.getXmiFile(nativeId, d);
		
		// For an uncached app, the content, the model, the resource and the shared documents list
		// go to the task, which runs later in importApps; the document is not added to documents
		// here.
		if (!resource.isWritten()) {
			QlikSenseServerTask task = new QlikSenseServerTask(document, options, streamLabel, this.bo_customization, this.bo_qlikSenseEngineAPIUrl,
					this.bo_certificate, this.bo_certificatePassword, this.bo_user_directory, this.bo_user, this.bo_qlikSenseLogFolder,
					this.backup, this.restore, this.requireLog, timeOut, content, model, retry, mixManager, resource, documents);
			tasks.add(task);
		}
		else {
			restoreFromCache(model, mixManager, content, resource);
			document.content = content;
			document.resource = resource;
			documents.add(document);
		}
	}
	
	/**
	 * Attaches the cached model to the content. For store types 0 and 2 it builds a connection
	 * model and links it as the supplier to this app. It then summarizes the connections and
	 * detaches the model, leaving type 1 to postProcessRepository.
	 */
	protected void restoreFromCache (MIRDirectoryStructureModel model, MIRMixManager mixManager, MIRStoreContent content, MIMBCacheResourceFile resource) throws MIRException {
		
		mixManager.copyModel(content, resource.getFile());
		
		// after reading the model, we must create the connection model and set the model and parse it over.
		MIRStoreModel fileModel = (MIRStoreModel) mixManager.loadModel(content);
		SortedSet<MIRStoreConnection> sc = fileModel.getStoreConnections();
		for (MIRStoreConnection sourceDatabase : sc) 
		{
			byte convertedType = getConnectionUsage(sourceDatabase, fileModel);
			
			switch (sourceDatabase.getStoreType()) {
				case 0:
				case 2:
					MIRStoreContent connectionModel = MIRQlikSenseAppImport.createConnectionModel(sourceDatabase, model, fileModel);
	
					MIRConnection connection = new MIRConnection();
					connection.setName(sourceDatabase.getName());
					connection.setUsage(convertedType);
					connection.addClientContent(fileModel.getContent());
					connection.addSupplierStoreContent(connectionModel);					
					break;				
				}
			}

		MIRConnectionSummarizer.summarizeConnections(fileModel, false);
		
		content.removeModel();
	}
	
	/**
	 * Left to subclasses; returns a map from option names to values.
	 */
	protected abstract HashMap<String, String> getImportOptions(File bo_directoryPath, String bo_qserRequestGateway, String username, String password, String namespace);
	
	/**
	 * Reads the connection's "Usage" property. The value is parsed first in one format and, if
	 * that yields -1, in the other. The result is 0 when the property type or value is absent.
	 */
	public static byte getConnectionUsage(MIRStoreConnection sourceDatabase, MIRStoreModel fileModel) {
		
		byte convertedType = 0;
		
		MIRPropertyType typeUsage = MIRUdpLib.fetchPropertyType(fileModel, (short) 216, "Usage", (byte) 0, "BI", "", "SQL_VARCHAR", false);
		if (typeUsage != null) {
			MIRPropertyValue propertyUsage = MIRUdpLib.getPropertyValue(typeUsage, sourceDatabase);
			if (propertyUsage != null) {
				convertedType = MIRConnectionUsageType.parseCppString(propertyUsage.getValue());
				if (convertedType == -1)
					convertedType = MIRConnectionUsageType.parseString(propertyUsage.getValue());
			}
		}
		
		return convertedType;
	}
	
	/**
	 * Returns "" when no AppId property is present; processOlapConnection relies on that empty
	 * string to choose the file-path branch.
	 */
	private String getSourceAppId (MIRStoreConnection sourceDatabase, MIRStoreModel fileModel) {
		
		String result = "";
		
		MIRPropertyType typeAppId = MIRUdpLib.fetchPropertyType(fileModel, (short) 216, "AppId", (byte) 0, "BI", "", "SQL_VARCHAR", false);
		if (typeAppId != null) {
			MIRPropertyValue propertyAppId = MIRUdpLib.getPropertyValue(typeAppId, sourceDatabase);
			if (propertyAppId != null) {
				result = propertyAppId.getValue();
			}
		}
		
		return result;
	}
	
	/**
	 * Reuses the model's type with this name, or else creates a base type and adds it to the
	 * model. The cast assumes that any existing type with this name is a base type.
	 */
	public static MIRBaseType getBaseType(String nativeTypeString, MIRStoreModel fileModel)
	{
		MIRType nativeType = MIRTypeLib.getType(fileModel, nativeTypeString, (short) 4);
		if (nativeType == null)
		{
			nativeType = MIRTypeLib.createBaseType(nativeTypeString);
			fileModel.addType(nativeType);
		}
		
		return (MIRBaseType) nativeType;
	}

	/**
	 * Splits bo_customization on commas and then on "="; an entry without exactly one "=" is
	 * ignored. For example, "Timeout=30,Foo" gives one key/value pair and the entry "Foo" is
	 * skipped.
	 */
	protected void processCustomizationOption() {
		
		if (!this.bo_customization.isEmpty())
		{			
			String[] options = bo_customization.split(",");
			
			for (String option : options)
			{
				String[] key_value = option.split("=");
				if (key_value.length == 2)
				{
					if (key_value[0].trim().equalsIgnoreCase("Timeout"))
					{
					}
				}
			}
		}
	}
}
