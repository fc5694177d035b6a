/*
 * Exposes a main tab as a launch tab and lets callers fill its defaults into a configuration.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

public interface IMxUMainTab {
	AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab();

	void doSetDefaults(ILaunchConfigurationWorkingCopy configuration);
}
