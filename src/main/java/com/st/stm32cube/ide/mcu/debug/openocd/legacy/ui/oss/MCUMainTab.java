/*
 * Main tab of the OpenOCD launch configuration, editing the project name and the program path in
 * two text fields. initializeFrom fills the fields from the configuration, and performApply stores
 * their trimmed text back; each edit refreshes the dialog. The defaults fill only an empty program
 * path, by searching the project's folder for an ELF file.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss;

import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUMainTab;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Main tab: the project and the C/C++ application (a path relative to the project, or absolute).
 */
public class MCUMainTab extends AbstractLaunchConfigurationTab implements IMxUMainTab {
	private Text projectText;
	private Text programText;

	@Override
	public String getName() {
		return "Main";
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout());
		projectText = createField(comp, "Project:");
		programText = createField(comp, "C/C++ Application:");
		setControl(comp);
	}

	/**
	 * Each field sits in its own titled group that fills the width, and every edit goes through
	 * the same dialog refresh.
	 */
	private Text createField(Composite parent, String label) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(label);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		return text;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		doSetDefaults(configuration);
	}

	@Override
	public void doSetDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// The project name already set is kept; an empty program becomes the project's first *.elf.
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		try {
			// The search runs only for an existing project with no program set, so a path already
			// chosen is never replaced.
			if (project != null && configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "").isEmpty()) {
				Path root = project.getLocation().toFile().toPath();
				// Files.walk descends through every subfolder and holds open directory handles,
				// hence try-with-resources.
				try (Stream<Path> files = Files.walk(root)) {
					// Sorting makes the choice repeatable: the smallest matching path wins, for
					// example Debug/app.elf before Release/app.elf. Only regular files count, so a
					// folder whose name ends in .elf is skipped.
					Optional<Path> elf = files.filter(p -> p.toString().endsWith(".elf") && Files.isRegularFile(p)).sorted().findFirst();
					if (elf.isPresent()) {
						// Stored relative to the project folder, for example Debug/app.elf rather
						// than the absolute path.
						configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, root.relativize(elf.get()).toString());
					}
				}
			}
		} catch (CoreException | IOException e) {
			// no default program
		}
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			projectText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
			programText.setText(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, ""));
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Trimming drops spaces around the text; spaces inside it stay.
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectText.getText().trim());
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, programText.getText().trim());
	}

	@Override
	public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab() {
		return this;
	}
}
