package com.st.stm32cube.ide.mcu.debug.openocd.setup;

/**
 * The OpenOCD setup of a configuration.
 */
public class MCUDebugOpenOCDCommonSetupManager {

	/**
	 * Where the OpenOCD script comes from: generated from the configuration, or given by the user.
	 */
	public enum OpenOCDScriptingMode {
		AUTOMATED_BUILD("automated"),
		END_USER_PROVIDED("user_provided");

		private final String key;

		OpenOCDScriptingMode(String key) {
			this.key = key;
		}

		/** @return the mode of that key, or null for an unknown key */
		public static OpenOCDScriptingMode fromConfigurationAttributeKey(String key) {
			for (OpenOCDScriptingMode mode : values()) {
				if (mode.key.equals(key)) {
					return mode;
				}
			}
			return null;
		}

		public String getConfigurationAttributeKey() {
			return key;
		}
	}
}
