package com.st.stm32cube.ide.mcu.toolchain;

/**
 * The ids under which a toolchain is known to the managed build.
 */
public interface IToolChainInfo {

	String getMcuToolchainExeId();

	String getMcuToolchainBaseId();

	String getBuildOptionPrefixId();

	String getBuildOptionPathId();
}
