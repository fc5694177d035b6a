// Stand-in for Eclipse CDT (not served by any registry here): a build configuration.
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration {
	String getId();

	IToolChain getToolChain();
}
