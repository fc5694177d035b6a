/*
 * Drives the OpenOCD launch delegate end to end inside the booted workbench. Fixture makes each
 * test's project by copying the sample build settings and program, and the delegate then creates
 * its configuration; tests change it through working copies and save it. The pre-launch check is
 * called directly to see which values it refuses and with which status code. Debug and run
 * launches are checked through the labelled processes they add and the Console text of the OpenOCD
 * process. Every test uses its own project name, so no two tests share a configuration or script
 * file.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy;

import static com.st.stm32cube.ide.mcu.debug.openocd.legacy.Fixture.PREFIX;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.oss.OpenOCDRuntimeProcess;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss.MCUDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 4: a new configuration, the pre-launch check, the debug and the run launch. */
class LaunchJobsTest {

	@Test
	void newConfigurationHasTheDefaultsAndItsGeneratedScript() throws Exception {
		// The configuration is named after the project plus " Debug", and its program is relative
		// to the project folder, matching the Debug/<name>.elf copy that Fixture made.
		ILaunchConfiguration config = Fixture.configuration("fresh");
		assertEquals("fresh Debug", config.getName());
		assertEquals(Fixture.type(), config.getType());
		assertEquals("Debug/fresh.elf", config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		assertEquals("/usr/bin/gdb", config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
		assertEquals("localhost", config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", ""));
		assertEquals(3333, config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0));
		assertEquals(IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand, config.getAttribute(PREFIX + "OPENOCD_NAME", ""));
		assertEquals("SWD", config.getAttribute(PREFIX + "DBG_INTERFACE", ""));
		assertEquals("ST-LINK", config.getAttribute(PREFIX + "DBG_DEVICE", ""));
		assertEquals(IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE, config.getAttribute(PREFIX + "OPENOCD_SCRIPT_CHOICE", ""));
		// Only a file name is stored; Fixture.script resolves it in the project folder, so
		// creating the configuration has already written the generated script.
		assertEquals("fresh Debug.cfg", config.getAttribute(PREFIX + "OPENOCD_SCRIPT", ""));
		assertTrue(Fixture.script(Fixture.project("fresh"), "fresh Debug").isFile());
	}

	@Test
	void preLaunchCheckRefusesWhatCannotRun() throws Exception {
		ILaunchConfiguration config = Fixture.configuration("checked");
		MCUGDBJtagDSFLaunchConfigurationDelegate delegate = Fixture.delegate();
		File script = Fixture.script(Fixture.project("checked"), "checked Debug");
		// Deleting the script first shows that the check writes it again, rather than finding the
		// one written when the configuration was created.
		assertTrue(script.delete());
		// automated mode writes the script again and names the process factory
		assertTrue(delegate.preLaunchCheck(config, "debug", new NullProgressMonitor()));
		assertTrue(script.isFile());
		// The factory id is read back from the same configuration, so the check must have saved
		// it; the base class sets it before doing anything else.
		assertEquals("com.st.stm32cube.ide.mcu.debug.openocd.legacy.oss.MCUGdbProcessFactory",
				config.getAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, ""));

		// Each call below saves into the same stored configuration and expects the check to throw:
		// a missing user script gives 201, an OpenOCD command that does not exist or is not a
		// program gives 200, and an unknown project gives 0.
		assertEquals(201, refusal(config, PREFIX + "OPENOCD_SCRIPT_CHOICE", "user_provided", PREFIX + "OPENOCD_SCRIPT", "missing.cfg"));
		assertEquals(200, refusal(config, PREFIX + "OPENOCD_NAME", "/nonexistent/openocd -d2"));
		// The script file exists but is not a program, so an existing path alone is not enough to
		// pass.
		assertEquals(200, refusal(config, PREFIX + "OPENOCD_NAME", script.getPath()));
		// With no such project, the base class leaves the relative program path unresolved and
		// aborts with code 0 in checkBinaryDetails.
		assertEquals(0, refusal(config, "org.eclipse.cdt.launch.PROJECT_ATTR", "gone"));
	}

	/** The status code of the check's refusal once the attributes are set. */
	private static int refusal(ILaunchConfiguration config, String... attributesAndValues) throws Exception {
		// The arguments come in pairs, an attribute key followed by its string value.
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		for (int i = 0; i < attributesAndValues.length; i += 2) {
			wc.setAttribute(attributesAndValues[i], attributesAndValues[i + 1]);
		}
		ILaunchConfiguration saved = wc.doSave();
		// assertThrows fails the test if the check returns instead of refusing.
		CoreException e = assertThrows(CoreException.class, () -> Fixture.delegate().preLaunchCheck(saved, "debug", new NullProgressMonitor()));
		return e.getStatus().getCode();
	}

	@Test
	void preLaunchCheckChoosesTheStoredProbeOnTheProbeServer() throws Exception {
		// Two probes, given as id=usbKey, so choosing the wrong one would answer with key-a.
		int port = Fixture.probeServer("PROBE-A=key-a", "PROBE-B=key-b");
		// This property points the probe table and the generated script at the server; it is
		// cleared afterwards because RulesTest expects the default port when it is unset.
		System.setProperty("stlinkserver.port", Integer.toString(port));
		try {
			ILaunchConfigurationWorkingCopy wc = Fixture.configuration("shared").getWorkingCopy();
			// the probe table reads the server's probes, as the Debugger tab does
			for (int i = 0; i < 50 && STLinkModelProvider.INSTANCE.getSTLinks().stream().noneMatch(p -> p.getID().equals("PROBE-B")); i++) {
				Thread.sleep(100);
				STLinkModelProvider.INSTANCE.updateSTLinks();
			}
			wc.setAttribute(PREFIX + "DBG_DEVICE_SHAREABLE_ALLOWED", true);
			wc.setAttribute(MCUDebuggerTab.STLINK_SELECTED, "PROBE-B");
			assertTrue(Fixture.delegate().preLaunchCheck(wc.doSave(), "debug", new NullProgressMonitor()));
			// The server reports the USB key of the probe the check chose, which proves that the
			// stored id PROBE-B was mapped to key-b.
			assertEquals("OK key-b", Fixture.ask(port, "chosen"));
		} finally {
			System.clearProperty("stlinkserver.port");
		}
	}

	/** A configuration of a new project whose user-provided script, a copy of the generated one, has a folder of its own. */
	private static ILaunchConfigurationWorkingCopy withUserScript(String projectName) throws Exception {
		// Creates the generated script, copies it to scripts/board.cfg, and stores that path
		// relative to the project folder.
		ILaunchConfigurationWorkingCopy wc = Fixture.configuration(projectName).getWorkingCopy();
		File scripts = new File(Fixture.project(projectName).getLocation().toFile(), "scripts");
		// mkdir fails if the folder already exists, so each project name can be used once per run;
		// Fixture clears the run folder when the class loads.
		assertTrue(scripts.mkdir());
		Files.copy(Fixture.script(Fixture.project(projectName), wc.getName()).toPath(), new File(scripts, "board.cfg").toPath());
		wc.setAttribute(PREFIX + "OPENOCD_SCRIPT_CHOICE", "user_provided");
		wc.setAttribute(PREFIX + "OPENOCD_SCRIPT", "scripts/board.cfg");
		return wc;
	}

	@Test
	void debugLaunchStartsOpenOcdThenGdbAndEndingGdbEndsBoth() throws Exception {
		ILaunchConfigurationWorkingCopy wc = withUserScript("debugged");
		// The quotes keep "-c adapter speed 1000" as one option; the expected arguments put it
		// after the script and before the gdb_port the delegate adds for the default port 3333.
		wc.setAttribute(PREFIX + "OPENOCD_OTHER_OPTIONS", "-d2 \"-c adapter speed 1000\"");
		ILaunch launch = wc.doSave().launch("debug", new NullProgressMonitor());
		assertInstanceOf(MCUGdbLaunch.class, launch);
		IProcess openocd = process(launch, "openocd");
		IProcess gdb = process(launch, "gdb");
		assertInstanceOf(OpenOCDRuntimeProcess.class, openocd);
		assertInstanceOf(GDBProcess.class, gdb);
		IPath scripts = Fixture.project("debugged").getLocation().append("scripts");
		// Waits until OpenOCD reports that it is listening, so the earlier argument and folder
		// lines are already in the Console.
		String output = output(openocd, "Listening on port 3333");
		assertTrue(output.contains("arguments: -f " + scripts.append("board.cfg").toOSString() + " -d2 -c adapter speed 1000 -c gdb_port 3333"), output);
		// In a debug launch, OpenOCD runs in the folder of the user script.
		assertTrue(output.contains("folder: " + scripts.toOSString()), output);
		// Ending only GDB must also end OpenOCD.
		gdb.terminate();
		awaitTermination(openocd);
	}

	@Test
	void runLaunchProgramsTheProgramFromTheProjectFolder() throws Exception {
		ILaunch launch = withUserScript("ran").doSave().launch("run", new NullProgressMonitor());
		IProject project = Fixture.project("ran");
		String output = output(process(launch, "openocd"), "program");
		// The absolute program path is wrapped in braces so that spaces in it survive, and "verify
		// reset exit" ends OpenOCD once programming is done.
		assertTrue(output.contains("-c program {" + project.getLocation().append("Debug/ran.elf").toOSString() + "} verify reset exit"), output);
		// A run launch uses the project folder rather than the script folder; the trailing newline
		// keeps a longer path such as the scripts folder from matching.
		assertTrue(output.contains("folder: " + project.getLocation().toOSString() + "\n"), output);
		launch.terminate();
	}

	@Test
	void openOcdThatEndsWithAnErrorCodeFailsTheLaunch() throws Exception {
		ILaunchConfigurationWorkingCopy wc = Fixture.configuration("failed").getWorkingCopy();
		// This extra option names a script OpenOCD cannot find, so OpenOCD exits with an error
		// before GDB starts.
		wc.setAttribute(PREFIX + "OPENOCD_OTHER_OPTIONS", "-f nothere.cfg");
		CoreException e = assertThrows(CoreException.class, () -> wc.doSave().launch("debug", new NullProgressMonitor()));
		assertEquals(666, e.getStatus().getCode());
		// The message ends with OpenOCD's exit code followed by its own error line.
		assertTrue(e.getMessage().endsWith(" ended with code 1\nError: Can't find nothere.cfg\n"), e.getMessage());
	}

	@Test
	void cancelledLaunchEndsOpenOcd() throws Exception {
		ILaunchConfiguration config = Fixture.configuration("cancelled");
		MCUGDBJtagDSFLaunchConfigurationDelegate delegate = Fixture.delegate();
		// The delegate is called directly instead of through the configuration, so the monitor can
		// be cancelled before the launch begins.
		ILaunch launch = delegate.getLaunch(config, "debug");
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		delegate.launch(config, "debug", launch, monitor);
		// OpenOCD is still started and must end by itself, and no GDB process may be added.
		awaitTermination(process(launch, "openocd"));
		assertFalse(Arrays.asList(launch.getProcesses()).stream().anyMatch(p -> "gdb".equals(p.getLabel())));
	}

	private static void awaitTermination(IProcess process) throws InterruptedException {
		// Waits for up to 100 polls of 100 ms, about ten seconds.
		for (int i = 0; i < 100 && !process.isTerminated(); i++) {
			Thread.sleep(100);
		}
		assertTrue(process.isTerminated());
	}

	private static IProcess process(ILaunch launch, String label) {
		// orElseThrow fails the test when no process has this label.
		return Arrays.stream(launch.getProcesses()).filter(p -> label.equals(p.getLabel())).findFirst().orElseThrow();
	}

	/** What the process printed in its Console. */
	private static String output(IProcess process, String awaited) throws Exception {
		String output = "";
		for (int i = 0; i < 100 && !output.contains(awaited); i++) {
			Thread.sleep(100);
			// The Console is read on the UI thread. While no text console exists yet, the result
			// is empty. The loop returns the last text it read even if the awaited text never
			// arrives, so the callers' assertions print it.
			output = Fixture.ui(() -> DebugUITools.getConsole(process) instanceof TextConsole console ? console.getDocument().get() : "");
		}
		return output;
	}
}
