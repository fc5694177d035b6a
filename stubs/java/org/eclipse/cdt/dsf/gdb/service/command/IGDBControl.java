// Stand-in for Eclipse CDT (not served by any registry here): the service that runs GDB for a session.
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;

public interface IGDBControl {
	/** Starts GDB and registers the service in its session. */
	void initialize(RequestMonitor requestMonitor);

	/** The GDB process, null before initialize. */
	Process getProcess();

	void completeInitialization(RequestMonitorWithProgress requestMonitor);
}
