/*
 * Generates the configuration's OpenOCD script from its prefixed attributes and the MCU found
 * through its build configuration, writing it to the local script file in the project folder.
 * generate reads every setting first, appends the lines in a fixed order, then writes the text in
 * one call. A missing project or MCU gives null without logging. An unreadable attribute, a
 * frequency that is not a number, or a failed write is logged and also gives null.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.engine.generator;

import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;
import com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Writes the configuration's local script in OpenOCD's Tcl: the probe's interface script, the
 * transport, the flags that the target scripts read, the MCU family's target script, then the
 * clock and reset settings, which override the target script's own.
 */
public class MCUOpenOCDScriptGenerator implements IMxUOpenOCDScriptGenerator {

	/** OpenOCD's command that reaches an ST-LINK through the probe server ("tcp [port]"). */
	public static final String SHAREABLE_DEVICE_COMMAND = "hla_stlink_backend";

	/**
	 * Every attribute read here is this prefix followed by a short key such as DBG_DEVICE.
	 */
	private static final String ATTRIBUTE_PREFIX = "com.st.stm32cube.ide.mcu.debug.openocd.";

	private final ILaunchConfiguration configuration;

	public MCUOpenOCDScriptGenerator(ILaunchConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public File generate() {
		File scriptFile = IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration);
		Mcu mcu = MCUDebugPlugin.getMcuFromConfig(configuration).orElse(null);
		if (scriptFile == null || mcu == null) {
			return null;
		}
		try {
			String device = attribute("DBG_DEVICE", DEFAULT_OPENOCD_DEVICE);
			// An attribute stored as an empty string also falls back to the default probe, not
			// only a missing one.
			DebugDeviceEnum probe = DebugDeviceEnum.fromString(device.isEmpty() ? DEFAULT_OPENOCD_DEVICE : device);
			DebugInterfaceEnum debugInterface = DebugInterfaceEnum.fromString(attribute("DBG_INTERFACE", DEFAULT_OPENOCD_INTERFACE));
			double frequency = Double.parseDouble(attribute("DBG_INTERFACE_FREQUENCY", DEFAULT_OPENOCD_INTERFACE_FREQUENCY));
			ResetMode resetMode = ResetMode.fromConfigurationAttributeKey(
					attribute("DBG_RESET_MODE", ResetMode.getDefault().getConfigurationAttributeKey()));
			StringBuilder script = new StringBuilder();
			script.append("# OpenOCD script of the launch configuration \"").append(configuration.getName())
					.append("\", generated: changes are overwritten\n");
			script.append("source [find ").append(probe.getInterfaceScript()).append("]\n");
			// The shareable flag is a boolean attribute, read directly with a false default rather
			// than through the string helper.
			if (configuration.getAttribute(ATTRIBUTE_PREFIX + "DBG_DEVICE_SHAREABLE_ALLOWED", false)) {
				script.append("# Shareable device: the probe is reached through the probe server\n");
				script.append(SHAREABLE_DEVICE_COMMAND).append(" tcp ").append(STLinkTcpClient.getSTLinkServerPort()).append('\n');
			}
			// The lower-cased interface name is appended straight to the probe's prefix, with no
			// separator added.
			script.append("transport select ").append(probe.getTransportPrefix()).append(debugInterface.toString().toLowerCase()).append('\n');
			// Tcl flags are 1 or 0; anything but a case-insensitive "true" gives 0.
			script.append("set ENABLE_LOW_POWER ").append(flag("DBG_LOW_POWER_MODE_ALLOWED", DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED)).append('\n');
			script.append("set STOP_WATCHDOG ").append(flag("DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED)).append('\n');
			script.append("source [find ").append(mcu.getTargetScript()).append("]\n");
			// These two follow the target script so their values replace any it sets; the kHz
			// value is rounded, so the default "4000.0" gives 4000 and 4000.6 would give 4001.
			script.append("adapter speed ").append(Math.round(frequency)).append('\n');
			script.append("reset_config ").append(resetMode.getResetConfig()).append('\n');
			// Files.writeString replaces an existing file's contents and writes UTF-8.
			Files.writeString(scriptFile.toPath(), script);
			return scriptFile;
		} catch (CoreException | IOException | IllegalArgumentException e) {
			MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
			return null;
		}
	}

	private String attribute(String name, String defaultValue) throws CoreException {
		return configuration.getAttribute(ATTRIBUTE_PREFIX + name, defaultValue);
	}

	private int flag(String name, String defaultValue) throws CoreException {
		return Boolean.parseBoolean(attribute(name, defaultValue)) ? 1 : 0;
	}
}
