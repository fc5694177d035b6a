/*
 * GDB launch wrapper that adds the OpenOCD server and a GDB console as processes of the launch and
 * exposes the DSF session, service factory and source locator it is set up with.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * A GDB launch that also runs the OpenOCD server as a process of the launch.
 */
public interface IMxUGdbLaunch {

	/**
	 * Returns the process created for the OpenOCD server in the given launch mode.
	 */
	IProcess addOpenOCDProcess(ILaunchConfiguration configuration, String mode) throws CoreException;

	GdbLaunch getGDBLaunch();

	DsfSession getSession();

	void initialize();

	void setSourceLocator(ISourceLocator sourceLocator);

	void setServiceFactory(IDsfDebugServicesFactory factory);

	void initializeControl() throws CoreException;

	void addCLIProcess(String label) throws CoreException;
}
