// Stand-in for Eclipse CDT (not served by any registry here): reads a project's managed build
// settings from the Properties file <project folder>/.cdtbuild:
//   configurations=debug,release        (ids; the first is the default)
//   debug.toolchain=<toolchain base id>
//   debug.option.<option superclass id>=<value>
package org.eclipse.cdt.managedbuilder.core;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IProject;

public class ManagedBuildManager {

	/** The project's build settings, or null when it has no .cdtbuild file. */
	public static IManagedBuildInfo getBuildInfo(IProject project) {
		if (project == null || project.getLocation() == null) {
			return null;
		}
		File file = project.getLocation().append(".cdtbuild").toFile();
		Properties settings = new Properties();
		try (Reader reader = new FileReader(file)) {
			settings.load(reader);
		} catch (IOException e) {
			return null;
		}
		Map<String, IConfiguration> configurations = new LinkedHashMap<>();
		for (String id : settings.getProperty("configurations", "").split(",")) {
			if (!id.isBlank()) {
				configurations.put(id.trim(), new Configuration(id.trim(), settings));
			}
		}
		return new IManagedBuildInfo() {
			@Override
			public IManagedProject getManagedProject() {
				return configurations::get;
			}

			@Override
			public IConfiguration getDefaultConfiguration() {
				return configurations.values().stream().findFirst().orElse(null);
			}
		};
	}

	/** A configuration, which is also its own toolchain. */
	private static class Configuration implements IConfiguration, IToolChain {
		private final String fId;
		private final Properties fSettings;

		Configuration(String id, Properties settings) {
			fId = id;
			fSettings = settings;
		}

		@Override
		public String getId() {
			return fId;
		}

		@Override
		public IToolChain getToolChain() {
			return this;
		}

		@Override
		public String getBaseId() {
			return fSettings.getProperty(fId + ".toolchain", "");
		}

		@Override
		public IOption getOptionBySuperClassId(String optionId) {
			String value = fSettings.getProperty(fId + ".option." + optionId);
			return value == null ? null : () -> value;
		}
	}
}
