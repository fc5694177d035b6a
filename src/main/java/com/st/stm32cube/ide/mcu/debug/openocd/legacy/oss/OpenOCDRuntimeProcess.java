package com.st.stm32cube.ide.mcu.debug.openocd.legacy.oss;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * The process of the OpenOCD server in a launch.
 */
public class OpenOCDRuntimeProcess extends RuntimeProcess {

	public OpenOCDRuntimeProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
		super(launch, process, name, attributes);
	}
}
