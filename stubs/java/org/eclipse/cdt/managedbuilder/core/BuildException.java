// Stand-in for Eclipse CDT (not served by any registry here): a managed build settings error.
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;
}
