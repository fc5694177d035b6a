/*
 * Lists the debug links, each with its label, its default clock and the clock frequencies offered,
 * all in kHz. fromString maps a product-data label to a constant, and getReadableFrequency formats
 * a kHz value for display.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * A debug link, with the clock frequencies (kHz) that the probe offers on it.
 */
public enum DebugInterfaceEnum {
	/**
	 * The first number is the default; it is repeated in the varargs list so it is also in the
	 * supported set.
	 */
	SWD("SWD", 4000.0, 4000.0, 1800.0, 950.0, 480.0, 240.0, 125.0, 100.0, 50.0, 25.0, 15.0, 5.0),
	JTAG("JTAG", 9000.0, 9000.0, 4500.0, 2250.0, 1125.0, 562.0, 281.0, 140.0);

	private final String label;
	private final Double defaultFrequency;
	private final Set<Double> frequencies;

	DebugInterfaceEnum(String label, Double defaultFrequency, Double... frequencies) {
		this.label = label;
		this.defaultFrequency = defaultFrequency;
		// A TreeSet keeps the frequencies in ascending order and drops repeats.
		this.frequencies = new TreeSet<>(Arrays.asList(frequencies));
	}

	/** @throws IllegalArgumentException for an unknown label */
	public static DebugInterfaceEnum fromString(String label) {
		for (DebugInterfaceEnum debugInterface : values()) {
			if (debugInterface.label.equals(label)) {
				return debugInterface;
			}
		}
		throw new IllegalArgumentException("Unknown debug interface: " + label);
	}

	public Set<Double> getSupportedFrequencySet() {
		return frequencies;
	}

	public Double getDefaultSupportedFrequency() {
		return defaultFrequency;
	}

	/** @return e.g. "1.8 MHz" for 1800.0, "950 kHz" for 950.0 */
	public static String getReadableFrequency(Double frequency) {
		// Values from 1000 up are shown in MHz: 4500.0 gives 4.5 MHz and 4000.0 gives 4 MHz, while
		// 562.0 gives 562 kHz.
		boolean mega = frequency >= 1000;
		return BigDecimal.valueOf(mega ? frequency / 1000 : frequency).stripTrailingZeros().toPlainString()
				+ (mega ? " MHz" : " kHz");
	}

	@Override
	public String toString() {
		return label;
	}
}
