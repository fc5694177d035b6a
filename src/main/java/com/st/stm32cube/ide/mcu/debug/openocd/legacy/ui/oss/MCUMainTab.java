package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss;

import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUMainTab;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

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

	private Text createField(Composite parent, String label) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(label);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text text = new Text(group, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(e -> updateLaunchConfigurationDialog());
		Button browse = createPushButton(group, "Browse...", null);
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (text == projectText) {
					browseProject();
				} else {
					browseProgram();
				}
			}
		});
		return text;
	}

	private void browseProject() {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new LabelProvider());
		dialog.setTitle("Project Selection");
		dialog.setMessage("Choose a project:");
		dialog.setElements(Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects())
				.filter(IProject::isOpen).map(IProject::getName).toArray());
		if (dialog.open() == Window.OK) {
			projectText.setText((String) dialog.getFirstResult());
		}
	}

	private void browseProgram() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		IProject project = getProject(projectText.getText());
		String root = (project != null && project.getLocation() != null) ? project.getLocation().toOSString() : null;
		if (root != null) {
			dialog.setFilterPath(root);
		}
		String file = dialog.open();
		if (file != null) {
			// a file inside the project is stored relative to it
			if (root != null && file.startsWith(root + File.separator)) {
				file = file.substring(root.length() + 1);
			}
			programText.setText(file);
		}
	}

	private static IProject getProject(String name) {
		if (name == null || name.trim().isEmpty()) {
			return null;
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name.trim());
		return project.exists() ? project : null;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		doSetDefaults(configuration);
	}

	@Override
	public void doSetDefaults(ILaunchConfigurationWorkingCopy configuration) {
		try {
			// the project name already set is kept; an empty program becomes the project's first *.elf
			String program = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, "");
			IProject project = getProject(configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
			if (program.isEmpty() && project != null && project.getLocation() != null) {
				Path root = project.getLocation().toFile().toPath();
				try (Stream<Path> files = Files.walk(root)) {
					Optional<Path> elf = files.filter(p -> p.toString().endsWith(".elf") && Files.isRegularFile(p)).sorted().findFirst();
					if (elf.isPresent()) {
						configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME,
								root.relativize(elf.get()).toString().replace(File.separatorChar, '/'));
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
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectText.getText().trim());
		configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, programText.getText().trim());
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		setMessage(null);
		String projectName = projectText.getText().trim();
		String program = programText.getText().trim();
		IProject project = getProject(projectName);
		if (projectName.isEmpty()) {
			setErrorMessage("Project not specified");
		} else if (project == null || !project.isOpen()) {
			setErrorMessage("Project does not exist or is closed: " + projectName);
		} else if (program.isEmpty()) {
			setErrorMessage("C/C++ application not specified");
		} else if (!(new File(program).isAbsolute() ? new File(program) : project.getLocation().append(program).toFile()).exists()) {
			setErrorMessage("C/C++ application not found: " + program);
		}
		return getErrorMessage() == null;
	}

	@Override
	public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab() {
		return this;
	}
}
