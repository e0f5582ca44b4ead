/*
 * Imports the folders and files of S3 buckets into a directory structure model by reading them
 * through the Hadoop s3a file system, and also offers a shallow browse of bucket prefixes.
 * createOptions turns bridge parameters into import options and Hadoop configuration keys,
 * resolving secrets and identity tokens first. While it reads the root directory parameter, it
 * builds one native S3 client and records each bucket's tags in bucketTags. run walks the root
 * path and any additional paths with a FilesIterator that feeds a DirectoryStructureBuilder, whose
 * bucket-level folders receive the recorded tags. browse lists buckets and prefixes on a thread
 * pool, then turns the collected paths into folders.
 */
package MITI.bridges.s3.Import;

import MITI.CloudIdentity.CloudProvider;
import MITI.CloudIdentity.CloudProviderType;
import MITI.CloudIdentity.MIRCloudIdentity;
import MITI.MIRException;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.bridges.cache.MIMBCache;
import MITI.bridges.cloudidentity.CloudIdentityToken;
import MITI.bridges.filesystem.DirectoryStructureBuilder;
import MITI.bridges.filesystem.mimb.cache.CacheManager;
import MITI.bridges.filesystem.processor.FileSystemProcessor;
import MITI.bridges.filesystem.walker.FilesIterator;
import MITI.bridges.javabridge.BridgeOptions;
import MITI.bridges.mimb.MIRSetup;
import MITI.bridges.profiles.ProfileIds;
import MITI.messages.MIRAmazonS3.MBI_AMAZONS3;
import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolder;
import MITI.sdk.MIRMetadataOrigin;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.thread.SimpleTask;
import MITI.util.thread.SimpleThreadPool;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.auth.InstanceProfileCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.BucketTaggingConfiguration;
import com.amazonaws.services.s3.model.GetBucketTaggingConfigurationRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.TagSet;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

public class ImportBridge extends MITI.bridges.filesystem.ImportBridge {

    /**
     * Single options instance shared by the anonymous builder, the files iterator and
     * configureNativeClient, so values set in createOptions are what all of them see.
     */
    private ImportOptions importOptions = new ImportOptions();

    /**
     * Built lazily and at most once by configureNativeClient; listTags, listBuckets and
     * listDirectories all call through it.
     */
    private AmazonS3 s3NativeClient;

    @Override
    public MIRDirectoryStructureModel run(BridgeOptions mimbOptions, MIRMixManager mixManager) throws MIRException {
        // Folders created at element level 0 are treated as buckets by createFolder below.
        final int MAX_PARTITION_DEPTH = 8;
        final int FAKE_ROOT_ELEMENT_LEVEL = 0;

        BLIB.DBG_DEBUG.log("Started S3 multi-model bridge");
        MBI_FILEMCOM.MSG_STARTING_IMPORT.log();
        init(mimbOptions);

        manager = mixManager;
        cache = new MIMBCache("AmazonS3Bridge", fileSystemUniqueId, MAX_PARTITION_DEPTH, FAKE_ROOT_ELEMENT_LEVEL);
        // Only folder creation is overridden: a level-0 folder gets its bucket's tags and the
        // BUCKET native type, and every other level gets a plain named folder.
        directoryBuilder  = new DirectoryStructureBuilder(getCacheManager(), generateMetadataOrigin(), importOptions.getRootElementName(), importOptions) {
            @Override
            protected MIRFolder createFolder(String name, int elementLevel) {
                MIRFolder folder = new MIRFolder();
                folder.setName(name);
                // Only a bucket folder takes the tags of the bucket of its name.
                if (elementLevel == FAKE_ROOT_ELEMENT_LEVEL) {
                    setBucketTags(folder);
                    folder.setNativeType("BUCKET");
                }
                return folder;
            }
        };
        // Metadata is loaded into the builder before the fake root folder is built and the
        // directory is returned.
        loadMetadata();
        directoryBuilder.buildFakeRootFolder();
        // The directory is passed for statistics only in incremental debug mode; otherwise null is
        // passed.
        CacheManager.printStatistic(importOptions.isIncrementalDebugMode() ? directoryBuilder.getDirectory() : null);
        return directoryBuilder.getDirectory();        
    }

