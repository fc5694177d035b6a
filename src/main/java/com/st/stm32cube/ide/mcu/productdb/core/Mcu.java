package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * An MCU of the product data, with the OpenOCD target script of its family.
 */
public class Mcu {

	private final DebugInterfaceEnum[] debugInterfaces;
	private final String targetScript;

	private Mcu(String key) {
		debugInterfaces = Board.interfaces(Board.DATA.getProperty(key + "interfaces"));
		targetScript = Board.DATA.getProperty(key + "target");
	}

	/** @return the MCU of that name, or null when the product data does not know it */
	public static Mcu get(String name) {
		return Board.DATA.containsKey("mcu." + name + ".target") ? new Mcu("mcu." + name + ".") : null;
	}

	public DebugInterfaceEnum[] getDebugInterfaces() {
		return debugInterfaces;
	}

	public String getTargetScript() {
		return targetScript;
	}
}
