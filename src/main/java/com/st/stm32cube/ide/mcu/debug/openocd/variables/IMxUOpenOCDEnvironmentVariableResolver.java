package com.st.stm32cube.ide.mcu.debug.openocd.variables;

import java.io.File;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Between the OpenOCD script path stored in a configuration and the file.
 */
public interface IMxUOpenOCDEnvironmentVariableResolver {

	/** @return the script that the configuration's launch uses, or null */
	File resolveOpenOCDScriptPath(ILaunchConfiguration configuration);

	/** @return the file of a stored path; null only for an empty path */
	File resolveScriptPath(ILaunchConfiguration configuration, String path);

	/** @return the form to store for the file, which resolveScriptPath reads back */
	String getOpenOCDScriptFilePath(ILaunchConfiguration configuration, File file);
}
