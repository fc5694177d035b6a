// Stand-in for Eclipse CDT (not served by any registry here): the build configurations of a project.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedProject {
	/** The configuration with this id, or null. */
	IConfiguration getConfiguration(String id);
}