    /**
     * Looks tags up by folder name, which for a bucket folder is the bucket name used as the key
     * by listTags; a bucket whose tag lookup returned nothing or failed has no entry and gets no
     * properties.
     */
    private void setBucketTags(MIRFolder folder) {
        TagSet tagSet = bucketTags.get(folder.getName());
        if (tagSet == null) {
            return;
        }

        for (Map.Entry<String, String> entry: tagSet.getAllTags().entrySet()) {            
            setBucketTag(entry, folder);
        }
    }

    private void setBucketTag(Map.Entry<String, String> entry, MIRFolder folder) {
        if (entry == null) {
            return;
        }
        
        // Each tag becomes a user-defined SQL_VARCHAR property looked up by the tag key on the
        // folder's element type in the current directory model, and the tag value is set on this
        // folder.
        MIRUdpLib.setPropertyValue(MIRUdpLib.fetchPropertyType(
                directoryBuilder.getDirectory(),
                folder.getElementType(),
                entry.getKey(),
                (byte) 0,
                "USER",
                "",
                "SQL_VARCHAR",
                true,
                ""
        ), entry.getValue(), folder);
    }
    
    @Override
    protected void loadMetadata() throws MIRException {
        // The iterator takes the processor, the builder and the Hadoop configuration filled by
        // createOptions, so all three must exist before iteration starts.
        fileSystemProcessor = new FileSystemProcessor("s3", importOptions.getMisc(), logger, this);        
        filesIterator = new FilesIterator(fileSystemProcessor, directoryBuilder, importOptions, config);
        BLIB.DBG_DEBUG.log("fs.s3a.endpoint='" + config.get("fs.s3a.endpoint") + "'");
        BLIB.DBG_DEBUG.log("fs.defaultFS='" + config.get("fs.defaultFS") + "'");
        // The main root is walked first, then partitions are merged and the additional roots set
        // by processRootDirParameter or listAllBuckets are walked.
        filesIterator.iterate(importOptions.getRootFolderPath());
        mergePartitions();
        iterateAdditionalPaths();
        filesIterator.printStatistic();
    }

