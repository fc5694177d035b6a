// Stand-in for Eclipse CDT (not served by any registry here): runs the configured GDB command on the program,
// as "<gdb command> -q -nx <program>".
package org.eclipse.cdt.dsf.gdb.service.command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBControl implements IGDBControl {
	private final DsfSession fSession;
	private final ILaunchConfiguration fLaunchConfiguration;
	private Process fProcess;

	public GDBControl(DsfSession session, ILaunchConfiguration launchConfiguration) {
		fSession = session;
		fLaunchConfiguration = launchConfiguration;
	}

	@Override
	public void initialize(RequestMonitor requestMonitor) {
		try {
			List<String> command = new ArrayList<>(Arrays.asList(LaunchUtils.getGDBCommandLine(fLaunchConfiguration)));
			// GDB gets -q and -nx only, not the --interpreter mi2 that CDT passes when it starts
			// GDB, so GDB runs in its plain console mode.
			command.add("-q");
			command.add("-nx");
			IPath program = CDebugUtils.getProgramPath(fLaunchConfiguration);
			if (program != null) {
				command.add(program.toOSString());
			}
			fProcess = new ProcessBuilder(command).start();
			fSession.registerService(this);
		} catch (CoreException e) {
			requestMonitor.setStatus(e.getStatus());
		} catch (IOException e) {
			requestMonitor.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Could not start GDB: " + e.getMessage(), e));
		}
		requestMonitor.done();
	}

	@Override
	public Process getProcess() {
		return fProcess;
	}

	@Override
	public void completeInitialization(RequestMonitorWithProgress requestMonitor) {
		// Reports done at once with OK status; CDT runs its remaining initialization steps here.
		requestMonitor.done();
	}
}
