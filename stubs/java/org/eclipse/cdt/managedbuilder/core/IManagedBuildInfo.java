// Stand-in for Eclipse CDT (not served by any registry here): the managed build settings of a project.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	IManagedProject getManagedProject();

	IConfiguration getDefaultConfiguration();
}
