/*
 * Tab group hook that fills a new configuration's defaults for a given project.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public interface IMxUGDBJtagLaunchConfigurationTabGroup {
	void setDefaults(IProject project, ILaunchConfigurationWorkingCopy configuration);
}
