package com.st.stm32cube.ide.mcu.debug.launch;

import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Creates the services of a hardware debug session: the GDB control, which runs the configured GDB
 * command on the launch configuration's program.
 */
public class HardwareDebugServiceFactory implements IDsfDebugServicesFactory {

	private final ILaunchConfiguration fConfiguration;

	/** The same GDB control serves every GDB version. */
	public HardwareDebugServiceFactory(String gdbVersion, ILaunchConfiguration config) {
		fConfiguration = config;
	}

	/**
	 * Only {@link IGDBControl} is created, for the launch configuration passed among the optional
	 * arguments or else the one given to this factory. Any other service gives null.
	 */
	@Override
	public <V> V createService(Class<V> clazz, DsfSession session, Object... optionalArguments) {
		if (clazz != IGDBControl.class) {
			return null;
		}
		ILaunchConfiguration config = fConfiguration;
		for (Object argument : optionalArguments) {
			if (argument instanceof ILaunchConfiguration) {
				config = (ILaunchConfiguration) argument;
			}
		}
		return clazz.cast(new GDBControl(session, config));
	}
}
