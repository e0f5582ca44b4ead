package MITI.bridges.filesystem.processor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

import MITI.MIRException;
import MITI.bridges.filesystem.ImportBridge;
import MITI.sdk.MIRAttribute;
import MITI.sdk.MIRClass;
import MITI.sdk.MIRDataPackage;
import MITI.sdk.MIRDate;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIRStoreModel;
import MITI.util.log.MIRLogger;

/**
 * Turns a file into a content: named after it, its extension as native type, and for a CSV file a model of one
 * class whose attributes are the header's columns, plus one per partition key for a partitioned data set.
 */
public class FileSystemProcessor {
	private final ImportBridge bridge;

	public FileSystemProcessor(String scheme, String misc, MIRLogger logger, ImportBridge bridge) {
		this.bridge = bridge;
	}

	/** The content at path (the file, or the folder of its partitioned data set) read from the file. */
	public MIRStoreContent process(FileSystem fileSystem, FileStatus file, Path path, List<String> partitionKeys) throws MIRException {
		MIRStoreContent content = new MIRStoreContent();
		content.setName(path.getName());
		content.setNativeId(path.toString());
		String fileName = file.getPath().getName();
		content.setNativeType(fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toUpperCase() : "");
		content.setLastModificationTime(new MIRDate(file.getModificationTime()));
		if (content.getNativeType().equals("CSV"))
			bridge.getCacheManager().setModel(content, file.getPath() + " " + partitionKeys, () -> {
				MIRStoreModel model = new MIRStoreModel();
				model.setName(path.getName());
				MIRDataPackage dataPackage = new MIRDataPackage();
				dataPackage.setName(path.getName());
				model.addDataPackage(dataPackage);
				MIRClass table = new MIRClass();
				table.setName(path.getName());
				dataPackage.addNamespaceElement(table);
				String header;
				try (BufferedReader in = new BufferedReader(new InputStreamReader(fileSystem.open(file.getPath()), StandardCharsets.UTF_8))) {
					header = in.readLine();
				}
				for (String column : header == null ? new String[0] : header.split(","))
					addColumn(table, column.trim().replaceAll("^\"|\"$", ""), "");
				for (String key : partitionKeys)
					addColumn(table, key, "PARTITION");
				return model;
			});
		return content;
	}

	private static void addColumn(MIRClass table, String name, String nativeType) {
		MIRAttribute column = new MIRAttribute();
		column.setName(name);
		column.setNativeType(nativeType);
		column.setPosition((short) (table.getFeatureCount() + 1));
		table.addFeatureUniqueName(column);
	}
}