    private String preparePath(String path) {
        if ((importOptions.getCustomUrl() != null) && (!importOptions.getCustomUrl().isEmpty())) {
            return path;
        }

        // Any other s3 scheme, such as s3n, is replaced by keeping the text after the first colon
        // and putting "s3a:" in front of it.
        if (!path.startsWith("s3a") && path.startsWith("s3") && path.contains("://")) {
            path = "s3a:" + path.split(":")[1];
        }
        
        if (!path.contains("://")) {
            path = "s3a://" + path;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }
   
    @Override
    protected void createOptions(BridgeOptions mimbOptions) throws MIRException {
        final String tokenARN = getCloudSecret(mimbOptions.getValue(MBI_AMAZONS3.BP_SECRET_AMAZON_ACCESS_TOKEN, false));
        String accessKey = mimbOptions.getValue(MBI_AMAZONS3.BP_ACCESS_KEY, false);
        String secretKey = getCloudSecret(mimbOptions.getValue(MBI_AMAZONS3.BP_SECRET_KEY, false));
        String miscParamsStr = mimbOptions.getValue(MBI_FILEMCOM.BP_MISCELLANEOUS, false);
        String rootDirStr = mimbOptions.getValue(MBI_AMAZONS3.BP_ROOT_DIR, false);
        String partitionsFilterStr = mimbOptions.getValue(MBI_FILEMCOM.BP_PARTITION_FILTER, false);
        String includeFilterStr = mimbOptions.getValue(MBI_FILEMCOM.BP_INCLUDE_FILTER, false);
        String excludeFilterStr = mimbOptions.getValue(MBI_FILEMCOM.BP_EXCLUDE_FILTER, false);
        CloudIdentityToken token = null;
        String sessionToken = "";
        // A token ARN takes precedence: its access key and secret key replace the ones passed as
        // parameters, and its session token is added.
        if ((tokenARN != null) && (!tokenARN.isEmpty())) {
            token = new CloudIdentityToken(tokenARN);
            if (token != null) {
                accessKey = token.getCredentials(CloudIdentityToken.Credential.ACCESS_KEY_ID);
                secretKey = token.getCredentials(CloudIdentityToken.Credential.SECRET_ACCESS_KEY);
                sessionToken = token.getCredentials(CloudIdentityToken.Credential.SESSION_TOKEN);
            }            
        }

        importOptions.setAccessKey(accessKey);
        importOptions.setSecretKey(secretKey);
        importOptions.setMiscellaneous(miscParamsStr);
        importOptions.setCloudIdentityToken(token);

        // Root directory processing runs before the filters and Hadoop keys are set, and it may
        // configure the native client and query bucket tags.
        processRootDirParameter(rootDirStr);
        importOptions.setPartitionsFilter(partitionsFilterStr);
        importOptions.setIncludeFilter(includeFilterStr);
        importOptions.setExcludeFilter(excludeFilterStr);
        importOptions.setSampleSize(extractSampleSize(mimbOptions));
        config.set("fs.defaultFS", "s3a://" + importOptions.getBucket());
        // setConfigValue skips null or empty values, so no key is written for them; a region such
        // as "eu-west-1" becomes the endpoint "s3.eu-west-1.amazonaws.com".
        setConfigValue("fs.s3a.access.key", importOptions.getAccessKey(), "%s");
        setConfigValue("fs.s3a.secret.key", importOptions.getSecretKey(), "%s");
        setConfigValue("fs.s3a.endpoint", importOptions.getRegion(), "s3.%s.amazonaws.com");
        setConfigValue("fs.s3a.session.token", sessionToken, "%s");
        // Random-access input reads and a pool of 200 connections are set before the miscellaneous
        // Hadoop settings are applied.
        config.set("fs.s3a.experimental.input.fadvise", "random");
        config.setInt("fs.s3a.connection.maximum", 200);
        config.setInt("fs.s3.maxConnections", 200);
        setHadoopConfigFromMisc(importOptions);
        // The custom URL is applied last, so it replaces any region endpoint set above, and
        // path-style access is switched on with it.
        if ((importOptions.getCustomUrl() != null) && (!importOptions.getCustomUrl().isEmpty())) {
            config.set("fs.s3a.endpoint", importOptions.getCustomUrl());
            config.set("fs.s3a.path.style.access", "true");
        }
    }

    /**
     * Returns the input unchanged when it is empty or when CloudProviderType does not recognize
     * it. Otherwise it fetches the secret value through MIRCloudIdentity and logs only the
     * reference, never the value.
     */
    private String getCloudSecret(String secretNameOrArn) throws MIRException {
        String originInput = secretNameOrArn;
        if (secretNameOrArn.isEmpty()) {
            return secretNameOrArn;
        }

        CloudProviderType cloudType = CloudProviderType.get(secretNameOrArn); 
        if (cloudType == null) {
            return secretNameOrArn;
        }

        secretNameOrArn = MIRCloudIdentity.getSecret(MIRSetup.getDefault(), cloudType, CloudProvider.Service.SECRET, secretNameOrArn, null);
        BLIB.DBG_DEBUG.log("Successfully retrieved secret value by ARN:'" + originInput + "'");
        return secretNameOrArn;
    }    


    /**
     * Example: value "us-west-2" with pattern "s3.%s.amazonaws.com" writes
     * "s3.us-west-2.amazonaws.com".
     */
    private void setConfigValue(String key, String value, String format) {
        if ((value != null) && (!value.isEmpty())) {
            config.set(key, String.format(format, value));
        }
    }
    
    public String extractBucketNameFromS3Url(String value) {
        if ((value == null) || (value.isEmpty())) {
            return null;
        }
        String bucketName = URI.create(value).getAuthority();
        if ((bucketName == null) || (bucketName.isEmpty())) {
            return null;
        }
        return bucketName;
    }

    private void processRootDirParameter(String rootDirStr) {
        if (rootDirStr.isEmpty()) {
            listAllBuckets();
        } else {
            configureNativeClient();
            String[] split = rootDirStr.split(";");
            String rootPath = preparePath(split[0]);
            importOptions.setFolderRootPath(rootPath);
            String bucketName = extractBucketNameFromS3Url(rootPath);
            listTags(bucketName);
            // For an explicit root, the default file system is the normalized root path.
            config.set("fs.defaultFS", importOptions.getRootFolderPath());
            if (split.length <= 1) {
                return;
            }
            List<String> additional = new ArrayList();
            for (int i = 1; i < split.length; i++) {
                String additionalRoot = preparePath(split[i]);
                bucketName = extractBucketNameFromS3Url(additionalRoot);
                listTags(bucketName);
                additional.add(additionalRoot);
            }
        importOptions.setAdditionalRootFolderPaths(additional);            
        }
    }

    /**
     * The first listed bucket becomes the root path and the others become additional paths; each
     * bucket's tags are recorded along the way.
     */
    private void listAllBuckets() {
        List<Bucket> bucketsList = listBuckets();
        List<String> rootPaths = new ArrayList();
        for (Bucket bucket : bucketsList) {
            listTags(bucket.getName());
            rootPaths.add("s3a://" + bucket.getName() + "/");
            MBI_AMAZONS3.MSG_LISTED_BUCKET.log(bucket.getName());
        }

        importOptions.setFolderRootPath(rootPaths.get(0));
        importOptions.setAdditionalRootFolderPaths(rootPaths.subList(1, rootPaths.size()));
    }

    private List<Bucket> listBuckets() {
        configureNativeClient();
        return s3NativeClient.listBuckets();
    }
    
    /**
     * Credentials come from the identity token's session credentials if a token exists, else from
     * the key pair when both keys are non-empty, else from the default provider chain. The
     * -iam.instance.access miscellaneous flag replaces all of these with instance profile
     * credentials and points both s3a credential provider keys at the same class.
     */
    private void configureNativeClient() {
        if (s3NativeClient != null) {
            return;
        }

        AWSCredentialsProvider credentialsProvider; 
        if (importOptions.getCloudIdentityToken() != null) {
            CloudIdentityToken token = importOptions.getCloudIdentityToken();
            credentialsProvider = new AWSStaticCredentialsProvider(
                new BasicSessionCredentials(
                        token.getCredentials(CloudIdentityToken.Credential.ACCESS_KEY_ID),
                        token.getCredentials(CloudIdentityToken.Credential.SECRET_ACCESS_KEY),
                        token.getCredentials(CloudIdentityToken.Credential.SESSION_TOKEN)
                )
            );

        } else if ((!importOptions.getAccessKey().isEmpty()) && (!importOptions.getSecretKey().isEmpty())) {
            BasicAWSCredentials credentials = new BasicAWSCredentials(importOptions.getAccessKey(), importOptions.getSecretKey());
            credentialsProvider = new AWSStaticCredentialsProvider(credentials);
        } else {
            credentialsProvider = DefaultAWSCredentialsProviderChain.getInstance();
        }

        if (importOptions.getMiscParams().contains("-iam.instance.access")) {
            credentialsProvider = new InstanceProfileCredentialsProvider(false);
            config.set("fs.s3a.aws.credentials.provider", "com.amazonaws.auth.InstanceProfileCredentialsProvider");
            config.set("fs.s3a.assumed.role.credentials.provider", "com.amazonaws.auth.InstanceProfileCredentialsProvider");
        }

        // With no region, the client uses us-east-1, and forced global bucket access lets it reach
        // buckets in other regions.
        String region = importOptions.getRegion();
        if ((region == null) || region.isEmpty()) {
            region = "us-east-1";
        }

        // A custom URL uses path-style access with the protocol named by the custom URL protocol
        // option in upper case, for example "http" becomes Protocol.HTTP.
        if ((importOptions.getCustomUrl() != null) && (!importOptions.getCustomUrl().isEmpty())) {
            ClientConfiguration clientConfig = new ClientConfiguration();
            clientConfig.setProtocol(Protocol.valueOf(importOptions.getCustomUrlProtocol().toUpperCase()));
            s3NativeClient = AmazonS3ClientBuilder.standard()
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(importOptions.getCustomUrl(), region))
                .withPathStyleAccessEnabled(true)
                .withClientConfiguration(clientConfig)
                .withForceGlobalBucketAccessEnabled(true)
                .withCredentials(credentialsProvider)
                .build();
        } else {
            s3NativeClient = AmazonS3ClientBuilder.standard()
                .withRegion(region)
                .withForceGlobalBucketAccessEnabled(true)
                .withCredentials(credentialsProvider)
                .build();
        }
    }

