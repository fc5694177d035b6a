// Stand-in for Eclipse CDT (not served by any registry here): the texts of the GDB launch.
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LaunchMessages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle("org.eclipse.cdt.dsf.gdb.launching.LaunchMessages");

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
