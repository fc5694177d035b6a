// Stand-in for Eclipse CDT (not served by any registry here): the C/C++ model.
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;

public class CoreModel {
	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	/** Every open project has a description here; null for a null, missing or closed project. */
	public ICProjectDescription getProjectDescription(IProject project) {
		return project != null && project.isOpen() ? () -> project : null;
	}
}
