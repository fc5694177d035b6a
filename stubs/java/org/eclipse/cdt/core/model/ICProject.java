// Stand-in for Eclipse CDT (not served by any registry here): a C/C++ project.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject {
	IProject getProject();
}
