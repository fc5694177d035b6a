// Stand-in for Eclipse CDT (not served by any registry here): a launch with a DSF session, the
// session's service factory and its GDB control.
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.ISourceLocator;

public class GdbLaunch extends Launch {
	private DsfSession fSession;
	private IDsfDebugServicesFactory fServiceFactory;
	private IGDBControl fCommandControl;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	public void initialize() {
		// Only starts a session, which builds its own single-thread executor; CDT's GdbLaunch
		// creates a DefaultDsfExecutor here and starts the session on it.
		fSession = DsfSession.startSession();
	}

	public DsfSession getSession() {
		return fSession;
	}

	public void setServiceFactory(IDsfDebugServicesFactory factory) {
		fServiceFactory = factory;
	}

	public IDsfDebugServicesFactory getServiceFactory() {
		return fServiceFactory;
	}

	/** Runs "<gdb command> --version" and returns the version it prints, e.g. "13.1". */
	public String getGDBVersion() throws CoreException {
		String[] command = LaunchUtils.getGDBCommandLine(getLaunchConfiguration());
		command = Arrays.copyOf(command, command.length + 1);
		command[command.length - 1] = "--version";
		String output;
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			output = new String(process.getInputStream().readAllBytes());
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Could not run " + command[0], e));
		}
		// "GNU gdb (Debian 13.1-3) 13.1": the version follows the parenthesized package name
		Matcher matcher = Pattern.compile("\\d+(\\.\\d+)+").matcher(output.lines().findFirst().orElse("").replaceAll("\\(.*?\\)", ""));
		if (!matcher.find()) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Could not determine the GDB version of " + command[0] + ": " + output));
		}
		return matcher.group();
	}

	public void initializeControl() throws CoreException {
		DsfServicesTracker tracker = new DsfServicesTracker(null, fSession.getId());
		fCommandControl = tracker.getService(IGDBControl.class);
		tracker.dispose();
		if (fCommandControl == null) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "No GDB control in session " + fSession.getId()));
		}
	}

	/** Adds the GDB process to this launch through the configuration's process factory. */
	public void addCLIProcess(String label) throws CoreException {
		if (fCommandControl == null || fCommandControl.getProcess() == null) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "GDB is not started"));
		}
		Map<String, String> attributes = new HashMap<>();
		attributes.put("org.eclipse.cdt.dsf.gdb.createProcessType", "gdb");
		DebugPlugin.newProcess(this, fCommandControl.getProcess(), label, attributes);
	}

	@Override
	public void launchRemoved(ILaunch launch) {
		if (this == launch && fSession != null) {
			DsfSession.endSession(fSession);
		}
		super.launchRemoved(launch);
	}
}
