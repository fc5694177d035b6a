/*
 * Gives each configuration a new common OpenOCD setup manager; the configuration itself is not
 * consulted.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.setup;

import org.eclipse.debug.core.ILaunchConfiguration;

public class MCUDebugOpenOCDSetupManagerFactory {

	/** Every configuration gets the common setup. */
	public static MCUDebugOpenOCDCommonSetupManager createOpenOCDSetupManager(ILaunchConfiguration configuration) {
		return new MCUDebugOpenOCDCommonSetupManager();
	}
}
