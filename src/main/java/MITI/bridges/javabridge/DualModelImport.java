package MITI.bridges.javabridge;

/**
 * A bridge that imports either one model or a directory structure of models.
 */
public interface DualModelImport extends ModelImport, MultiModelImport {
}
