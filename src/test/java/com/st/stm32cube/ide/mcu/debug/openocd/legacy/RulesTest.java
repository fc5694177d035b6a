/*
 * Checks the rules the launches depend on by calling each part directly instead of launching. It
 * covers the delegate's script generator, the resolver that turns script files into stored paths
 * and back, the Tcl interpreter that runs a script to read settings, and the helpers that split
 * options and build OpenOCD's argument lists. Every project name starts with "rules-", so these
 * tests share no configuration or script with the launch tests.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy;

import static com.st.stm32cube.ide.mcu.debug.openocd.legacy.Fixture.PREFIX;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDCmdGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.IMxUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.utils.CommandLineUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.jupiter.api.Test;

import tcl.lang.TclException;

/** The rules the jobs rest on: the generated script, the stored script path, the Tcl check, OpenOCD's arguments. */
class RulesTest {

	@Test
	void generatedScriptFollowsEveryOption() throws Exception {
		ILaunchConfigurationWorkingCopy wc = Fixture.configuration("rules-script").getWorkingCopy();
		wc.setAttribute(PREFIX + "DBG_INTERFACE", "JTAG");
		// The frequency is stored as a string with a decimal part but is expected as "adapter
		// speed 1125". The string flags "false" and "true" become 0 and 1 in the set lines.
		wc.setAttribute(PREFIX + "DBG_INTERFACE_FREQUENCY", "1125.0");
		wc.setAttribute(PREFIX + "DBG_LOW_POWER_MODE_ALLOWED", "false");
		wc.setAttribute(PREFIX + "DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", "true");
		wc.setAttribute(PREFIX + "DBG_DEVICE_SHAREABLE_ALLOWED", true);
		// The reset_config line expected for each reset mode.
		Map<ResetMode, String> resetConfigs = Map.of(ResetMode.CONNECT_UNDER_RESET, "srst_only srst_nogate connect_assert_srst",
				ResetMode.HARDWARE_RESET, "srst_only srst_nogate", ResetMode.SOFTWARE_SYSTEM_RESET, "none");
		MCUGDBJtagDSFLaunchConfigurationDelegate delegate = Fixture.delegate();
		for (ResetMode mode : ResetMode.values()) {
			// Each pass saves the configuration for one mode and takes a fresh working copy from
			// it for the next.
			wc.setAttribute(PREFIX + "DBG_RESET_MODE", mode.getConfigurationAttributeKey());
			ILaunchConfiguration config = wc.doSave();
			wc = config.getWorkingCopy();
			// generate writes "<configuration name>.cfg" in the project folder and returns that
			// file.
			File script = delegate.getOpenOCDScriptGenerator(config).generate();
			assertEquals(Fixture.script(Fixture.project("rules-script"), config.getName()), script);
			// Comment lines are dropped so that only commands are compared; the backend port
			// follows the same property as the probe server test and is 7184 when unset.
			List<String> lines = Files.readAllLines(script.toPath()).stream().filter(line -> !line.startsWith("#")).toList();
			// the clock and reset lines come after the target script, which would override them
			assertEquals(List.of("source [find interface/stlink.cfg]",
					"hla_stlink_backend tcp " + Integer.getInteger("stlinkserver.port", 7184),
					"transport select hla_jtag",
					"set ENABLE_LOW_POWER 0",
					"set STOP_WATCHDOG 1",
					"source [find target/stm32f4x.cfg]",
					"adapter speed 1125",
					"reset_config " + resetConfigs.get(mode)), lines, mode.toString());
		}
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "rules-unknown");
		// An unknown project makes generate return null instead of throwing; the working copy is
		// passed without saving.
		assertNull(delegate.getOpenOCDScriptGenerator(wc).generate());
	}

	@Test
	void storedScriptPathReadsBackToTheSameFile() throws Exception {
		ILaunchConfiguration config = Fixture.configuration("rules-paths");
		IProject project = Fixture.project("rules-paths");
		File folder = project.getLocation().toFile();
		IMxUOpenOCDEnvironmentVariableResolver resolver = Fixture.delegate().getOpenOCDEnvironmentVariableResolver();

		File inside = new File(folder, "scripts/board.cfg");
		// A path that leaves the project and comes back through ".." is normalized and stored
		// relative to the project, with the platform's separator.
		String stored = resolver.getOpenOCDScriptFilePath(config, new File(folder, "Debug/../scripts/board.cfg"));
		assertEquals("scripts" + File.separator + "board.cfg", stored);
		assertEquals(inside, resolver.resolveScriptPath(config, stored));

		// a sibling folder whose name starts with the project's is outside the project
		File outside = new File(folder.getParentFile(), "rules-paths-other/board.cfg");
		// A path outside the project is stored as given and read back unchanged.
		assertEquals(outside.getPath(), resolver.getOpenOCDScriptFilePath(config, outside));
		assertEquals(outside, resolver.resolveScriptPath(config, outside.getPath()));

		String openocdPath = VariablesPlugin.getDefault().getStringVariableManager().getValueVariable("openocd_path").getValue();
		// The resolver substitutes string variables such as openocd_path.
		assertEquals(new File(openocdPath, "board.cfg"), resolver.resolveScriptPath(config, "${openocd_path}/board.cfg"));

		// In the default scripting mode the script is the generated one; after switching to
		// user_provided, the stored relative path is used instead.
		assertEquals(Fixture.script(project, config.getName()), resolver.resolveOpenOCDScriptPath(config));
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		wc.setAttribute(PREFIX + "OPENOCD_SCRIPT_CHOICE", "user_provided");
		wc.setAttribute(PREFIX + "OPENOCD_SCRIPT", stored);
		assertEquals(inside, resolver.resolveOpenOCDScriptPath(wc.doSave()));
	}

	@Test
	void interpreterRejectsBrokenTclAndReadsTheShareableDevice() throws Exception {
		ILaunchConfigurationWorkingCopy wc = Fixture.configuration("rules-tcl").getWorkingCopy();
		MCUGDBJtagDSFLaunchConfigurationDelegate delegate = Fixture.delegate();
		File broken = new File(Fixture.project("rules-tcl").getLocation().toFile(), "broken.cfg");
		// The proc body is never closed, so running the script must fail with a Tcl error.
		Files.writeString(broken.toPath(), "proc reset_target {} {\n\treset halt\n");
		assertThrows(TclException.class, () -> delegate.getOpenOCDScriptInterpreter(wc, broken).run());

		// For each value, the generated script is run through the interpreter, which shows that
		// the flag reaches the script and is read back from it.
		for (boolean shareable : new boolean[] { true, false }) {
			wc.setAttribute(PREFIX + "DBG_DEVICE_SHAREABLE_ALLOWED", shareable);
			ILaunchConfiguration config = wc.doSave();
			IMxUOpenOCDScriptInterpreter interpreter = delegate.getOpenOCDScriptInterpreter(config,
					delegate.getOpenOCDScriptGenerator(config).generate());
			interpreter.run();
			assertEquals(shareable, interpreter.isShareableDeviceEnabled());
		}
	}

	@Test
	void openOcdArgumentsKeepQuotedSpansWholeAndEndTheRunWithExit() throws Exception {
		// The double space between tokens yields no empty argument, and the quotes are removed
		// while the quoted spans stay whole.
		assertArrayEquals(new String[] { "/opt/my tools/openocd", "-d2", "-c adapter speed 1000" },
				CommandLineUtils.argumentsToArray("\"/opt/my tools/openocd\"  -d2 \"-c adapter speed 1000\""));

		ILaunchConfiguration config = Fixture.configuration("rules-command");
		File script = Fixture.script(Fixture.project("rules-command"), config.getName());
		MCUOpenOCDCmdGenerator generator = new MCUOpenOCDCmdGenerator(config, script);
		IPath program = IPath.fromOSString("/work/my app/app.elf");
		// no port: OpenOCD keeps its own default, no gdb_port
		assertEquals(List.of("-f", script.getAbsolutePath()), generator.getDebugCmd(program, "", null));
		// Run options go between the script and the program, and the braces keep the space in "my
		// app" inside one path.
		assertEquals(List.of("-f", script.getAbsolutePath(), "-d2", "-c", "program {/work/my app/app.elf} verify reset exit"),
				generator.getRunCmd(program, new String[] { "-d2" }));
	}
}
