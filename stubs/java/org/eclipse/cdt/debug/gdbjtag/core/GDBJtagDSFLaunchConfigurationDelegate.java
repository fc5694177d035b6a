// Stand-in for Eclipse CDT (not served by any registry here): the launch delegate of GDB hardware
// debugging. It starts GDB in a DSF session of a GdbLaunch, through the launch's service factory.
package org.eclipse.cdt.debug.gdbjtag.core;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public abstract class GDBJtagDSFLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		setDefaultProcessFactory(config);
		return super.preLaunchCheck(config, mode, monitor);
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (mode.equals(ILaunchManager.DEBUG_MODE) || mode.equals(ILaunchManager.RUN_MODE)) {
			monitor.beginTask("Launching debugger session", 10);
			try {
				launchDebugSession(config, launch, monitor);
			} finally {
				monitor.done();
			}
		}
	}

	/** Starts the GDB session of the launch; each hardware debugging delegate has its own. */
	protected abstract void launchDebugSession(ILaunchConfiguration config, ILaunch launch, IProgressMonitor monitor) throws CoreException;

	/** On the session executor: creates the GDB control through the launch's factory and starts it. */
	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor rm) {
		return new Sequence(rm) {
			@Override
			protected void execute(DataRequestMonitor<Object> requestMonitor) {
				IDsfDebugServicesFactory factory = ((GdbLaunch) launch).getServiceFactory();
				factory.createService(IGDBControl.class, session, launch.getLaunchConfiguration()).initialize(requestMonitor);
			}
		};
	}

	protected abstract IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version);

	/** CDT names its own process factory here; subclasses name theirs. */
	protected void setDefaultProcessFactory(ILaunchConfiguration config) throws CoreException {
	}

	/** Ends the launch's processes and removes the launch. */
	protected void cleanupLaunch(ILaunch launch) throws DebugException {
		try {
			if (launch.canTerminate()) {
				launch.terminate();
			}
		} finally {
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	/** Refuses a launch whose program file does not exist. */
	protected IPath checkBinaryDetails(ILaunchConfiguration config) throws CoreException {
		IPath program = CDebugUtils.getProgramPath(config);
		if (program == null || !program.toFile().isFile()) {
			abort("Program file does not exist: " + program, null, 0);
		}
		return program;
	}

	/** The C/C++ source locator, from the configuration's memento or with default settings. */
	protected ISourceLocator getSourceLocator(ILaunchConfiguration config, DsfSession session) throws CoreException {
		IPersistableSourceLocator locator = DebugPlugin.getDefault().getLaunchManager()
				.newSourceLocator("org.eclipse.cdt.debug.core.sourceLocator");
		String memento = config.getAttribute(ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, (String) null);
		if (memento == null) {
			locator.initializeDefaults(config);
		} else {
			locator.initializeFromMemento(memento);
		}
		return locator;
	}

	protected String getPluginID() {
		return "org.eclipse.cdt.debug.gdbjtag.core";
	}

	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
	}
}
