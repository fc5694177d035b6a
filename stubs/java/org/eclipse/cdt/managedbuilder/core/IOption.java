// Stand-in for Eclipse CDT (not served by any registry here): a toolchain option.
package org.eclipse.cdt.managedbuilder.core;

public interface IOption {
	Object getValue() throws BuildException;
}
