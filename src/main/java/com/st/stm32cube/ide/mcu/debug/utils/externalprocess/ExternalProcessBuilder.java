package com.st.stm32cube.ide.mcu.debug.utils.externalprocess;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Starts a server process, which must stay up unless it ends with 0 (its work done).
 */
public class ExternalProcessBuilder {

	private final ProcessBuilder builder;

	public ExternalProcessBuilder(String[] command, Map<String, String> environment, File directory) {
		builder = new ProcessBuilder(command).directory(directory);
		builder.environment().putAll(environment);
	}

	/**
	 * Starts the command and watches it for the given number of seconds. A process that ends in
	 * that time with a code other than 0 failed: a CoreException of the plug-in id and code carries
	 * its exit code and what it wrote on the given streams. One that ended with 0 did its work (an
	 * OpenOCD that programs the board and exits) and is returned as a running one is.
	 */
	public Process start(String pluginId, int errorCode, int seconds, ExternalProcessConstants.StreamType[] streams)
			throws IOException, InterruptedException, CoreException {
		Process process = builder.start();
		if (!process.waitFor(seconds, TimeUnit.SECONDS) || process.exitValue() == 0) {
			return process;
		}
		StringBuilder output = new StringBuilder();
		for (ExternalProcessConstants.StreamType stream : streams) {
			output.append(new String((stream == ExternalProcessConstants.StreamType.STDOUT ? process.getInputStream()
					: process.getErrorStream()).readAllBytes()));
		}
		throw new CoreException(new Status(IStatus.ERROR, pluginId, errorCode,
				builder.command().get(0) + " ended with code " + process.exitValue() + "\n" + output, null));
	}
}
