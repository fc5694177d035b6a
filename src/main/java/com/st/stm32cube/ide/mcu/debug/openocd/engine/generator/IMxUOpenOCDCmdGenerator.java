package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * OpenOCD's arguments (after the command itself) for a launch.
 */
public interface IMxUOpenOCDCmdGenerator {

	/** @param port the GDB port, none when empty; @param options extra arguments, or null */
	List<String> getDebugCmd(IPath program, String port, String[] options);

	/** @param options extra arguments, or null */
	List<String> getRunCmd(IPath program, String[] options);
}
