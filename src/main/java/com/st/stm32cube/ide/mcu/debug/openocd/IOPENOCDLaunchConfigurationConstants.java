package com.st.stm32cube.ide.mcu.debug.openocd;

import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode;

/**
 * Defaults of the OpenOCD launch configuration attributes.
 */
public interface IOPENOCDLaunchConfigurationConstants {

	String defaultGdbCommand = "gdb";
	/** openocd_path is a string variable declared in plugin.xml (OpenOCD's folder). */
	String defaultOpenOcdCommand = "${openocd_path}/openocd";
	String DEFAULT_OPENOCD_DEVICE = "ST-LINK";
	String DEFAULT_OPENOCD_INTERFACE = "SWD";
	/** kHz, one of the default interface's frequencies */
	String DEFAULT_OPENOCD_INTERFACE_FREQUENCY = "4000.0";
	String DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED = "true";
	String DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED = "true";
	String DEFAULT_OPENOCD_SCRIPTING_MODE = OpenOCDScriptingMode.AUTOMATED_BUILD.getConfigurationAttributeKey();

	/**
	 * How OpenOCD resets the target, with the arguments of OpenOCD's reset_config command.
	 */
	enum ResetMode {
		CONNECT_UNDER_RESET("connect_under_reset", "Connect under reset", "srst_only srst_nogate connect_assert_srst"),
		HARDWARE_RESET("hardware_reset", "Hardware reset", "srst_only srst_nogate"),
		SOFTWARE_SYSTEM_RESET("software_system_reset", "Software system reset", "none");

		private final String key;
		private final String label;
		private final String resetConfig;

		ResetMode(String key, String label, String resetConfig) {
			this.key = key;
			this.label = label;
			this.resetConfig = resetConfig;
		}

		public static ResetMode getDefault() {
			return SOFTWARE_SYSTEM_RESET;
		}

		/** @return the mode of that key, the default for an unknown key */
		public static ResetMode fromConfigurationAttributeKey(String key) {
			for (ResetMode mode : values()) {
				if (mode.key.equals(key)) {
					return mode;
				}
			}
			return getDefault();
		}

		public String getConfigurationAttributeKey() {
			return key;
		}

		public String getDecorationLabel() {
			return label;
		}

		public String getResetConfig() {
			return resetConfig;
		}
	}
}
