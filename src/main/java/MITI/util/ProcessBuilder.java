/*
 * Call addArgument and setInputStream, then exec, then the getters, which return null before exec.
 * exec writes the whole input and closes it, reads standard output on this thread and standard
 * error on another, and returns the exit code.
 */
package MITI.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Runs a program with a text on its standard input and collects both of its output texts; it inherits this
 * process's environment.
 */
public class ProcessBuilder {
	private final List<String> arguments = new ArrayList<String>();
	private String input = "";
	private String stdOut, stdErr;

	public void addArgument(String argument) {
		arguments.add(argument);
	}

	public void setInputStream(String text) {
		input = text;
	}

	public int exec() throws IOException, InterruptedException {
		Process process = new java.lang.ProcessBuilder(arguments).start();
		// Reading standard error at the same time keeps a child from stalling on a full error pipe
		// while this thread writes input and reads standard output.
		CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
		// Closing the stream tells the child that its input has ended.
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		stdOut = read(process.getInputStream());
		stdErr = err.join();
		return process.waitFor();
	}

	private static String read(InputStream stream) {
		try (stream) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getStdOut() {
		return stdOut;
	}

	public String getStdErr() {
		return stdErr;
	}
}
