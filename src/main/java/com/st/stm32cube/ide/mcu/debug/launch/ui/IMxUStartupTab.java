/*
 * Exposes a startup tab as a launch tab and lets callers fill its defaults into a configuration.
 */
package com.st.stm32cube.ide.mcu.debug.launch.ui;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;

public interface IMxUStartupTab {
	AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab();

	void doSetDefaults(ILaunchConfigurationWorkingCopy configuration);
}
