package com.st.stm32cube.ide.mcu.productdb.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * A board of the product data (productdb.properties beside this class).
 */
public class Board {

	static final Properties DATA = new Properties();

	static {
		try (InputStream in = Board.class.getResourceAsStream("productdb.properties")) {
			DATA.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final String mcuName;
	private final DebugInterfaceEnum debugInterface;
	private final DebugDeviceEnum debugDevice;
	private final DebugInterfaceEnum[] debugInterfaces;

	private Board(String key) {
		mcuName = DATA.getProperty(key + "mcu");
		debugInterface = DebugInterfaceEnum.fromString(DATA.getProperty(key + "interface"));
		String device = DATA.getProperty(key + "device", "");
		debugDevice = device.isEmpty() ? null : DebugDeviceEnum.fromString(device);
		debugInterfaces = interfaces(DATA.getProperty(key + "interfaces"));
	}

	/** @return the board of that name, or null when the product data does not know it */
	public static Board get(String name) {
		return DATA.containsKey("board." + name + ".interface") ? new Board("board." + name + ".") : null;
	}

	static DebugInterfaceEnum[] interfaces(String list) {
		return Arrays.stream(list.split(",")).map(String::trim).map(DebugInterfaceEnum::fromString)
				.toArray(DebugInterfaceEnum[]::new);
	}

	public String getMcuName() {
		return mcuName;
	}

	public DebugInterfaceEnum getDebugInterface() {
		return debugInterface;
	}

	/** @return the probe on the board, or null when the board has none */
	public DebugDeviceEnum getDebugDevice() {
		return debugDevice;
	}

	public DebugInterfaceEnum[] getDebugInterfaces() {
		return debugInterfaces;
	}
}
