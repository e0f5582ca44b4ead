/*
 * Checks the text that CodeAnalyzer prints for a trace of Spark calls. Each `name = call(...)`
 * line reads a table and each `name -> call(...)` line writes one, in both the Python and the JVM
 * spellings. Table names become store connection, package and dataset, with `Hive` as the default
 * connection. Each call becomes a transformation whose repeated label gets a counter suffix. `run`
 * writes the trace and captures stdout and stderr together, so log messages appear in the same
 * text as the model.
 */
package MITI.code.analyzer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import MITI.MIRException;

class CodeAnalyzerTest {
	/**
	 * This is the read that most tests share: table sales.orders assigned to the variable orders.
	 */
	private static final String READ = "orders = pyspark.sql.session.SparkSession.table(tableName=\"sales.orders\")";

	@TempDir
	File dir;

	/** CodeAnalyzer's main on a trace of these lines: its output and log. */
	private String run(String... lines) throws Exception {
		File trace = new File(dir, "t.trace");
		// Each array element becomes one trace line, so a line number in a message is the
		// element's position plus one.
		Files.write(trace.toPath(), Arrays.asList(lines));
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		// Both streams go to one buffer, so a log line and the tree can be checked in one string.
		System.setErr(new PrintStream(buffer, true));
		try {
			CodeAnalyzer.main(new String[] { trace.getPath() });
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	@Test
	void hiveTableRead() throws Exception {
		// A two-part name gives a package and a dataset on Hive. With more parts, the first is the
		// connection, the second the package and the rest stays whole as the dataset, so
		// `srv1.s.a.b` gives srv1, s and a.b.
		assertEquals("""
				MIRDiModel t.trace
				  MIRStoreConnection Hive (HIVE, source)
				    MIRConnectionPackage sales
				      MIRConnectionDataSet orders
				        MIRConnectionDataAttribute *
				  MIRStoreConnection srv1 (HIVE, source)
				    MIRConnectionPackage s
				      MIRConnectionDataSet a.b
				        MIRConnectionDataAttribute *
				  MIRReaderTransformation Table
				    Hive.sales.orders -> orders
				      Hive.sales.orders.* -> orders.*
				  MIRReaderTransformation Table(1)
				    srv1.s.a.b -> a.b
				      srv1.s.a.b.* -> a.b.*

				""", run(READ, "far = pyspark.sql.session.SparkSession.table(tableName=\"srv1.s.a.b\")"));
	}

	@Test
	void tableWrites() throws Exception {
		// Writing mart.a and mart.b twice each adds each dataset once but four transformations,
		// and it makes Hive both source and destination.
		String out = run(READ, "orders -> pyspark.sql.readwriter.DataFrameWriter.saveAsTable(name=\"mart.a\")",
				"orders -> org.apache.spark.sql.DataFrameWriter.saveAsTable(tableName=\"mart.b\")",
				"orders -> pyspark.sql.readwriter.DataFrameWriter.insertInto(tableName=\"mart.a\")",
				"orders -> org.apache.spark.sql.DataFrameWriter.insertInto(tableName=\"mart.b\")");
		assertTrue(out.contains("""
				  MIRStoreConnection Hive (HIVE, source, destination)
				    MIRConnectionPackage sales
				      MIRConnectionDataSet orders
				        MIRConnectionDataAttribute *
				    MIRConnectionPackage mart
				      MIRConnectionDataSet a
				        MIRConnectionDataAttribute *
				      MIRConnectionDataSet b
				        MIRConnectionDataAttribute *
				  MIRReaderTransformation Table
				"""), out);
		assertTrue(out.endsWith("""
				  MIRTransformation SaveAsTable
				    orders -> Hive.mart.a
				      orders.* -> Hive.mart.a.*
				  MIRTransformation SaveAsTable(1)
				    orders -> Hive.mart.b
				      orders.* -> Hive.mart.b.*
				  MIRTransformation InsertInto
				    orders -> Hive.mart.a
				      orders.* -> Hive.mart.a.*
				  MIRTransformation InsertInto(1)
				    orders -> Hive.mart.b
				      orders.* -> Hive.mart.b.*

				"""), out);
	}

	@Test
	void sessionTempViews() throws Exception {
		String out = run(READ, "orders -> org.apache.spark.sql.Dataset.createTempView(viewName=\"x.v1\")",
				"orders -> org.apache.spark.sql.Dataset.createOrReplaceTempView(viewName=\"v2\")",
				"orders -> org.apache.spark.sql.Dataset.registerTempTable(tableName=\"v3\")",
				"orders -> pyspark.sql.dataframe.DataFrame.createTempView(name=\"v4\")",
				"orders -> pyspark.sql.dataframe.DataFrame.createOrReplaceTempView(name=\"v5\")",
				"orders -> pyspark.sql.dataframe.DataFrame.registerTempTable(name=\"v6\")");
		// A session temp view's name stays whole as the dataset, even with a dot, under a package
		// with an empty name. That is why the target reads `Hive..x.v1`.
		assertTrue(out.contains("    MIRConnectionPackage \n      MIRConnectionDataSet x.v1\n"), out);
		String[] labels = { "CreateTempView", "CreateOrReplaceTempView", "RegisterTempTable", "CreateTempView(1)",
				"CreateOrReplaceTempView(1)", "RegisterTempTable(1)" };
		for (int i = 0; i < labels.length; i++)
			assertTrue(out.contains("  MIRTransformation " + labels[i] + "\n    orders -> Hive.." + (i == 0 ? "x.v1" : "v" + (i + 1)) + "\n"), out);
	}

	@Test
	void globalTempViews() throws Exception {
		String out = run(READ, "orders -> org.apache.spark.sql.Dataset.createGlobalTempView(viewName=\"g1\")",
				"orders -> org.apache.spark.sql.Dataset.createOrReplaceGlobalTempView(viewName=\"g2\")",
				"orders -> pyspark.sql.dataframe.DataFrame.createGlobalTempView(name=\"g3\")",
				"orders -> pyspark.sql.dataframe.DataFrame.createOrReplaceGlobalTempView(name=\"g4\")");
		String[] labels = { "CreateGlobalTempView", "CreateOrReplaceGlobalTempView", "CreateGlobalTempView(1)",
				"CreateOrReplaceGlobalTempView(1)" };
		for (int i = 0; i < labels.length; i++)
			assertTrue(out.contains("  MIRTransformation " + labels[i] + "\n    orders -> Hive.global_temp.g" + (i + 1) + "\n"), out);
	}

	@Test
	void noNameGivesNoDatasetAndCallsWithoutHandlerAreSkipped() throws Exception {
		String out = run("none = pyspark.sql.session.SparkSession.table()", READ,
				"orders -> pyspark.sql.readwriter.DataFrameWriter.saveAsTable(format=\"parquet\")",
				"orders -> org.apache.spark.sql.Dataset.show(numRows=\"5\")");
		assertTrue(out.startsWith("INFO MBI_SPARK_I0001: Line 4: the call 'org.apache.spark.sql.Dataset.show' has no handler"), out);
		// Counting split pieces counts occurrences. Only the sales.orders read yields a dataset.
		// `Transformation ` also matches the reader line, which is the only transformation.
		assertEquals(1, out.split("MIRConnectionDataSet").length - 1, out);
		assertEquals(1, out.split("Transformation ").length - 1, out);
	}

	@Test
	void badTracesEndInAnError() throws Exception {
		File trace = new File(dir, "bad.trace");
		for (String line : new String[] { "orders = table", "orders -> pyspark.sql.dataframe.DataFrame.show()" }) {
			Files.writeString(trace.toPath(), line);
			assertTrue(assertThrows(MIRException.class, () -> CodeAnalyzer.start(new String[] { trace.getPath() }))
					.getMessage().startsWith("Line 1 "));
		}
	}
}
