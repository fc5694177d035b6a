/*
 * Builds the tab set of the launch dialog: main, debugger, startup, source lookup and common tabs,
 * in that order. The debugger tab is kept in a field because two events are passed to it later. A
 * launch manager listener sends configuration removals to it, and it is told about applies before
 * they are saved. The listener is added in createTabs and removed in dispose. setDefaults creates
 * its own tab instances to fill a new configuration, separate from the tabs shown in the dialog.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.launch.oss.ui.MCUStartupTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IMxUStartupTab;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUGDBJtagLaunchConfigurationTabGroup;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUMainTab;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class MCUGDBJtagLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup implements IMxUGDBJtagLaunchConfigurationTabGroup
{
	/**
	 * Assigned in createTabs. The removal listener and performApply both read it, so they expect
	 * createTabs to have run first.
	 */
	private IMxUDebuggerTab debuggerTab ;

	/** Added in createTabs, removed in dispose. */
	private ILaunchConfigurationListener removalListener;
	
	@Override
	public void createTabs(final ILaunchConfigurationDialog dialog, final String mode)
	{
		IMxUMainTab mainTab = getMainTab();
		debuggerTab = getDebuggerTab() ;
		IMxUStartupTab startupTab = getStartupTab() ;
		AbstractLaunchConfigurationTab sourceLookUpTab = getSourceLookupTab() ;
		AbstractLaunchConfigurationTab commonTab = getCommonTab() ;
		
		setTabs(new ILaunchConfigurationTab[] { mainTab.getAbstractLaunchConfigurationTab(), debuggerTab.getAbstractLaunchConfigurationTab(),
				startupTab.getAbstractLaunchConfigurationTab(), sourceLookUpTab, commonTab });
		
		// The listener reads the debuggerTab field when it fires. It is removed when the dialog
		// disposes this tab group.
		removalListener = new ILaunchConfigurationListener()
		{
			@Override
			public void launchConfigurationRemoved(final ILaunchConfiguration configuration)
			{
				doOnLaunchConfigurationRemoval(configuration);
			}

			@Override
			public void launchConfigurationChanged(final ILaunchConfiguration configuration)
			{
				// Nothing to do
			}

			@Override
			public void launchConfigurationAdded(final ILaunchConfiguration configuration)
			{
				// Nothing to do
			}
		};
		// Registered with the shared launch manager, so it receives removals of any launch
		// configuration, not only the one being edited.
		MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager().addLaunchConfigurationListener(removalListener);
	}

	@Override
	public void dispose()
	{
		MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager().removeLaunchConfigurationListener(removalListener);
		super.dispose();
	}
	
	private void doOnLaunchConfigurationRemoval(final ILaunchConfiguration configuration)
	{
		// Passes the removed configuration to the debugger tab so it can react to the removal.
		debuggerTab.doOnLaunchConfigurationRemoval(configuration);
	}

	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy configuration)
	{
		// For a configuration that is not an MCU project, neither the debugger tab nor the
		// superclass applies anything, so the tab values are not written to it.
		if (MCUDebugPlugin.isMCUProject(configuration))
		{
			// The debugger tab handles the apply before the superclass lets each tab write its own
			// attributes.
			debuggerTab.doOnTabGroupApply(configuration);
			super.performApply(configuration);
		}
	}	
	
	public IMxUMainTab getMainTab() {
		return new MCUMainTab() ;
	}

	public IMxUDebuggerTab getDebuggerTab() {
		return new MCUDebuggerTab() ;
	}

	public IMxUStartupTab getStartupTab() {
		return new MCUStartupTab();
	}

	public AbstractLaunchConfigurationTab getSourceLookupTab() {
		return new SourceLookupTab();
	}

	public AbstractLaunchConfigurationTab getCommonTab() {
		return new CommonTab();
	}

	@Override
	public void setDefaults(IProject project, ILaunchConfigurationWorkingCopy configuration) {
		// The project name is set only when a project is given. The tab defaults below are applied
		// either way.
		if (project != null) configuration.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, project.getName());
		// Each getter returns a new tab, so these defaults come from new instances and not from
		// the tabs open in the dialog.
		getMainTab().doSetDefaults(configuration);
		getStartupTab().doSetDefaults(configuration);
		getDebuggerTab().doSetDefaults(configuration);
	}
}
