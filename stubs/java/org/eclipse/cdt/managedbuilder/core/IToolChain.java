// Stand-in for Eclipse CDT (not served by any registry here): the toolchain of a build configuration.
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {
	String getBaseId();

	/** The option whose superclass is optionId, or null. */
	IOption getOptionBySuperClassId(String optionId);
}
