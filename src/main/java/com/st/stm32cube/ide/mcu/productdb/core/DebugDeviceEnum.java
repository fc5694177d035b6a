package com.st.stm32cube.ide.mcu.productdb.core;

/**
 * A debug probe, with the OpenOCD interface script that drives it and the prefix of its
 * transports (a high-level adapter names them hla_swd and hla_jtag).
 */
public enum DebugDeviceEnum {
	ST_LINK("ST-LINK", "interface/stlink.cfg", "hla_");

	private final String label;
	private final String interfaceScript;
	private final String transportPrefix;

	DebugDeviceEnum(String label, String interfaceScript, String transportPrefix) {
		this.label = label;
		this.interfaceScript = interfaceScript;
		this.transportPrefix = transportPrefix;
	}

	/** @throws IllegalArgumentException for an unknown label */
	public static DebugDeviceEnum fromString(String label) {
		for (DebugDeviceEnum device : values()) {
			if (device.label.equals(label)) {
				return device;
			}
		}
		throw new IllegalArgumentException("Unknown debug device: " + label);
	}

	public String getInterfaceScript() {
		return interfaceScript;
	}

	public String getTransportPrefix() {
		return transportPrefix;
	}

	@Override
	public String toString() {
		return label;
	}
}
