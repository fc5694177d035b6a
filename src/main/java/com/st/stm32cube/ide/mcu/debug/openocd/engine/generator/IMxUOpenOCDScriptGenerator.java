package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Writes the OpenOCD script of a configuration.
 */
public interface IMxUOpenOCDScriptGenerator {

	/** @return the configuration's generated script, or null when its project is unknown */
	static File getLocalScriptFile(ILaunchConfiguration configuration) {
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		return project == null ? null : getLocalScriptFile(project, configuration.getName());
	}

	/** @return "&lt;configName&gt;.cfg" in the project folder */
	static File getLocalScriptFile(IProject project, String configName) {
		return new File(project.getLocation().toFile(), configName + ".cfg");
	}

	/** @return the written script, or null when it cannot be written */
	File generate();
}
