package com.st.stm32cube.ide.mcu.externaltools;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class MCUExternalToolsPlugin {

	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.externaltools";

	/**
	 * The extra environment of a GDB server: the keys and values of the instance preference node
	 * "gdbServerEnvironment/&lt;resolverId&gt;" of this plug-in, empty when there is none.
	 */
	public static Map<String, String> getGdbServerEnvironment(String resolverId) {
		Map<String, String> environment = new HashMap<>();
		String path = "gdbServerEnvironment/" + resolverId;
		Preferences root = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
		try {
			if (root.nodeExists(path)) {
				Preferences node = root.node(path);
				for (String key : node.keys()) {
					environment.put(key, node.get(key, ""));
				}
			}
		} catch (BackingStoreException e) {
			MCULoggerPlugin.logException(PLUGIN_ID, e);
		}
		return environment;
	}
}
