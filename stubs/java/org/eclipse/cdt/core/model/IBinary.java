// Stand-in for Eclipse CDT (not served by any registry here): a program file of a C/C++ project.
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

public interface IBinary {
	ICProject getCProject();

	IResource getResource();
}
