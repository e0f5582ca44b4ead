/*
 * Implements the host-side bridge interface for the DDL script import: it declares the import
 * parameters, checks the input file and launches the import as a separate Java bridge execution.
 * run parses the miscellaneous option to choose single or multi-model mode, and that choice picks
 * both the main class from getClassName and the output file in the temp directory.
 * configureClassPath fills the class path before the exec object is created from it. Subclasses
 * supply the main class name and the specification literal read by getSpecification, and browse
 * always throws.
 */
package MITI.bridges.ddlscript.Import;

import MITI.MIRException;
import MITI.bridges.javabridgeinterface.BridgeEnvironment;
import MITI.bridges.javabridgeinterface.BridgeInterface;
import MITI.bridges.javabridgeinterface.BridgeSpecification;
import MITI.bridges.javabridgeinterface.ClassPath;
import MITI.bridges.javabridgeinterface.JavaBridgeExec;
import MITI.bridges.javabridgeinterface.MimbOptions;
import MITI.bridges.javabridgeinterface.Parameter;
import MITI.bridges.javabridgeinterface.Parameters;
import MITI.bridges.mimb.MIRModelBridges;
import MITI.messages.MIRDdlScript.MBI_DDLSC;
import MITI.messages.MIRModelBridge.BLIB;
import MITI.messages.MIRModelBridge.MBCM;
import MITI.sdk.mix.MIRMixManager;
import MITI.util.MiscParams;
import MITI.util.log.MIRLogger;
import MITI.util.text.BridgeSpecificationLiteral;

import java.io.File;

/** BridgeInterface implementation. */
public abstract class MIRDdlScriptImportInterfaceBase implements BridgeInterface {

    // *************************************************
    // SDK constants
    // *************************************************

    private static final String BRIDGE_NAME = "DdlScriptImport";

    /**
     * Name of the bridge jar file.
     */
    private static final String JAR_NAME = "DdlScript.jar";

    // *************************************************
    // Methods
    // *************************************************

    @Override
    public Parameters getParameters() {
        // Only the DDL file passes true where the other four pass false, and only it carries file
        // extensions (sql, hql, ddl) and opens for reading.
        Parameters parameters = new Parameters();
        // Mandatory
        parameters.addParameter(MBI_DDLSC.BP_DDL_FILE,
                                true,
                                new String[] { "sql", "hql", "ddl" },
                                Parameter.OpenMode.READ,
                                true);
        parameters.addParameter(MBI_DDLSC.BP_DEFAULT_SCHEMA, false, null, Parameter.OpenMode.DEFAULT, true);
        parameters.addParameter(MBI_DDLSC.BP_SCHEMAS, false, null, Parameter.OpenMode.DEFAULT, true);
        parameters.addParameter(MBI_DDLSC.BP_TABLES, false, null, Parameter.OpenMode.DEFAULT, true);
        parameters.addParameter(MBI_DDLSC.BP_MISCELLANEOUS, false, null, Parameter.OpenMode.DEFAULT, true);
        return parameters;
    }

    @Override
    public boolean run(String bridgeName, File tempDir, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv,
            MIRLogger logger) throws MIRException {

        // The miscellaneous option is one free-form string that MiscParams splits into individual
        // flags.
        MiscParams miscParams = MiscParams.parse(mimbOptions.getOptionValue( //
                    MBI_DDLSC.BP_MISCELLANEOUS.getParameterId(), false));
        // Either flag alone switches to multi-model mode, so a miscellaneous value holding
        // "-model.split" gives true.
        boolean isMultiModel = miscParams.contains("-multiModel") ||
            miscParams.contains("-model.split");

        ClassPath cp = new ClassPath(bridgeEnv, logger, mimbOptions);
        // The class path must be complete before JavaBridgeExec receives it below.
        configureClassPath(cp, mimbOptions, bridgeEnv, logger);

        JavaBridgeExec javaBridge = new JavaBridgeExec(logger, getClassName(isMultiModel), cp, bridgeEnv);
        File file;
        // The output file follows the same mode as the main class, so the executed bridge writes
        // the model kind the caller expects.
        if (isMultiModel) {
            file = MIRMixManager.getMultiModelFile(tempDir);
        } else {
            file = MIRMixManager.getModelFile(tempDir);
        }
        // Failures of the external import surface as MIRException, so reaching the next line means
        // the import finished.
        javaBridge.javaImport(file, mimbOptions, getSpecification(bridgeName));
        return true;
    }

    /**
     * Returns the name of the main class in the bridge jar file used for java
     * bridge exec.
     *
     * @param isMultiModel
     *            - true for multi models, false otherwise.
     * @return The class name.
     */
    protected abstract String getClassName(boolean isMultiModel);

    // builds the classpath
    public void configureClassPath(ClassPath cp, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv,
            MIRLogger logger) throws MIRException {
        // All three jars are resolved relative to the environment's Java directory.
        cp.addRelativePaths(bridgeEnv.getJavaDirectory(),
                new String[]{JAR_NAME, "DdlScriptLib.jar", "MIRSummaryUtil.jar"});
        
        // A missing jar is only logged here, and run goes on to start the exec anyway.
        if (!cp.isComplete()) {
             // log failure to find needed jars
            BLIB.SOME_JARS_NOT_FOUND.log(logger);
        }
    }

    @Override
    public boolean test(String bridgeName, MimbOptions mimbOptions, BridgeEnvironment bridgeEnv, MIRLogger logger)
            throws MIRException {
        // Reads the DDL file path, which getParameters declares with true, and checks it on disk.
        String ddlFile = mimbOptions.getOption(MBI_DDLSC.BP_DDL_FILE.getParameterId()).getValue();
        File f = new File(ddlFile);
        // Rejects a path that is absent or names a directory, logging the path and returning false
        // instead of throwing.
        if ((f.isDirectory()) || (! f.exists())) {
            MBI_DDLSC.ERR_MISSING_REQUIRED_FILE.log(logger, ddlFile);
            return false;
        }

        return true;
    }

    @Override
    public boolean browse(String bridgeName, File tempDir, String filter, MimbOptions mimbOptions,
            BridgeEnvironment bridgeEnv, MIRLogger logger) throws MIRException {
        // Browsing has no implementation, so every call fails with an unsupported-operation
        // message naming this bridge.
        throw new MIRException(MBCM.UNSUPPORTED_BRIDGE_OPERATION.getMessage(new Object[] { BRIDGE_NAME, "browse" }));
    }

    /**
     * Subclasses must implement this to get the {@link BridgeSpecificationLiteral}
     * object used for the BridgeSpecification.
     *
     * @return {@link BridgeSpecificationLiteral} object for the bridge specification.
     */
    protected abstract BridgeSpecificationLiteral getSpecificationLiteral();

    /**
     * Returns the bridge specification.
     *
     * @param bridgeName
     *            - single model name or multi model name.
     * @return Bridge specification.
     * @throws MIRException
     */
    public BridgeSpecification getSpecification(String bridgeName) throws MIRException {
        // Builds the specification from the given bridge name, the subclass's literal, the message
        // prefix and the runtime class, so each subclass gets its own specification.
        return MIRModelBridges.buildSpecification(bridgeName, false, getSpecificationLiteral(), MBI_DDLSC.prefix(), getClass());
    }
}
