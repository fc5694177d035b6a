/*
 * Creates the runtime process objects for GDB launches. If a process carries the OpenOCD
 * creation-type attribute set by MCUGdbLaunch, it is wrapped in an OpenOCDRuntimeProcess. Every
 * other process, including those with null attributes, goes to the default GDB factory.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.oss;

import com.st.stm32cube.ide.mcu.debug.IMCUDebugConstants;

import java.util.Map;

import org.eclipse.cdt.dsf.gdb.launching.GdbProcessFactory;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class MCUGdbProcessFactory extends GdbProcessFactory{

	@SuppressWarnings("rawtypes")
	@Override
	public IProcess newProcess(ILaunch launch, Process process, String label, Map attributes) {
		if (attributes != null 
				&& (IMCUDebugConstants.OPENOCD_PROCESS_CREATION_VALUE
					.equals(attributes.get("org.eclipse.cdt.dsf.gdb.createProcessType")))) {
			return new OpenOCDRuntimeProcess(launch, process, label, attributes);
		}
		return super.newProcess(launch, process, label, attributes);
	}

}
