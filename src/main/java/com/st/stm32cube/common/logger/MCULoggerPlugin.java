/*
 * Builds error-level statuses tagged with the caller's plug-in id and writes them to the platform
 * log obtained for this class.
 */
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors of the plug-ins to the platform log.
 */
public class MCULoggerPlugin {

	public static void logException(String pluginId, Throwable exception) {
		// The exception's toString becomes the message, and the exception itself is attached.
		log(new Status(IStatus.ERROR, pluginId, exception.toString(), exception));
	}

	public static void logErrorMessage(String pluginId, String message) {
		log(new Status(IStatus.ERROR, pluginId, message));
	}

	private static void log(IStatus status) {
		ILog.of(MCULoggerPlugin.class).log(status);
	}
}
