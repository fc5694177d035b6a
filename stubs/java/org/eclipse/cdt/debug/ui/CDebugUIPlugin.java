// Stand-in for Eclipse CDT (not served by any registry here): logs to the platform log.
package org.eclipse.cdt.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CDebugUIPlugin {

	public static void log(IStatus status) {
		ILog.of(CDebugUIPlugin.class).log(status);
	}

	public static void log(Throwable e) {
		log(e instanceof CoreException ? ((CoreException) e).getStatus()
				: new Status(IStatus.ERROR, "org.eclipse.cdt.debug.ui", "Internal Error", e));
	}
}
