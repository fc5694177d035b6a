/*
 * Startup tab of a hardware GDB launch configuration. createControl builds the widgets,
 * initializeFrom copies the four attributes into them, and performApply writes them back; every
 * edit calls updateLaunchConfigurationDialog so the dialog re-reads the tab. The widgets exist
 * only after createControl, so initializeFrom and performApply depend on it having run first. The
 * defaults set an empty command list, a breakpoint at main, and resume.
 */
package com.st.stm32cube.ide.mcu.debug.launch.oss.ui;

import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Startup tab of a hardware GDB session: initialization commands, a temporary breakpoint and
 * resume, stored with the GDB JTAG attribute keys.
 */
public class MCUStartupTab extends AbstractLaunchConfigurationTab implements IMxUStartupTab {
	private static final String INIT_COMMANDS = "org.eclipse.cdt.debug.gdbjtag.core.initCommands";
	private static final String SET_STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.setStopAt";
	private static final String STOP_AT = "org.eclipse.cdt.debug.gdbjtag.core.stopAt";
	private static final String SET_RESUME = "org.eclipse.cdt.debug.gdbjtag.core.setResume";
	/**
	 * The breakpoint location used both for new configurations and when a configuration lacks the
	 * attribute.
	 */
	private static final String DEFAULT_STOP_AT = "main";

	private Text initCommands;
	private Button setStopAt;
	private Text stopAt;
	private Button setResume;

	@Override
	public String getName() {
		return "Startup";
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());

		Group init = new Group(comp, SWT.NONE);
		init.setText("Initialization Commands");
		init.setLayout(new GridLayout());
		init.setLayoutData(new GridData(GridData.FILL_BOTH));
		initCommands = new Text(init, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 60;
		initCommands.setLayoutData(gd);
		initCommands.addModifyListener(e -> updateLaunchConfigurationDialog());

		Group run = new Group(comp, SWT.NONE);
		run.setText("Run Commands");
		run.setLayout(new GridLayout(2, false));
		run.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setStopAt = createCheckButton(run, "Set breakpoint at:");
		stopAt = new Text(run, SWT.SINGLE | SWT.BORDER);
		stopAt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		stopAt.addModifyListener(e -> updateLaunchConfigurationDialog());
		setResume = createCheckButton(run, "Resume");
		// One listener serves both check boxes: it makes the location field's enablement follow
		// the breakpoint box and refreshes the dialog, so toggling Resume also repeats that enable
		// step.
		SelectionAdapter update = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stopAt.setEnabled(setStopAt.getSelection());
				updateLaunchConfigurationDialog();
			}
		};
		setStopAt.addSelectionListener(update);
		setResume.addSelectionListener(update);
		setControl(comp);
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Delegates so that callers reaching the tab through IMxUStartupTab get the same defaults.
		doSetDefaults(configuration);
	}

	@Override
	public void doSetDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(INIT_COMMANDS, "");
		configuration.setAttribute(SET_STOP_AT, true);
		configuration.setAttribute(STOP_AT, DEFAULT_STOP_AT);
		configuration.setAttribute(SET_RESUME, true);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			initCommands.setText(configuration.getAttribute(INIT_COMMANDS, ""));
			setStopAt.setSelection(configuration.getAttribute(SET_STOP_AT, true));
			stopAt.setText(configuration.getAttribute(STOP_AT, DEFAULT_STOP_AT));
			setResume.setSelection(configuration.getAttribute(SET_RESUME, true));
			// Without this, the location field would keep its last enablement instead of following
			// the loaded breakpoint flag.
			stopAt.setEnabled(setStopAt.getSelection());
		} catch (CoreException e) {
			// A read failure shows in the dialog's error line; fields already set keep their
			// loaded values and the rest keep what they showed before.
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute(INIT_COMMANDS, initCommands.getText());
		configuration.setAttribute(SET_STOP_AT, setStopAt.getSelection());
		// Only the location is trimmed; initialization commands are stored exactly as typed,
		// surrounding whitespace included.
		configuration.setAttribute(STOP_AT, stopAt.getText().trim());
		configuration.setAttribute(SET_RESUME, setResume.getSelection());
	}

	@Override
	public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab() {
		// Gives the tab group the tab itself.
		return this;
	}
}
