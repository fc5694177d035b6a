/*
 * Supplies the managed-build ids of the MCU GNU toolchain through one constant IToolChainInfo.
 */
package com.st.stm32cube.ide.mcu.toolchain;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class ToolChainHelper {

	/**
	 * Each getter returns a fixed id, so one shared instance serves every caller.
	 */
	private static final IToolChainInfo MCU_TOOLCHAIN = new IToolChainInfo() {
		@Override
		public String getMcuToolchainExeId() {
			return "com.st.stm32cube.ide.mcu.gnu.managedbuild.toolchain.exe";
		}

		@Override
		public String getMcuToolchainBaseId() {
			return "com.st.stm32cube.ide.mcu.gnu.managedbuild.toolchain.base";
		}

		@Override
		public String getBuildOptionPrefixId() {
			return "com.st.stm32cube.ide.mcu.option.internal.toolchain.prefix";
		}

		@Override
		public String getBuildOptionPathId() {
			return "com.st.stm32cube.ide.mcu.option.internal.toolchain.path";
		}
	};

	/** The MCU toolchain is the only one this plug-in knows, whatever the configuration. */
	public static IToolChainInfo getToolChainInfo(IConfiguration configuration) {
		// The configuration argument is not read, so a null gives the same result.
		return MCU_TOOLCHAIN;
	}
}
