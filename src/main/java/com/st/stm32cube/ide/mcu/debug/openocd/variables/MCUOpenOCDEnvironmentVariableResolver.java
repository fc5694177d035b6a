/*
 * Turns a launch configuration's OpenOCD script setting into a file, and a file back into the form
 * to store. In automated-build mode resolveOpenOCDScriptPath takes the generator's local script;
 * otherwise it passes the stored path to resolveScriptPath, which substitutes string variables and
 * then joins a relative result to the project folder. getOpenOCDScriptFilePath stores a file
 * inside the project as a project-relative path, so the stored form reads back to the same file.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.variables;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A script inside the project is stored relative to the project folder, any other one as an
 * absolute path; a stored path may hold Eclipse string variables (${...}).
 */
public class MCUOpenOCDEnvironmentVariableResolver implements IMxUOpenOCDEnvironmentVariableResolver {

	@Override
	public File resolveOpenOCDScriptPath(ILaunchConfiguration configuration) {
		try {
			// In automated-build mode the stored OPENOCD_SCRIPT attribute is not read at all.
			if (OpenOCDScriptingMode.AUTOMATED_BUILD == OpenOCDScriptingMode.fromConfigurationAttributeKey(
					configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", ""))) {
				return IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration);
			}
			return resolveScriptPath(configuration,
					configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", ""));
		} catch (CoreException e) {
			// A failed attribute read is logged and gives null, the same result as an unset script
			// path.
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	@Override
	public File resolveScriptPath(ILaunchConfiguration configuration, String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		String resolvedPath = path;
		try {
			// Substitution runs before the absolute check, so a variable that expands to an
			// absolute folder is not joined to the project.
			resolvedPath = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
		} catch (CoreException e) {
			// an undefined variable: the path stays as written
		}
		File file = new File(resolvedPath);
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		// A relative path with no project stays relative; java.io.File then resolves it against
		// the process's working directory.
		if (!file.isAbsolute() && project != null) {
			file = new File(project.getLocation().toFile(), resolvedPath);
		}
		return file;
	}

	@Override
	public String getOpenOCDScriptFilePath(ILaunchConfiguration configuration, File file) {
		if (file == null) {
			return "";
		}
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		// Normalizing drops . and .. segments, so /ws/proj/../proj/a.cfg still matches the project
		// prefix and is stored as a.cfg.
		Path path = file.getAbsoluteFile().toPath().normalize();
		if (project != null) {
			Path projectPath = project.getLocation().toFile().toPath();
			// Path.startsWith compares whole name elements, so /ws/proj2/a.cfg is not taken as
			// inside /ws/proj.
			if (path.startsWith(projectPath)) {
				return projectPath.relativize(path).toString();
			}
		}
		return path.toString();
	}
}
