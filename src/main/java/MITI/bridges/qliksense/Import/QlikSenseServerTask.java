/*
 * Runs one app import as a task, so several tasks may run at once against the same directory model
 * and documents list. Each attempt builds its own app importer and store model, so a failed
 * attempt leaves nothing for the next one to inherit. After a successful import, the shared parts
 * are written under locks: connections go into the directory model, and the store content is saved
 * and copied to the cache file. The document then records its content and cache file before it
 * joins the list.
 */
package MITI.bridges.qliksense.Import;

import java.util.List;

import MITI.bridges.cache.MIMBCacheResourceFile;
import MITI.bridges.concurrent.Task;
import MITI.bridges.profiles.ProfileIds;
import MITI.bridges.qliksense.Import.QlikSenseObject.BaseDocument;
import MITI.messages.MIRQlikSense.MBI_QS;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

/**
 * Imports an app of a repository import through the engine, tried again up to retry times: its model goes to the
 * cache file and the content's file, its connection models to the directory, and the document joins the documents.
 * A failure is logged and leaves the document out.
 */
public class QlikSenseServerTask extends Task {
	private final BaseDocument doc;
	private final List<String> options;
	private final String customization, engineApiUrl, certificate, certificatePassword, userDirectory, user, backup, restore;
	private final boolean requireLog;
	private final int timeOut, retry;
	private final MIRStoreContent content;
	private final MIRDirectoryStructureModel model;
	private final MIRMixManager mixManager;
	private final MIMBCacheResourceFile resource;
	private final List<BaseDocument> documents;

	public QlikSenseServerTask(BaseDocument doc, List<String> options, String streamLabel, String customization,
			String engineApiUrl, String certificate, String certificatePassword, String userDirectory, String user,
			String logFolder, String backup, String restore, boolean requireLog, int timeOut, MIRStoreContent content,
			MIRDirectoryStructureModel model, int retry, MIRMixManager mixManager, MIMBCacheResourceFile resource,
			List<BaseDocument> documents) {
		this.doc = doc;
		this.options = options;
		this.customization = customization;
		this.engineApiUrl = engineApiUrl;
		this.certificate = certificate;
		this.certificatePassword = certificatePassword;
		this.userDirectory = userDirectory;
		this.user = user;
		this.backup = backup;
		this.restore = restore;
		this.requireLog = requireLog;
		this.timeOut = timeOut;
		this.content = content;
		this.model = model;
		this.retry = retry;
		this.mixManager = mixManager;
		this.resource = resource;
		this.documents = documents;
	}

	@Override
	protected boolean execute() {
		// Attempts run back to back with no pause, and retry counts the extra tries. For example,
		// retry 2 gives at most three attempts: 0, 1 and 2.
		for (int attempt = 0;; attempt++)
			try {
				MIRQlikSenseAppImport app = new MIRQlikSenseAppImport();
				app.theModel = new MIRStoreModel();
				// The new model needs its metadata origin and profile before the import fills it.
				MIRQlikSenseAppImport.createMetadataOriginGeneric(app.theModel).setProfileId(ProfileIds.QLIKSENSE__APP);
				app.bo_customization = customization;
				// Reads bo_customization, so it must come after that field is set.
				app.processCustomizationOption();
				app.bo_qlikSenseEngineAPIUrl = engineApiUrl;
				app.bo_certificate = certificate;
				app.bo_certificatePassword = certificatePassword;
				app.bo_user_directory = userDirectory;
				app.bo_user = user;
				app.backup = backup;
				app.restore = restore;
				app.requireLog = requireLog;
				app.importQVF(doc.file, doc.getId(), doc.getName(), doc.getModifiedDate(), options, "", customization, timeOut, 0);
				// Locked on the shared directory model, because summarizeConnection writes into it
				// and parallel tasks would interleave otherwise. Saving and copying come before
				// removeModel, which drops the model from the content once it is on disk.
				synchronized (model) {
					app.summarizeConnection(model, content);
					mixManager.saveModel(content, resource.getFile());
					mixManager.copyModel(content, resource.getFile());
					content.removeModel();
				}
				// The resource is marked written only after the save and copy succeed.
				resource.setWritten();
				doc.content = content;
				doc.resource = resource;
				// The list is shared by all tasks, so additions are serialized on it.
				synchronized (documents) {
					documents.add(doc);
				}
				return true;
			} catch (Exception e) {
				// Only the last failure is logged; earlier exceptions are swallowed and the loop
				// tries again.
				if (attempt >= retry) {
					MBI_QS.FILE_IMPORT_ERROR.log(e, MIRLogger.getLogger(), doc.getName());
					return false;
				}
			}
	}
}
