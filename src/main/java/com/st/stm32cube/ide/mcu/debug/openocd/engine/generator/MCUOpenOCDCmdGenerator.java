package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Debug: OpenOCD serves GDB on the port. Run: OpenOCD programs the program file, resets the target
 * and exits. Tcl braces (not quotes, which the launch strips) keep a program path with spaces whole.
 */
public class MCUOpenOCDCmdGenerator implements IMxUOpenOCDCmdGenerator {

	private final File scriptFile;

	public MCUOpenOCDCmdGenerator(ILaunchConfiguration configuration, File scriptFile) {
		this.scriptFile = scriptFile;
	}

	@Override
	public List<String> getDebugCmd(IPath program, String port, String[] options) {
		List<String> arguments = scriptArguments(options);
		if (!port.isEmpty()) {
			arguments.addAll(List.of("-c", "gdb_port " + port));
		}
		return arguments;
	}

	@Override
	public List<String> getRunCmd(IPath program, String[] options) {
		List<String> arguments = scriptArguments(options);
		arguments.addAll(List.of("-c", "program {" + program.toOSString() + "} verify reset exit"));
		return arguments;
	}

	private List<String> scriptArguments(String[] options) {
		List<String> arguments = new ArrayList<>(List.of("-f", scriptFile.getAbsolutePath()));
		if (options != null) {
			arguments.addAll(Arrays.asList(options));
		}
		return arguments;
	}
}
