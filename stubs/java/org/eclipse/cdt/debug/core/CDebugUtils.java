// Stand-in for Eclipse CDT (not served by any registry here): reads the program of a launch.
package org.eclipse.cdt.debug.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {

	/**
	 * The program path, string variables substituted; a relative path is taken in the project's
	 * folder. Null when no program is set.
	 */
	public static IPath getProgramPath(ILaunchConfiguration configuration) throws CoreException {
		String programName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "");
		programName = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(programName).trim();
		if (programName.isEmpty()) {
			return null;
		}
		IPath programPath = IPath.fromOSString(programName);
		String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, "");
		if (!programPath.isAbsolute() && !projectName.isEmpty()) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project.getLocation() != null) {
				programPath = project.getLocation().append(programPath);
			}
		}
		return programPath;
	}
}