    @Override
    protected ImportOptions getOptions() {
        return importOptions;
    }

    /**
     * Shared by browse and every listing task; the tasks add to it from pool threads, so a
     * concurrent queue is used.
     */
    private ConcurrentLinkedQueue<String> listingResult = new ConcurrentLinkedQueue();    
    /**
     * The thread count is read from importOptions when this field is initialized.
     */
    private volatile SimpleThreadPool executorService = new SimpleThreadPool("browse", importOptions.getThreadsCount());
    /**
     * Tag sets keyed by bucket name; listTags fills them while options are processed, and
     * setBucketTags reads them when folders are built.
     */
    private Map<String, TagSet> bucketTags = new HashMap(); 
    
    /**
     * Seeds the result queue with each bucket root and submits one listing task per bucket; each
     * task submits further tasks for deeper prefixes.
     */
    public MIRDirectoryStructureModel browse(String filePath, BridgeOptions mimbOptions) throws MIRException {
        init(mimbOptions);
        for (final Bucket b : listBuckets()) {            
            listingResult.add("s3a://" + b.getName() + "/");
            executorService.submit(new SimpleTask<Boolean>() {
                @Override
                public Boolean internalCall() {
                    return listDirectories(null, b, 0, executorService);
                }
            });
        }
        // wait until all listing tasks are finished
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        } while ((executorService.getActiveCount() + executorService.getQueue().size()) != 0); 
        executorService.close();

