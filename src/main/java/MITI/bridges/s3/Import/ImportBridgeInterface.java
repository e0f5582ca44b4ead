/*
 * Declares the S3 import bridge to the bridge framework. It names the implementation class to
 * load, registers the accepted parameters, builds the class path from the bridge jars and the
 * Hadoop and third-party artifacts, and supplies the bridge specification. configureClassPath runs
 * the base class setup first and then appends the S3-specific entries.
 */
package MITI.bridges.s3.Import;

import MITI.MIRException;
import MITI.bridges.file.common.mimb.FileImportBridgeInterfaceCommon;
import MITI.bridges.file.common.mimb.ImportBridgeInterfaceCommon;
import MITI.bridges.file.common.utils.CommonUtils;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.BridgeSpecification;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameter;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.bridges.maven.ArtifactId;
import MITI.bridges.mimb.MIRModelBridges;
import MITI.messages.MIRAmazonS3.MBI_AMAZONS3;
import MITI.messages.MIRBridgeConstants.MBLST;
import MITI.messages.MIRFileMetadataCommon.MBI_FILEMCOM;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.log.MIRLogger;

import java.io.File;

public class ImportBridgeInterface extends ImportBridgeInterfaceCommon {
    @Override
    protected String getBridgeClassName() {
        // The class is named as a string, so renaming ImportBridge requires changing this value
        // too.
        return "MITI.bridges.s3.Import.ImportBridge";
    }

    @Override
    protected void addCommonParameters(Parameters listedParameters) {
        // Eight parameters are registered with the same flags; ImportBridge.createOptions reads
        // the token, the keys, the root directory and the filters through the same constants.
        listedParameters.addParameter(MBI_AMAZONS3.BP_SECRET_AMAZON_ACCESS_TOKEN, false, null, Parameter.OpenMode.DEFAULT, false);        
        listedParameters.addParameter(MBI_AMAZONS3.BP_ACCESS_KEY, false, null, Parameter.OpenMode.DEFAULT, false);
        listedParameters.addParameter(MBI_AMAZONS3.BP_SECRET_KEY, false, null, Parameter.OpenMode.DEFAULT, false);
        listedParameters.addParameter(MBI_AMAZONS3.BP_ROOT_DIR, false, null, Parameter.OpenMode.DEFAULT, false);
        listedParameters.addParameter(MBI_FILEMCOM.BP_INCLUDE_FILTER, false, null, Parameter.OpenMode.DEFAULT, false);
        listedParameters.addParameter(MBI_FILEMCOM.BP_EXCLUDE_FILTER, false, null, Parameter.OpenMode.DEFAULT, false);
        listedParameters.addParameter(MBI_FILEMCOM.BP_PARTITION_FILTER, false, null, Parameter.OpenMode.DEFAULT, false);
        listedParameters.addParameter(MBI_AMAZONS3.BP_MISCELLANEOUS, false, null, Parameter.OpenMode.DEFAULT, false);
    }

    
    /**
     * Hadoop S3 and common artifacts, which configureClassPath merges with the shared third-party
     * and Hadoop dependency lists.
     */
    public static ArtifactId[] s3NativeDependencies = new ArtifactId[] {
        new ArtifactId("org.apache.hadoop", "hadoop-aws", "3.3.4"),  
        new ArtifactId("org.apache.hadoop", "hadoop-common", "3.3.4")
    };

    /**
     * Resolved relative to the environment's Java directory.
     */
    private static final String[] bridgeJars = new String[] {
        "FileSystem.jar",
        "AmazonS3.jar",
        "CloudIdentity.jar"
    };    

    @Override
    public void configureClassPath(ClassPath classPath, MimbOptions javaBridgeParameters, BridgeEnvironment environment,
                                   MIRLogger logger)
    throws MIRException {
        // Base class entries come first, followed by the bridge jars, the shared file-type bridge
        // jars, one HDFS artifact and the merged dependency arrays.
        super.configureClassPath(classPath, javaBridgeParameters, environment, logger);
        classPath.addRelativePaths(environment.getJavaDirectory(), bridgeJars);
        classPath.addRelativePaths(environment.getJavaDirectory(), FileImportBridgeInterfaceCommon.fileTypeBridgesJars);
        classPath.addSingleArtifact(new ArtifactId("org.apache.hadoop", "hadoop-hdfs", "2.7.3"));
        classPath.addArtifacts(
            CommonUtils.concatArrays(
                s3NativeDependencies, 
                FileImportBridgeInterfaceCommon.commonThirdPartyDependencies,
                FileImportBridgeInterfaceCommon.commonHadoopDependencies
            )
        );
    }    
    
    @Override
    public BridgeSpecification getSpecification(String bridgeId) throws MIRException {
        // Built from the S3 import specification constant and the S3 message prefix for the given
        // bridge id.
        return MIRModelBridges.buildSpecification(
                bridgeId,
                false,
                MBLST.BRIDGE_SPEC_AMAZONS3_IMPORT,
                MBI_AMAZONS3.prefix(),
                this.getClass()
        );
    }    
    
    @Override
    protected File getMIRMixManagerModelFile(File file) {
        // The model file for a given file is resolved as a multi-model file through MIRMixManager.
        return MIRMixManager.getMultiModelFile(file);
    }
}
