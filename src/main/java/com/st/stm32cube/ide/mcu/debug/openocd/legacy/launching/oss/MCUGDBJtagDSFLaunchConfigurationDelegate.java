package com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.launch.HardwareDebugServiceFactory;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.IMxUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.MCUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.IMxUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.IMxUGdbLaunch;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUGDBJtagLaunchConfigurationTabGroup;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss.MCUDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss.MCUGDBJtagLaunchConfigurationTabGroup;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ManagerSTLinkClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;
import com.st.stm32cube.ide.mcu.debug.utils.CommandLineUtils;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFLaunchConfigurationDelegate;
import org.eclipse.cdt.debug.ui.CDebugUIPlugin;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.gdb.launching.LaunchMessages;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * This is the launch delegate for OpenOCD hardware debugging. It checks the OpenOCD binary and
 * script before the GDB JTAG launch, runs OpenOCD as a process of the launch, and uses
 * IMxUGdbLaunch wrappers.
 */
@ThreadSafe
@SuppressWarnings("restriction")
public class MCUGDBJtagDSFLaunchConfigurationDelegate extends
		GDBJtagDSFLaunchConfigurationDelegate implements IMxUGDBJtagDSFLaunchConfigurationDelegate{

	/** Launch configuration ID */
	private static final String LAUNCH_TYPE = "com.st.stm32cube.ide.mcu.debug.launch.launchConfigurationType"; //$NON-NLS-1$

	@Override
	protected IDsfDebugServicesFactory newServiceFactory
		(ILaunchConfiguration config, String version) {
		return new HardwareDebugServiceFactory(version, config);
	}

	/**
	 * Invoke the pre-launch check first. If it returns true, call
	 * <code>super</code> of the current method
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode,
						IProgressMonitor monitor) throws CoreException {
		// The OpenOCD binary and script are checked before the parent's checks, so an unusable
		// OpenOCD setup is reported first. The parent check runs only when this one returns true.
		boolean openocdStatus = preLaunchOpenOCDCheck(config);

		if (openocdStatus) {
			if (super.preLaunchCheck(config, mode, monitor)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copy of the parent launch sequence, using this delegate's services
	 * sequence and the {@link IMxUGdbLaunch} wrapper of the launch.
	 *
	 * @see GDBJtagDSFLaunchConfigurationDelegate#launchDebugSession(ILaunchConfiguration,
	 *      ILaunch, IProgressMonitor)
	 */
	@Override
	protected void launchDebugSession(ILaunchConfiguration config, final ILaunch iLaunch, IProgressMonitor monitor)
	        throws CoreException {
	    if (monitor.isCanceled()) {
			cleanupLaunch(iLaunch);
	        return;
	    }

	    // Create and invoke the launch sequence to create the debug control and services

		final SessionType sessionType = LaunchUtils.getSessionType(config);
	    final boolean attach = LaunchUtils.getIsAttach(config);
		// Precondition: the launch passed in must implement IMxUGdbLaunch. It is the object
		// returned by getLaunch.
		final IMxUGdbLaunch launch = (IMxUGdbLaunch)iLaunch;

	    if (sessionType == SessionType.REMOTE) {
	        monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.1")); //$NON-NLS-1$
	    } else if (sessionType == SessionType.CORE) {
	        monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.2")); //$NON-NLS-1$
	    } else {
	        // The assertion only fires with assertions enabled. Otherwise any other session type
	        // gets the local label.
	        assert sessionType == SessionType.LOCAL
	            : "Unexpected session type: " + sessionType.toString(); //$NON-NLS-1$
	        monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.3")); //$NON-NLS-1$
	    }

	    // The binary details are only checked when not attaching
	    if (!attach) {
	        checkBinaryDetails(config);
	    }

	    monitor.worked(1);

	    // The service factory depends on the GDB version and must be set before the services
	    // sequence is built, so the sequence creates its services through
	    // HardwareDebugServiceFactory.
	    String gdbVersion = launch.getGDBLaunch().getGDBVersion();
	    launch.setServiceFactory(newServiceFactory(config, gdbVersion));

	    // Create the launch sequence to create and start the DSF services.
	    IProgressMonitor subMon1 = new SubProgressMonitor(monitor, 4, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

	    Sequence servicesLaunchSequence = getServicesSequence(
	    		launch.getSession(), launch.getGDBLaunch(), subMon1);

	    // Dispatch to the session thread to start the GDB launch sequence.
	    launch.getSession().getExecutor().execute(servicesLaunchSequence);

	    // The same flag guards both waits. Any failure, error or cancellation cleans up the launch
	    // in the finally block, and a successful wait leaves it alone.
	    boolean succeed = false;
	    try {
	    	// This blocks until the sequence ends on the session executor, so it must not be
	    	// called from that executor's thread, or the wait would never end.
	    	servicesLaunchSequence.get(); // Wait for the sequence to finish
	        succeed = true;
	    } catch (InterruptedException e) {
	        // Shouldn't happen since we're not in the dispatch thread
	        throw new DebugException(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), DebugException.INTERNAL_ERROR,
	            "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
	    } catch (ExecutionException e) {
	        // The cause is unwrapped so the status shows the sequence's own error, not the
	        // ExecutionException.
	        throw new DebugException(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), DebugException.REQUEST_FAILED,
	            "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
	    } catch (CancellationException e) {
	        // OK, it's canceled, just return;
	        return;
	    } finally {
	        if (!succeed) {
				cleanupLaunch(iLaunch);
	        }
	    }

	    // Checked again because the user may cancel during the blocking wait above.
	    if (monitor.isCanceled()) {
			cleanupLaunch(iLaunch);
	        return;
	    }

	    // Finalize the debug control before using it
	    launch.initializeControl();

	    // Add a command line console to the session to show commands for CLI.
	    launch.addCLIProcess("gdb");

	    monitor.worked(1);

	    IProgressMonitor subMon2 = new SubProgressMonitor(monitor, 4,
	    		SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);

	    Query<Object> completeLaunchQuery = new Query<Object>() {
	        @SuppressWarnings("synthetic-access")
	        @Override
	        protected void execute(DataRequestMonitor<Object> rm) {
	            // Services are looked up inside the query because it runs on the session executor.
	            // The tracker is only needed for this lookup, so it is disposed right away while
	            // the control reference stays in use.
	            DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(),
	            		launch.getSession().getId());
	            IGDBControl control = tracker.getService(IGDBControl.class);
	            tracker.dispose();
	            // With ImmediateExecutor, handleCompleted runs on whichever thread completes the
	            // request. A cancelled request cancels the query, so get() below throws
	            // CancellationException and the method returns quietly.
	            control.completeInitialization(new RequestMonitorWithProgress(ImmediateExecutor.getInstance(), subMon2) {
	                @Override
	                protected void handleCompleted() {
	                    if (isCanceled()) {
	                        rm.cancel();
	                    } else {
	                    	rm.setStatus(getStatus());
	                    }
	                    rm.done();
	                }
	            });
	        }
	    };

	    launch.getSession().getExecutor().execute(completeLaunchQuery);

	    // The flag is reset for the second wait.
	    succeed = false;
	    try {
	    	completeLaunchQuery.get(); // Wait for the sequence to finish
	        succeed = true;
	    } catch (InterruptedException e) {
	        // Shouldn't happen since we're not in the dispatch thread
	        throw new DebugException(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), DebugException.INTERNAL_ERROR,
					"Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
	    } catch (ExecutionException e) {
	        throw new DebugException(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), DebugException.REQUEST_FAILED,
	            "Error in final launch sequence", e.getCause())); //$NON-NLS-1$
	    } catch (CancellationException e) {
	        // OK, it's canceled, just return;
	        return;
	    } finally {
	        if (!succeed) {
				cleanupLaunch(iLaunch);
	        }
	    }
	}


	/**
	 * This only passes through to the parent, as an override point for the services sequence used
	 * by launchDebugSession.
	 */
	protected Sequence getServicesSequence(DsfSession session, ILaunch launch,
			IProgressMonitor rm) {
		return super.getServicesSequence(session, launch, rm);
	}

    /**
     * Launch a debug GDB session.
     */
    @Override
	public void launch(ILaunchConfiguration config, String mode,
						final ILaunch launch, IProgressMonitor monitor) throws CoreException {

		/*
		 * When a GDB process terminates, kill all processes attached to its launch
		 */
		DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {
			// This listener reacts to the termination of this launch's GDBProcess and then removes
			// itself. It terminates every process of the launch, including the OpenOCD process. A
			// failure is logged and the remaining processes are still tried.
			@Override
			public void handleDebugEvents(DebugEvent[] events) {

				for (DebugEvent event : events) {
					if (event.getKind() == DebugEvent.TERMINATE) {
						Object source = event.getSource();
						if ((source instanceof GDBProcess) && ((GDBProcess)source).getLaunch() == launch) {
							DebugPlugin.getDefault().removeDebugEventListener(this);
							// Try to terminate all processes attached to this launch
							for (IProcess process : launch.getProcesses()) {
								try {
									process.terminate();
								} catch (DebugException e) {
									MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
								}
							}
						}
					}
				}
			}
		});

		IMxUGdbLaunch gdbLaunch = (IMxUGdbLaunch) launch;
		// The OpenOCD process is added before super.launch, so it belongs to the launch when the
		// GDB session starts and the listener above can terminate it with the rest.
		IProcess processOpenOCD = gdbLaunch.addOpenOCDProcess(config, mode);
		// Call super launch
		super.launch(config, mode, launch, monitor);

		// Kill OpenOCD process if user has cancelled the launch action
		if (monitor.isCanceled()) {
			// This runs only on cancellation. If super.launch throws, this block is not reached.
			if (processOpenOCD != null) {
				if (!processOpenOCD.isTerminated()) {
					processOpenOCD.terminate();
				}
			}
		}
	}

    /**
     * Checks that the OpenOCD binary and script specified in the launch configuration are usable.
     *
     * @param config the {@link ILaunchConfiguration} representing the current launch
     * @throws CoreException in case of failure
     *
     * @return <code>true</code> if the test succeed, <code>false</code> else
     */
    protected boolean preLaunchOpenOCDCheck(ILaunchConfiguration config) throws CoreException {

		// Check OpenOCD BINARY
		String openocdCmd = VariablesPlugin.getDefault().getStringVariableManager()
				.performStringSubstitution(config.getAttribute(
						"com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME", //$NON-NLS-1$
						IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand));
		IProject project = getProject(config);
		ICProjectDescription projDescription = CoreModel.getDefault().getProjectDescription(project);
		// Trim arguments
		String[] openocdCmdArgs = CommandLineUtils.argumentsToArray(openocdCmd);
		// Define binary
		File openocdBinary = new File(openocdCmdArgs[0]);

		// The project is checked before the binary. Status code 0 marks a missing project and 200
		// an unusable binary.
		if (projDescription == null) {
			abort("Project no longer exists", null, 0); //$NON-NLS-1$
			return false;
		}
		if (openocdBinary == null || !openocdBinary.exists()) {
			abort("OpenOCD Binary not found", null, 200); //$NON-NLS-1$
			return false;
		}
		if (!openocdBinary.isFile() || !openocdBinary.canExecute()) {
			abort("OpenOCD Binary cannot be executed", null, 200); //$NON-NLS-1$
			return false;
		}
		// Check OpenOCD SCRIPT
		File scriptFile = null;
		String configChoice = config.getAttribute(
				"com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", //$NON-NLS-1$
				""); //$NON-NLS-1$
		// In automated mode the script is regenerated on every check. Otherwise its path is
		// resolved from the configuration.
		if (MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD
				.equals(MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode
						.fromConfigurationAttributeKey(configChoice))) {
			scriptFile = getOpenOCDScriptGenerator(config).generate();
		} else {

			scriptFile = getOpenOCDEnvironmentVariableResolver().resolveOpenOCDScriptPath(config);
		}
		// A null result, a missing file and an unreadable file all give the same error, with code
		// 201.
		if (scriptFile == null || !scriptFile.exists() || !scriptFile.canRead()) {
			abort("OpenOCD Script not found (or not support yet): \n", null, 201);
			return false;
		}
		// Select the shared ST-LINK if the shareable option is enabled
		preLaunchShareableDeviceCheck(config);
		return true;
    }

    /**
     * If the shareable option is selected, connects to the ST-LINK server
     * and selects the probe chosen in the launch configuration.
     *
     * @param launchConfig the {@link ILaunchConfiguration} representing the current launch
     */
    private void preLaunchShareableDeviceCheck(ILaunchConfiguration launchConfig) {
    	STLinkTcpClient stLinkTcpClient = null;
    	try {
	        if (launchConfig.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE_SHAREABLE_ALLOWED", false)) { //$NON-NLS-1$
	        	stLinkTcpClient = ManagerSTLinkClient.openClient();
	        	stLinkTcpClient.refresh();
	        	stLinkTcpClient.get_stlink_list();
	        	// Search selected device
	    		String stlinkChosen = launchConfig.getAttribute(MCUDebuggerTab.STLINK_SELECTED, ""); //$NON-NLS-1$
				if (!stlinkChosen.isEmpty()) {
					// The dialog settings section is keyed by the chosen probe name and holds that
					// probe's USB key.
					IDialogSettings idSection = MCUDebugPlugin.getSTLinkDialogSettings().getSection(stlinkChosen);
					if (idSection != null) {
						String usb_key = idSection.get(UiMessages.STLinkClient_Usb_Key);
						if (usb_key == null) {
							return;
						}
						stLinkTcpClient.choose_stlink(usb_key);
					}
				}
	        }
    	} catch (CoreException e) {
    		MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
    	} finally {
    		ManagerSTLinkClient.closeClient(stLinkTcpClient);
    	}
    }

    /* (non-JavaDoc)
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#getLaunch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
     */
    @Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// The wrapper is initialized before the source locator is set, because the locator is
		// built from the wrapper's session. The returned GDB launch is the object that later
		// reaches launch() and is cast back.
		IMxUGdbLaunch gdbLaunch = createIGdbLaunch( configuration, mode, null );
		gdbLaunch.initialize();

		gdbLaunch.setSourceLocator(getSourceLocator(configuration, gdbLaunch.getSession()));
		return  gdbLaunch.getGDBLaunch();
    }

    @Override
	public IMxUGdbLaunch createIGdbLaunch(ILaunchConfiguration configuration,
			String mode, ISourceLocator locator) throws CoreException {
		// The locator is null here because getLaunch sets it after initialize.
		return new MCUGdbLaunch(configuration, mode, locator);
	}

	public static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	@Override
	public ILaunchConfigurationType getLaunchConfigType() {
		return getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE);
	}

	/**
	 * Retrieves the Project defined by this specified Configuration.
	 *
	 * @param configuration
	 *            the configuration to get the project from
	 * @return the {@link IProject} or null if a value is not defined or if the
	 *         project does not exist.
	 */
	public static IProject getProject(ILaunchConfiguration configuration) {
		try {
			String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			// A missing or empty project name, or an unreadable attribute, gives null.
			if (projectName == null || projectName.isEmpty()) {
				return null;
			}
			return MCUDebugPlugin.getIProject(projectName);
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Creates a default launch configuration for the given binary.
	 *
	 * @param bin
	 *            program to create the configuration for.
	 * @param mode
	 *            the mode the configuration supports.
	 * @return new launch configuration.
	 */
	@Override
	public ILaunchConfiguration createConfiguration(IBinary bin, String mode) {
		// The program name is stored as the binary's path relative to its project. If saving
		// fails, the error is logged and the configuration is returned without it.
		IProject project = bin.getCProject().getProject();
		ILaunchConfiguration config = doCreateConfiguration(project, mode);
		String binaryName = bin.getResource().getProjectRelativePath()
									.toString();
		try {
			ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME,
											binaryName);
			config = wc.doSave();
		} catch (CoreException ce) {
			CDebugUIPlugin.log(ce);
		}
		return config;
	}

	/**
	 * Creates a default launch configuration for the given project.
	 *
	 * @param project
	 *            program to create the configuration for.
	 * @param mode
	 *            the mode the configuration supports.
	 * @return new launch configuration.
	 */
	public ILaunchConfiguration createConfiguration(IProject project, String mode)
	{
		return doCreateConfiguration(project, mode);
	}

    /**
     * Helper method for
     * {@link #createConfiguration(IProject, String)} and
     * {@link #createConfiguration(IBinary, String)}
     *
     * @param project The project the configuration is associated with.
     * @param mode The mode the configuration supports.
     * @return new launch configuration.
     */
    private ILaunchConfiguration doCreateConfiguration(IProject project, String mode) {
        ILaunchConfiguration config = null;
        if (project != null) {
           try {
              ILaunchConfigurationType configType = getLaunchConfigType();
              // The name is the project name plus the mode with its first letter capitalized, for
              // example project "blinky" and mode "debug" give "blinky Debug". The launch manager
              // then makes it unique. An empty mode throws StringIndexOutOfBoundsException here.
              ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, getLaunchManager().generateLaunchConfigurationName(project.getName()  + " " + mode.substring(0, 1).toUpperCase() + mode.substring(1))); //$NON-NLS-1$
              // Apply the tab group defaults to the new configuration
              getGDBJtagLaunchConfigurationTabGroup().setDefaults(project, wc);
              // The configuration is saved first, because the script choice is set by the tab
              // group defaults and the generator reads the saved configuration.
              config = wc.doSave();
              String configChoice = config.getAttribute(
    						"com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", //$NON-NLS-1$
    						""); //$NON-NLS-1$
              if (MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD
        				.equals(MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode
        						.fromConfigurationAttributeKey(configChoice))) {
	              	getOpenOCDScriptGenerator(config).generate();
              }
           } catch (CoreException ce) {
              CDebugUIPlugin.log(ce);
           }
        }
        return config;
     }

	@Override
	protected void setDefaultProcessFactory(ILaunchConfiguration config)
										throws CoreException {
		// Every process of this launch type is created by MCUGdbProcessFactory. The working copy
		// is saved at once so the parent launch sees it.
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		wc.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID,
				"com.st.stm32cube.ide.mcu.debug.openocd.legacy.oss.MCUGdbProcessFactory");
		wc.doSave();
	}

	
	@Override
	protected String getPluginID(){
		return MCUDebugPlugin.getUniqueIdentifier();
	}

	/**
	 * Gets this class' launch configuration tab group GUI.
	 * @return returns the launch configuration tab group for this launch configuration type.
	 */
	public IMxUGDBJtagLaunchConfigurationTabGroup getGDBJtagLaunchConfigurationTabGroup(){
		// A new tab group is created on each call, and only its defaults are used.
		return new MCUGDBJtagLaunchConfigurationTabGroup();
	}
	
	/**
	 * Get OpenOCD configuration script generator
	 * @param config
	 * @return an OpenOCDScriptGenerator object
	 */
	@Override
	public IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration config) {
		return new MCUOpenOCDScriptGenerator(config);
	}
	
	/**
	 * Get the OpenOCD environment variable resolver
	 * @return a {@link MCUOpenOCDEnvironmentVariableResolver} object.
	 */
	@Override
	public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver() {
		return new MCUOpenOCDEnvironmentVariableResolver();
	}
	
	/**
	 * Get OpenOCD configuration script interpreter
	 * The interpreter will be used to analyse the script file
	 * @param launchConfig
	 * @param openOCDScriptFile
	 * @return an {@link MCUOpenOCDScriptInterpreter} object.
	 */
	@Override
	public IMxUOpenOCDScriptInterpreter getOpenOCDScriptInterpreter(ILaunchConfiguration launchConfig, File openOCDScriptFile) {
		return new MCUOpenOCDScriptInterpreter(launchConfig, openOCDScriptFile);
	}

}