        MIRDirectoryStructureModel directoryStructure = new MIRDirectoryStructureModel();
        directoryStructure.setName("s3");
        directoryStructure.setImportDate(MIRDate.getCurrentDate());
        MIRMetadataOrigin origin = generateMetadataOrigin();
        origin.setProfileId(ProfileIds.FILE_SYSTEM__DIRECTORY);
        directoryStructure.addMetadataOrigin(origin);
        // Each collected path, whether a bucket root or a prefix, is turned into folders of the
        // model under its bucket name.
        for (String listedPath: listingResult) {
            BLIB.DBG_DEBUG.log(listedPath);
            Path path = new Path(listedPath);
            processBrowsingPathRecursively(path, extractBucketName(path), directoryStructure);
        }
        
        return directoryStructure;
    }

    /**
     * Any Throwable from the tag request is logged at debug level and leaves the bucket without
     * tags, so a tag lookup never stops option processing.
     */
    private void listTags(String bucketName) {
        try {
            GetBucketTaggingConfigurationRequest request = new GetBucketTaggingConfigurationRequest(bucketName);
            BucketTaggingConfiguration bucketTaggingConfiguration = s3NativeClient.getBucketTaggingConfiguration(request);
            if (bucketTaggingConfiguration == null) {
                return;
            }
            TagSet tagSet = bucketTaggingConfiguration.getTagSet();
            bucketTags.put(bucketName, tagSet);            
        } catch(Throwable e) {            
            BLIB.DBG_DEBUG.log(e.getMessage(), e);
        }
    }    
    
    /**
     * Lists one level of common prefixes with "/" as the delimiter. Only depths 0 to 2 list, and
     * deeper calls return false, so browsing reaches at most three prefix levels below a bucket.
     */
    private Boolean listDirectories(String prefix, final Bucket b, int depth, SimpleThreadPool executorService) {
        if (depth > 2) {
            return false;
        }

        ListObjectsRequest request = new ListObjectsRequest().withBucketName(b.getName()).withDelimiter("/");
        if (prefix != null) {
            request.withPrefix(prefix);
        }
        ObjectListing objectListing = s3NativeClient.listObjects(request);
        List<String> commonPrefixes = new ArrayList<>(objectListing.getCommonPrefixes());
        // A truncated listing goes on with its next page.
        while (objectListing.isTruncated()) {
            objectListing = s3NativeClient.listNextBatchOfObjects(objectListing);
            commonPrefixes.addAll(objectListing.getCommonPrefixes());
        }
        for(final String p: commonPrefixes) {
            listingResult.add("s3a://" + b.getName() + "/" + p);  
            
            executorService.submit(new SimpleTask<Boolean>() {
                @Override
                public Boolean internalCall() {
                    return listDirectories(p, b, depth + 1, executorService);
                }
            });
        }
        return true;

    }

    // strips the "s3a://" scheme and returns the first path segment
    private String extractBucketName(Path path) {
        return path.toString().substring(6).split("/")[0];
    }    
}
