// Stand-in for Eclipse CDT (not served by any registry here): the C/C++ description of a project.
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public interface ICProjectDescription {
	IProject getProject();
}
