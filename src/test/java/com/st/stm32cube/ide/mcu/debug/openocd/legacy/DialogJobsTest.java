/*
 * Drives the real Debug Configurations dialog: one dialog is opened before all tests and closed
 * after them, and each test loads a fixture configuration into it, works the Debugger tab's
 * widgets by field name and checks the attributes saved on apply. Clicks are simulated by setting
 * a button's state and firing a Selection event. Because the dialog is shared, each test switches
 * its input through show instead of opening a dialog of its own.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy;

import static com.st.stm32cube.ide.mcu.debug.openocd.legacy.Fixture.PREFIX;
import static com.st.stm32cube.ide.mcu.debug.openocd.legacy.Fixture.field;
import static com.st.stm32cube.ide.mcu.debug.openocd.legacy.Fixture.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss.MCUDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.ManagerSTLinkCheckboxTableViewer;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 5 to 11, in the real Debug Configurations dialog. */
@SuppressWarnings("restriction")
class DialogJobsTest {
	/**
	 * Shared by every test; it stays null if the dialog does not appear within the wait.
	 */
	private static LaunchConfigurationsDialog dialog;

	@BeforeAll
	static void openDialog() throws Exception {
		ILaunchConfiguration config = Fixture.configuration("dialog");
		// The open call runs through asyncExec because it returns only when the dialog closes.
		Fixture.display().asyncExec(() -> DebugUITools.openLaunchConfigurationDialogOnGroup(
				PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), new StructuredSelection(config),
				"org.eclipse.debug.ui.launchGroup.debug"));
		// Polls up to 100 times at 100 ms, about ten seconds, until the dialog is visible.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			dialog = ui(() -> (LaunchConfigurationsDialog) LaunchConfigurationsDialog.getCurrentlyVisibleLaunchConfigurationDialog());
		}
	}

	@AfterAll
	static void closeDialog() throws Exception {
		ui(() -> dialog.close());
	}

	/** Shows the configuration in the dialog and returns its Debugger tab. */
	private static MCUDebuggerTab show(ILaunchConfiguration config) throws Exception {
		return ui(() -> {
			dialog.getTabViewer().setInput(config);
			// Index 1 is the Debugger tab, second in the Main, Debugger, Startup, Source, Common
			// order that the first test asserts.
			dialog.setActiveTab(1);
			return (MCUDebuggerTab) dialog.getTabs()[1];
		});
	}

	private static ILaunchConfiguration apply() throws Exception {
		// Returns the configuration saved from the tab values, and the tests read attributes from
		// it rather than from the one shown.
		return ui(() -> dialog.getTabViewer().handleApplyPressed());
	}

	private static void click(Button button, boolean selection) {
		// Setting the selection alone fires no listener; the explicit Selection event makes the
		// tab react as it would to a real click.
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void type(MCUDebuggerTab tab, String textField, String text) throws Exception {
		ui(() -> {
			((Text) field(tab, textField)).setText(text);
			return null;
		});
	}

	private static String error(MCUDebuggerTab tab) throws Exception {
		// Null stands for a valid tab, so assertNull(error(tab)) checks that the page accepts its
		// values.
		return ui(() -> tab.isValid(null) ? null : tab.getErrorMessage());
	}

	@Test
	void dialogShowsTheTabsAndTheDebuggerTabWritesTheConfigurationBack() throws Exception {
		ILaunchConfiguration config = Fixture.configuration("shown");
		MCUDebuggerTab tab = show(config);
		assertEquals(List.of("Main", "Debugger", "Startup", "Source", "Common"),
				ui(() -> Arrays.stream(dialog.getTabs()).map(ILaunchConfigurationTab::getName).toList()));
		assertEquals("/usr/bin/gdb", ui(() -> ((Text) field(tab, "gdbCommand")).getText()));
		assertEquals("3333", ui(() -> ((Text) field(tab, "portNumber")).getText()));
		assertEquals("shown Debug.cfg", ui(() -> ((Text) field(tab, "configurationFileText")).getText()));
		assertEquals("SWD", ui(() -> ((org.eclipse.jface.viewers.ComboViewer) field(tab, "comboDbgIF")).getCombo().getText()));
		type(tab, "portNumber", "4444");
		type(tab, "textOptionsDbg", "-d3");
		ui(() -> {
			click(field(tab, "enableLowPowerModeDebugButton"), false);
			return null;
		});
		ILaunchConfiguration saved = apply();
		assertEquals(4444, saved.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0));
		assertEquals("-d3", saved.getAttribute(PREFIX + "OPENOCD_OTHER_OPTIONS", ""));
		assertEquals("false", saved.getAttribute(PREFIX + "DBG_LOW_POWER_MODE_ALLOWED", ""));
		// The frequency was left as loaded, so the SWD default is saved in the Double's string
		// form, 4000.0.
		assertEquals("4000.0", saved.getAttribute(PREFIX + "DBG_INTERFACE_FREQUENCY", ""));
	}

	@Test
	void validationReportsEachFaultyField() throws Exception {
		MCUDebuggerTab tab = show(Fixture.configuration("validated"));
		// An empty port is a warning, not an error, so error returns null while getWarningMessage
		// holds the message.
		type(tab, "portNumber", "");
		assertNull(error(tab));
		assertEquals(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_PortNumber_Text_Not_Specified, ui(() -> tab.getWarningMessage()));
		type(tab, "portNumber", "33a");
		assertEquals(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_PortNumber_Text_Not_Valid, error(tab));
		// Each field is made valid again before the next one is cleared, so each assertion sees a
		// single fault.
		type(tab, "portNumber", "3333");
		type(tab, "gdbCommand", "");
		assertEquals(UiMessages.LaunchConfigurationDebuggerTab_Gdb_Command_Not_Specified, error(tab));
		type(tab, "gdbCommand", "gdb");
		type(tab, "openOCDCommand", "");
		assertEquals(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Command_Not_Specified, error(tab));
		type(tab, "openOCDCommand", "openocd");
		assertNull(error(tab));
	}

	@Test
	void scriptingModeSwitchesTheScriptAndRescansAUserScript() throws Exception {
		MCUDebuggerTab tab = show(Fixture.configuration("scripted"));
		Text path = ui(() -> field(tab, "configurationFileText"));
		// In generated-script mode the path field is read-only; it becomes editable in
		// user-provided mode.
		assertFalse(ui(() -> path.getEditable()));
		Button showOptions = ui(() -> field(tab, "generatorShowOptionGroupBtn"));
		Control options = ui(() -> field(tab, "generatorOptionGroup"));
		ui(() -> {
			click(showOptions, true);
			return null;
		});
		// laid out at once, without a resize of the dialog
		assertTrue(ui(() -> options.getVisible() && options.getSize().y > 0));

		File folder = Fixture.project("scripted").getLocation().toFile();
		// broken.cfg has an unclosed brace and shared.cfg sets a TCP backend; they drive the
		// warning for a script the tab cannot interpret and the shareable-device detection.
		Files.writeString(new File(folder, "broken.cfg").toPath(), "proc broken {\n");
		Files.writeString(new File(folder, "shared.cfg").toPath(), "source [find interface/stlink.cfg]\nhla_stlink_backend tcp 7184\n");
		ui(() -> {
			click(field(tab, "endUserProvidedScriptingModeBtn"), true);
			return null;
		});
		assertTrue(ui(() -> path.getEditable()));
		assertFalse(ui(() -> options.getVisible()));
		// A relative name is looked up in the project folder, where missing.cfg does not exist.
		type(tab, "configurationFileText", "missing.cfg");
		assertEquals(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Msg, error(tab));
		type(tab, "configurationFileText", new File(folder, "broken.cfg").getPath());
		// An absolute path inside the project is shown back in its project-relative form.
		assertEquals("broken.cfg", ui(() -> path.getText()));
		assertNull(error(tab));
		// The script is accepted, yet its warning must be visible and laid out.
		Control warning = ui(() -> field(tab, "nonInterpretableConfigurationScriptFileWarningComposite"));
		assertTrue(ui(() -> warning.getVisible() && warning.getSize().y > 0));
		type(tab, "configurationFileText", "shared.cfg");
		assertFalse(ui(() -> warning.getVisible()));
		assertTrue(ui(() -> ((Button) field(tab, "enableShareableDeviceOptionButton")).getSelection()));
		// The saved choice and path are checked, with the path kept relative.
		ILaunchConfiguration saved = apply();
		assertEquals("user_provided", saved.getAttribute(PREFIX + "OPENOCD_SCRIPT_CHOICE", ""));
		assertEquals("shared.cfg", saved.getAttribute(PREFIX + "OPENOCD_SCRIPT", ""));
	}

	@Test
	void groupApplyReplacesAnOldGeneratedScriptWithTheLocalOne() throws Exception {
		IProject project = Fixture.project("moved");
		ILaunchConfigurationWorkingCopy wc = Fixture.configuration("moved").getWorkingCopy();
		// The stored path names old.cfg, a generated-looking script, while the local script is
		// deleted before saving.
		wc.setAttribute(PREFIX + "OPENOCD_SCRIPT", "old.cfg");
		File old = new File(project.getLocation().toFile(), "old.cfg");
		Files.writeString(old.toPath(), "# generated\n");
		File local = Fixture.script(project, "moved Debug");
		assertTrue(local.delete());
		ILaunchConfiguration config = wc.doSave();
		show(config);
		// Apply must store the local script name, delete old.cfg and write the local file again.
		apply();
		assertEquals("moved Debug.cfg", config.getAttribute(PREFIX + "OPENOCD_SCRIPT", ""));
		assertFalse(old.exists());
		assertTrue(local.isFile());
	}

	@Test
	void removalDeletesTheGeneratedScriptThatNoOtherConfigurationUses() throws Exception {
		IProject project = Fixture.project("removed");
		ILaunchConfiguration first = Fixture.configuration("removed");
		ILaunchConfiguration second = Fixture.configuration("removed");
		ILaunchConfiguration third = Fixture.configuration("removed");
		ILaunchConfigurationWorkingCopy wc = second.getWorkingCopy();
		wc.setAttribute(PREFIX + "OPENOCD_SCRIPT", "removed Debug.cfg");
		wc.doSave();
		// The tab must be showing for the removal handling under test to act; it is turned off
		// again below.
		show(second);
		// Deleting first keeps removed Debug.cfg, which second still names as its script.
		first.delete();
		assertTrue(Fixture.script(project, "removed Debug").isFile());
		// A script named after second is written so that its deletion can be observed.
		Files.writeString(Fixture.script(project, second.getName()).toPath(), "# generated\n");
		second.delete();
		assertFalse(Fixture.script(project, second.getName()).exists());
		// the closed tabs no longer act on a removal
		ui(() -> {
			dialog.getTabViewer().setInput(null);
			return null;
		});
		third.delete();
		assertTrue(Fixture.script(project, third.getName()).isFile());
	}

	@Test
	void variablesButtonAppendsTheChosenVariable() throws Exception {
		MCUDebuggerTab tab = show(Fixture.configuration("variables"));
		// The trailing space stays, so the chosen variable is appended as a separate word: openocd
		// ${openocd_path}.
		type(tab, "openOCDCommand", "openocd ");
		ui(() -> {
			Composite row = ((Text) field(tab, "openOCDCommand")).getParent();
			// The variables button is taken as the fourth child of the command row, so this index
			// depends on the row layout.
			Button variables = (Button) row.getChildren()[3];
			// chooses the variable in the dialog once its list is filled
			variables.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = variables.getDisplay().getActiveShell();
					Table table = shell == null ? null : find(shell, Table.class);
					TableItem item = table == null ? null
							: Arrays.stream(table.getItems()).filter(i -> i.getText().startsWith("openocd_path")).findFirst().orElse(null);
					// Until the active shell shows a row starting with openocd_path, the runnable
					// queues itself again every 100 ms.
					if (item == null) {
						variables.getDisplay().timerExec(100, this);
						return;
					}
					table.setSelection(item);
					table.notifyListeners(SWT.Selection, new Event());
					find(shell, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
				}
			});
			// The runnable is queued before this event so that it can act while the chooser is
			// open.
			variables.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertEquals("openocd ${openocd_path}", ui(() -> ((Text) field(tab, "openOCDCommand")).getText()));
	}

	private static <T extends Control> T find(Control control, Class<T> type, String... text) {
		// The optional text is compared as a Button label, so a search with text is meant only for
		// buttons; without text the first control of the type is returned, searching depth first.
		if (type.isInstance(control) && (text.length == 0 || text[0].equals(((Button) control).getText()))) {
			return type.cast(control);
		}
		if (control instanceof Composite composite) {
			for (Control child : composite.getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void probeSelectionListsTheServersProbesAndStoresTheChosenOne() throws Exception {
		ILaunchConfiguration config = Fixture.configuration("probes");
		MCUDebuggerTab tab = show(config);
		// Before the server properties are set, the shareable option is disabled and its link
		// shown; once they are set, the link is hidden.
		assertFalse(ui(() -> ((Button) field(tab, "enableShareableDeviceOptionButton")).getEnabled()));
		assertTrue(ui(() -> ((Link) field(tab, "enableShareableDeviceOptionLink")).getVisible()));

		// Starts a local probe server listing two probes and points the client at it through the
		// system properties STLinkTcpClient reads.
		int port = Fixture.probeServer("PROBE-C=key-c", "PROBE-D=key-d");
		System.setProperty("stlinkserver.location", "target");
		System.setProperty("stlinkserver.port", Integer.toString(port));
		try {
			show(config);
			ui(() -> {
				click(field(tab, "enableShareableDeviceOptionButton"), true);
				return null;
			});
			assertFalse(ui(() -> ((Link) field(tab, "enableShareableDeviceOptionLink")).getVisible()));
			// Shareable mode needs a checked probe, so an error is reported until one is chosen.
			assertEquals(UiMessages.LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Msg, error(tab));
			CheckboxTableViewer probes = ui(() -> ((ManagerSTLinkCheckboxTableViewer) field(tab, "managerStlinkTableViewer")).getSTlinkTableViewer());
			int listed = ui(() -> probes.getTable().getItemCount());
			assertTrue(listed >= 2);
			// A probe is added on the server side; only the Refresh button's action brings it into
			// the table.
			Fixture.ask(port, "add PROBE-E=key-e");
			ui(() -> {
				((ManagerSTLinkCheckboxTableViewer) field(tab, "managerStlinkTableViewer")).getRefreshButton().notifyListeners(SWT.Selection, new Event());
				return null;
			});
			assertEquals(listed + 1, ui(() -> probes.getTable().getItemCount()));
			// Row 1 is checked through the viewer; its id must then be the saved STLINK_SELECTED
			// attribute.
			ui(() -> probes.setChecked(probes.getElementAt(1), true));
			String chosen = ui(() -> ((STLinkModel) probes.getElementAt(1)).getID());
			assertNull(error(tab));
			assertEquals(chosen, apply().getAttribute(MCUDebuggerTab.STLINK_SELECTED, ""));
		} finally {
			// The properties are cleared in finally so that later tests see no probe server even
			// when an assertion fails.
			System.clearProperty("stlinkserver.location");
			System.clearProperty("stlinkserver.port");
		}
	}
}
