/*
 * Activates the MCU debug plug-in, keeping the running instance and its bundle context in static
 * fields from start to stop, and offers static lookups driven by a launch configuration. Each
 * configuration lookup goes through getBuildConfiguration: the configuration's project, if open,
 * gives its managed build info and that info's default build configuration. From that build
 * configuration come the toolchain check and the board or MCU of the target. The probe
 * dialog-settings section reads the static instance, so it needs the plug-in started.
 */
package com.st.stm32cube.ide.mcu.debug;

import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.util.Optional;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the MCU debug plug-in.
 */
public class MCUDebugPlugin extends AbstractUIPlugin {

	private static final String STLINK_SECTION = "STLinkClient";

	/**
	 * Set in start and cleared in stop; getSTLinkDialogSettings dereferences it, so calling that
	 * outside that period throws NullPointerException.
	 */
	private static MCUDebugPlugin plugin;
	private static BundleContext bundleContext;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		bundleContext = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		bundleContext = null;
		super.stop(context);
	}

	public static String getUniqueIdentifier() {
		return "com.st.stm32cube.ide.mcu.debug";
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	/** @return the workspace project of that name, or null when it does not exist */
	public static IProject getIProject(String name) {
		// getProject returns a handle even for a project that does not exist, hence the exists
		// check.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.exists() ? project : null;
	}

	/** @return whether the configuration's project is open and built with the MCU toolchain */
	public static boolean isMCUProject(ILaunchConfiguration configuration) {
		IConfiguration buildConfiguration = getBuildConfiguration(configuration);
		if (buildConfiguration == null) {
			return false;
		}
		IToolChainInfo toolChainInfo = ToolChainHelper.getToolChainInfo(buildConfiguration);
		String baseId = buildConfiguration.getToolChain().getBaseId();
		// Matches when the toolchain's base id contains either id from the toolchain info, so an
		// id that extends either one also counts.
		return baseId.contains(toolChainInfo.getMcuToolchainExeId()) || baseId.contains(toolChainInfo.getMcuToolchainBaseId());
	}

	public static Optional<Board> getBoardFromConfig(ILaunchConfiguration configuration) {
		// Empty when no build configuration is found; map also gives empty when TargetHelper
		// returns null.
		return Optional.ofNullable(getBuildConfiguration(configuration)).map(TargetHelper::getBoard);
	}

	public static Optional<Mcu> getMcuFromConfig(ILaunchConfiguration configuration) {
		return Optional.ofNullable(getBuildConfiguration(configuration)).map(TargetHelper::getMcu);
	}

	/** @return the section of this plug-in's dialog settings that holds a section per probe */
	public static IDialogSettings getSTLinkDialogSettings() {
		IDialogSettings settings = plugin.getDialogSettings();
		IDialogSettings section = settings.getSection(STLINK_SECTION);
		// The section is created on first use and reused afterwards.
		return section != null ? section : settings.addNewSection(STLINK_SECTION);
	}

	/** @return the default build configuration of the configuration's open project, or null */
	private static IConfiguration getBuildConfiguration(ILaunchConfiguration configuration) {
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		if (project == null || !project.isOpen()) {
			return null;
		}
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
		return buildInfo == null ? null : buildInfo.getDefaultConfiguration();
	}
}
