/*
 * Builds the Debugger tab of an Eclipse launch dialog for a GDB plus OpenOCD session, and moves
 * its settings between launch configuration attributes and SWT widgets. createControl builds every
 * widget group. doSetDefaults seeds attributes from the project's build configuration and board.
 * initializeFrom copies attributes into the widgets and performApply writes them back. Every
 * widget edit goes through refreshLaunchDialog, which schedules the dialog update that reruns
 * isValid. Script handling depends on the mode: automated mode points at a generated local script,
 * end-user mode resolves and interprets a chosen file, and doOnTabGroupApply and
 * doOnLaunchConfigurationRemoval delete script files that are no longer referenced.
 */
package com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss;

import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.defaultGdbCommand;
import static com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.IMxUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.MCUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;
import com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.IMxUDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDSetupManagerFactory;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.ManagerSTLinkCheckboxTableViewer;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;
import com.st.stm32cube.ide.mcu.ide.MCUIdePlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.debug.gdbjtag.ui.GDBJtagImages;
import org.eclipse.cdt.debug.gdbjtag.ui.Messages;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import tcl.lang.TclException;

/**
 * Launch tab whose widgets are created once by createControl and then reused for whichever
 * configuration initializeFrom receives. It also implements IMxUDebuggerTab, so outer code can
 * call doSetDefaults, doOnTabGroupApply and doOnLaunchConfigurationRemoval directly. Fields are
 * declared next to the section of widgets they belong to. Every method except the defaults and
 * removal paths dereferences widget fields, so those methods must run after createControl.
 */
@SuppressWarnings("restriction")
public class MCUDebuggerTab extends AbstractLaunchConfigurationTab implements IMxUDebuggerTab {
    /**
     * Identifier returned by getId; the dialog framework uses it to tell this tab apart from the
     * others in the group.
     */
    private static final String TAB_ID = "com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss.debuggerTab";

    /**
     * Attribute key under which performApply stores the ID of the single checked probe row;
     * refreshManager reads it back so the same row is checked again after a rescan.
     */
    public static final String STLINK_SELECTED = "com.st.stm32cube.ide.mcu.debug.openocd.legacy.ui.oss.debuggerTab.STLINK"; //$NON-NLS-1$

    /**
     * Used as the fallback default for attribute reads and as the "not set" marker for the script
     * path, which doSetDefaultLocalOpenOcdScriptFile replaces with the generated local script
     * path.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Wrapped around a browsed command path that contains a space, so the command string stays a
     * single token.
     */
    private static final String DOUBLE_QUOTE = "\"";

    // ** COMMON **/
    private ScrolledComposite parentComposite;
    /**
     * Content area placed inside the ScrolledComposite. Each time a section is shown or hidden,
     * its preferred size is recomputed and set as the scroller's minimum size, so the scrollbars
     * match the visible content.
     */
    private Composite tabComposite;

    // ** OpenOCD Script Generation Option **/
    private Group generatorOptionGroup;
    /**
     * Kept so its exclude flag can be toggled; with exclude set, the hidden generator group takes
     * no space in the grid.
     */
    private GridData generatorOptionGroupGridData;
    private Composite generatorShowOptionComposite;
    private Button generatorShowOptionGroupBtn;
    /**
     * Whether the generator option group is expanded. It is toggled by the show/hide button and
     * loaded from OPENOCD_GENERATOR_OPTION, but performApply saves it only in automated mode, so
     * in end-user mode the saved value stays untouched.
     */
    private boolean isGeneratorShowOptionGroup;
    /**
     * Width hint shared by the browse, variables and scan buttons so they line up in a column.
     */
    private int defaultButtonWidth = 75;

    // ** Script Error and Warning **/
    private Composite invalidConfigurationScriptFileErrorComposite;
    /**
     * Layout data kept so doOnOpenOcdScriptValidation can exclude the error row from the grid
     * while the script file is valid.
     */
    private GridData invalidConfigurationScriptFileErrorGridData;
    private Composite nonInterpretableConfigurationScriptFileWarningComposite;
    /**
     * Layout data kept so the warning row is excluded from the grid while the script interprets
     * without error.
     */
    private GridData nonInterpretableConfigurationScriptFileWarningGridData;

    /**
     * Project of the configuration last passed to initializeFrom. Script generation, workspace
     * refresh and the deletion paths all test it for null before use, because initializeFrom may
     * find no project.
     */
    IProject project;
    // ** COMMON and Selected ILaunchConfigurationWorkingCopy **/
    private ILaunchConfigurationWorkingCopy launchConfig;

    /**
     * Tab label shown in the launch dialog.
     */
    public String getName() {
        return UiMessages.LaunchConfigurationDebuggerTab_Label;
    }


    /**
     * Reuses the CDT JTAG debugger tab icon.
     */
    public Image getImage() {
        return GDBJtagImages.getDebuggerTabImage();
    }


    /**
     * The dialog must pass a ScrolledComposite, or the cast throws ClassCastException. Groups are
     * built top to bottom. initialize runs only after all groups exist, because it fills combos
     * that the groups create. setControl comes last, and refreshLaunchDialog ignores every edit
     * until it has run.
     */
    public void createControl(final Composite parent) {
        parentComposite = (ScrolledComposite) parent;
        tabComposite = new Composite(parentComposite, SWT.NONE);
        tabComposite.setLayout(new GridLayout());

        createGdbSetupGroup(tabComposite);

        createOpenOcdSetupGroup(tabComposite);

        createSTLinkClientSetupGroup(tabComposite);

        // Fills the combos with their full value lists. initializeFrom later narrows the interface
        // list to what the board or MCU offers.
        initialize();

        setControl(tabComposite);
    }

    /**
     * Gives every combo an input before any configuration is loaded: all reset modes, all debug
     * interfaces, and the frequency set of the default interface. Without this, the selection
     * calls in initializeFrom would have nothing to match against.
     */
    private void initialize() {
        comboResetMode.setInput(ResetMode.values());
        comboDbgIF.setInput(DebugInterfaceEnum.values());
        comboDbgIFFrequency.setInput(DebugInterfaceEnum.fromString(DEFAULT_OPENOCD_INTERFACE).getSupportedFrequencySet());
    }

    /******************************** The GDB Setup options. *********************************/

    private Text gdbCommand;


    /**
     * Wraps the GDB command row in a titled group that fills the tab width.
     */
    private void createGdbSetupGroup(final Composite parent) {
        final Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(Messages.getString("GDBJtagDebuggerTab.gdbSetupGroup_Text")); //$NON-NLS-1$

        createGdbCommandSetupControl(group);
    }


    /**
     * Three-column row: the label spans all three columns, then the command text, browse button
     * and variables button share the next row. The text field grows while the buttons keep
     * defaultButtonWidth.
     */
    private void createGdbCommandSetupControl(final Composite parent) {
        GridData gd;

        final Composite comp = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        comp.setLayout(layout);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        comp.setLayoutData(gd);

        final Label label = new Label(comp, SWT.NONE);
        label.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandLabel")); //$NON-NLS-1$
        gd = new GridData();
        gd.horizontalSpan = 3;
        label.setLayoutData(gd);

        gdbCommand = new Text(comp, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gdbCommand.setLayoutData(gd);
        // Every keystroke schedules a dialog update so isValid can flag an empty GDB command at
        // once.
        gdbCommand.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                refreshLaunchDialog();
            }
        });

        final Button gdbCommandBrowseBtn = new Button(comp, SWT.NONE);
        gdbCommandBrowseBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$

        GridData gdbCommandBrowseBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gdbCommandBrowseBtnGridData.widthHint = defaultButtonWidth;
        gdbCommandBrowseBtn.setLayoutData(gdbCommandBrowseBtnGridData);

        gdbCommandBrowseBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Opens a file dialog in the folder of the current path and writes the chosen file
                // back into gdbCommand.
                doOnCommandBrowseButtonSelection(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse_Title"), gdbCommand); //$NON-NLS-1$
            }
        });

        final Button gdbCommandVariableBtn = new Button(comp, SWT.NONE);
        gdbCommandVariableBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandVariable")); //$NON-NLS-1$

        final GridData gdbCommandVariableBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gdbCommandVariableBtnGridData.widthHint = defaultButtonWidth;
        gdbCommandVariableBtn.setLayoutData(gdbCommandVariableBtnGridData);

        gdbCommandVariableBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Adds the chosen variable expression at the end of the current text instead of
                // replacing it, so it can be combined with a typed path.
                doOnVariablesButtonSelection(gdbCommand);
            }
        });
    }

    /******************************** The OpenOCD Options *********************************/
    private Text openOCDCommand;
    /**
     * Free text. isValid accepts an empty value (warning only) or digits only, and performApply
     * parses it into the integer port attribute.
     */
    private Text portNumber;
    /**
     * Multi-line extra OpenOCD options, stored verbatim in OPENOCD_OTHER_OPTIONS.
     */
    private Text textOptionsDbg;

    private Button endUserProvidedScriptingModeBtn;
    private Button automatedScriptingModeBtn;

    private Text configurationFileText;

    private ComboViewer comboResetMode;

    private Button enableLowPowerModeDebugButton;

    private Button enableWatchdogStopWhenHaltedButton;

    private Button enableShareableDeviceOptionButton;
    private Link enableShareableDeviceOptionLink;

    private ComboViewer comboDbgIF;

    private ComboViewer comboDbgIFFrequency;

    /**
     * Set while code, rather than the user, writes into configurationFileText, so that field's
     * modify listener does not re-enter doUpdateOcdScriptFilePath. initializeFrom sets it around
     * the whole load, and doUpdateOcdScriptFilePath sets it around its own setText.
     */
    private boolean isInitializationOnGoing;

    /**
     * Recomputed by doOnOpenOcdScriptFileUpdate. It goes false only in end-user mode when the
     * resolved script file is missing. isValid blocks saving while it is false, and the error row
     * is shown.
     */
    private boolean isOpenOcdScriptFileValid = true;
    /**
     * Goes false when running the interpreter on the end-user script throws. This only shows the
     * warning row; isValid does not check it.
     */
    private boolean isOpenOcdScriptFileInterpretable = true;

    private Button browseConfigurationScriptFileBtn;
    private Button scanConfigurationScriptFileBtn;

    /**
     * Last end-user script path. It is remembered so that switching from automated back to
     * end-user mode restores the user's file instead of the generated path. It is filled lazily by
     * doSetDefaultLocalOpenOcdScriptFile, or set when the user edits or browses.
     */
    private String currentEndUserProvidedScriptFile;

    /**
     * OpenOCD section, stacked in this order: command row, extra options, port, then the script
     * mode group.
     */
    private void createOpenOcdSetupGroup(final Composite parent) {
        final Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Group_Label);

        createOpenOCDCommandSetupControl(group);

        createExtraOptionSetupControl(group);

        createPortSetupControl(group);

        createScriptControl(group);
    }

    /**
     * Same three-column layout as the GDB command row; it edits the OpenOCD executable that goes
     * into OPENOCD_NAME.
     */
    private void createOpenOCDCommandSetupControl(final Composite parent) {
        GridData gd;

        final Composite comp = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        comp.setLayout(layout);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        comp.setLayoutData(gd);

        final Label label = new Label(comp, SWT.NONE);
        label.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Command_Label);
        gd = new GridData();
        gd.horizontalSpan = 3;
        label.setLayoutData(gd);

        openOCDCommand = new Text(comp, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        openOCDCommand.setLayoutData(gd);
        openOCDCommand.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                refreshLaunchDialog();
            }
        });

        final Button openOcdCommandBrowseBtn = new Button(comp, SWT.NONE);
        openOcdCommandBrowseBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$

        GridData openOcdCommandBrowseBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        openOcdCommandBrowseBtnGridData.widthHint = defaultButtonWidth;
        openOcdCommandBrowseBtn.setLayoutData(openOcdCommandBrowseBtnGridData);

        openOcdCommandBrowseBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                doOnCommandBrowseButtonSelection(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse_Title"), openOCDCommand); //$NON-NLS-1$
            }
        });

        final Button openOcdCommandVariableBtn = new Button(comp, SWT.NONE);
        openOcdCommandVariableBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandVariable")); //$NON-NLS-1$

        final GridData openOcdCommandVariableBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        openOcdCommandVariableBtnGridData.widthHint = defaultButtonWidth;
        openOcdCommandVariableBtn.setLayoutData(openOcdCommandVariableBtnGridData);

        openOcdCommandVariableBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                doOnVariablesButtonSelection(openOCDCommand);
            }
        });
    }

    /**
     * Three-column grid: the label spans two columns and the multi-line text fills the remaining
     * space in both directions.
     */
    private void createExtraOptionSetupControl(final Composite parent) {
        // Sub-block of row for all text boxes and correspond button
        GridData gd;
        final Composite comp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3; //need 3 columns
        comp.setLayout(layout);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 1;
        comp.setLayoutData(gd);
        final Label lDbgOptions = new Label(comp, SWT.NONE);
        lDbgOptions.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Options_Label);
        lDbgOptions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

        textOptionsDbg = new Text(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        textOptionsDbg.setLayoutData(new GridData(GridData.FILL_BOTH));
        textOptionsDbg.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                refreshLaunchDialog();
            }
        });
    }

    /**
     * Two-column row: the label, then a narrow port field with a width hint of 40.
     */
    private void createPortSetupControl(final Composite parent) {
        final Composite comp = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        comp.setLayout(layout);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

        // LABEL AND TEXT
        final Label label = new Label(comp, SWT.NONE);
        label.setText(Messages.getString("GDBJtagDebuggerTab.portNumberLabel")); //$NON-NLS-1$
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        portNumber = new Text(comp, SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = 40;
        portNumber.setLayoutData(gd);
        portNumber.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                refreshLaunchDialog();
            }

        });
    }

    private void createScriptControl(final Composite parent) {
        createScriptSetupGroup(parent);
    }

    /**
     * Titled group that holds the scripting mode row and the collapsible generator options.
     */
    private Group openOcdScriptGroup;

    /**
     * The mode controls go first and the generator option group below them, so hiding the group
     * collapses only the bottom part.
     */
    private void createScriptSetupGroup(final Composite parent) {
        // **OpenOCD Tcl script Choice group
        openOcdScriptGroup = new Group(parent, SWT.NONE);
        openOcdScriptGroup.setLayout(new GridLayout());
        openOcdScriptGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        openOcdScriptGroup.setText(UiMessages.LaunchConfigurationOpenOCDSetupTab_OpenOcdConfigurationScript_SriptingMode_Group_Label);

        createScriptingModeSetupControl(openOcdScriptGroup);

        createScriptGeneratorOptionGroup(openOcdScriptGroup);
    }


    /**
     * First row: the two mode radios and the show/hide button. Below it are the message rows
     * spanning both columns, then the path field with its browse and scan buttons. Each radio's
     * listener copies the opposite state onto the other radio and reruns doOnScriptingModeUpdate,
     * which sets enablement and the script path for the new mode.
     */
    private void createScriptingModeSetupControl(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // **OpenOCD Tcl script Choice group
        // choice btn and configuration file path group
        Composite scriptingModeComposite = new Composite(composite, SWT.NONE);
        scriptingModeComposite.setLayout(new GridLayout(2, false));
        scriptingModeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite scriptingModeChoiceComposite = new Composite(scriptingModeComposite, SWT.NONE);
        scriptingModeChoiceComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        scriptingModeChoiceComposite.setLayout(new GridLayout(2, false));

        // -- automated openOCD script radio button
        automatedScriptingModeBtn = new Button(scriptingModeChoiceComposite, SWT.RADIO);
        automatedScriptingModeBtn.setText(UiMessages.LaunchConfigurationOpenOCDSetupTab_AutomatedScriptingMode_RadioBtn_Text);
        automatedScriptingModeBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                // SWT fires selection events both for the radio turning on and for the one turning
                // off, so one mode switch can run doOnScriptingModeUpdate twice. Each run mirrors
                // this radio's state onto the other, so the pair stays opposite.
                endUserProvidedScriptingModeBtn.setSelection(!automatedScriptingModeBtn.getSelection());
                doOnScriptingModeUpdate();
            }
        });

        // -- end user provided openOCD script radio button
        endUserProvidedScriptingModeBtn = new Button(scriptingModeChoiceComposite, SWT.RADIO);
        endUserProvidedScriptingModeBtn.setText(UiMessages.LaunchConfigurationOpenOCDSetupTab_EndUserProvidedScriptingMode_RadioBtn_Text);

        endUserProvidedScriptingModeBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent evt) {
                automatedScriptingModeBtn.setSelection(!endUserProvidedScriptingModeBtn.getSelection());
                doOnScriptingModeUpdate();
            }
        });

        generatorShowOptionComposite = new Composite(scriptingModeComposite, SWT.NONE);
        generatorShowOptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        generatorShowOptionComposite.setLayout(new GridLayout());

        // -- show/hide scripting generator option button
        generatorShowOptionGroupBtn = new Button(generatorShowOptionComposite, SWT.PUSH);
        generatorShowOptionGroupBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        generatorShowOptionGroupBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Flips the expanded state, then applies it to the label, visibility and layout.
                // The flag is saved by performApply only in automated mode.
                isGeneratorShowOptionGroup = !isGeneratorShowOptionGroup;
                setGeneratorOptionGroupVisible(isGeneratorShowOptionGroup);
            }
        });
        // No radio is selected yet at this point, so the button starts disabled until
        // doOnScriptingModeUpdate runs after a configuration is loaded.
        generatorShowOptionGroupBtn.setEnabled(isGeneratorShowOptionGroupBtnEnabled());
        // configuration file warning messages
        createOpenOcdScriptCheckMessagesControl(scriptingModeComposite);

        // -- configuration file path group
        Composite configurationScriptFileComposite = new Composite(scriptingModeComposite, SWT.NONE);
        configurationScriptFileComposite.setLayout(new GridLayout(2, false));
        configurationScriptFileComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label configurationScriptFileLabel = new Label(configurationScriptFileComposite, SWT.NONE);
        configurationScriptFileLabel.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_File_Label);

        configurationFileText = new Text(configurationScriptFileComposite, SWT.SINGLE | SWT.BORDER);
        configurationFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        configurationFileText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(final ModifyEvent e) {
                // Only user typing gets here. Each keystroke resolves the path and, in end-user
                // mode, re-interprets the file once it exists.
                if (!isInitializationOnGoing) {
                    doUpdateOcdScriptFilePath(configurationFileText.getText());
                }
            }
        });

        // provided configuration script button group
        Composite providedConfigurationScriptBtnComposite = new Composite(scriptingModeComposite, SWT.NONE);
        providedConfigurationScriptBtnComposite.setLayout(new GridLayout(2, false));
        providedConfigurationScriptBtnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

        browseConfigurationScriptFileBtn = new Button(providedConfigurationScriptBtnComposite, SWT.PUSH);
        browseConfigurationScriptFileBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$

        GridData browseConfigurationScriptFileBtnGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        browseConfigurationScriptFileBtnGridData.widthHint = defaultButtonWidth;
        browseConfigurationScriptFileBtn.setLayoutData(browseConfigurationScriptFileBtnGridData);
        browseConfigurationScriptFileBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Browsing is enabled only in end-user mode; doOnScriptingModeUpdate disables this
                // button in automated mode.
                doOnOpenOcdScriptBrowsing();
            }
        });

        scanConfigurationScriptFileBtn = new Button(providedConfigurationScriptBtnComposite, SWT.PUSH);
        scanConfigurationScriptFileBtn.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Label);
        scanConfigurationScriptFileBtn.setToolTipText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Tooltip);

        GridData scanConfigurationScriptFileBtnGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        scanConfigurationScriptFileBtnGridData.widthHint = defaultButtonWidth;
        scanConfigurationScriptFileBtn.setLayoutData(scanConfigurationScriptFileBtnGridData);

        scanConfigurationScriptFileBtn.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Re-interprets the file currently in the path field without changing the path,
                // for example after the script was edited outside the IDE.
                doOnOpenOcdScriptFileUpdate();
            }
        });

    }

    /**
     * Builds the error and warning rows. Both start visible until doOnOpenOcdScriptValidation sets
     * their visibility and exclude flags. Each icon image is made with createImage, which
     * allocates a native resource, so a dispose listener on its label frees it when the label goes
     * away.
     */
    private void createOpenOcdScriptCheckMessagesControl(final Composite parent) {
        // **Invalid OpenOCD Tcl script error message**
        invalidConfigurationScriptFileErrorComposite = new Composite(parent, SWT.NONE);
        invalidConfigurationScriptFileErrorComposite.setLayout(new GridLayout(2, false));
        invalidConfigurationScriptFileErrorGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
        invalidConfigurationScriptFileErrorComposite.setLayoutData(invalidConfigurationScriptFileErrorGridData);

        // -- icon
        final Label invalidConfigurationScriptFileErrorIcon = new Label(invalidConfigurationScriptFileErrorComposite, SWT.NONE);
        invalidConfigurationScriptFileErrorIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/error_icon.png").createImage());
        // The image belongs to this label alone, so disposing it together with the label does not
        // affect other widgets.
        invalidConfigurationScriptFileErrorIcon.addDisposeListener(e -> invalidConfigurationScriptFileErrorIcon.getImage().dispose());
        // -- text
        final Label invalidConfigurationScriptFileErrorMsg = new Label(invalidConfigurationScriptFileErrorComposite, SWT.NONE);
        invalidConfigurationScriptFileErrorMsg.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text);
        // System colors come from the display and must not be disposed, unlike the icon images
        // above.
        invalidConfigurationScriptFileErrorMsg.setForeground(parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));

        // **Non interpretable openOcd script warning message**
        nonInterpretableConfigurationScriptFileWarningComposite = new Composite(parent, SWT.NONE);
        nonInterpretableConfigurationScriptFileWarningComposite.setLayout(new GridLayout(3, false));
        nonInterpretableConfigurationScriptFileWarningGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        nonInterpretableConfigurationScriptFileWarningComposite.setLayoutData(nonInterpretableConfigurationScriptFileWarningGridData);

        // -- icon
        final Label nonInterpretableConfigurationScriptFileWarningIcon = new Label(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
        nonInterpretableConfigurationScriptFileWarningIcon.setImage(MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage());
        nonInterpretableConfigurationScriptFileWarningIcon.addDisposeListener(e -> nonInterpretableConfigurationScriptFileWarningIcon.getImage().dispose());

        nonInterpretableConfigurationScriptFileWarningIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // -- text
        final Label nonInterpretableConfigurationScriptFileWarningMsg = new Label(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
        nonInterpretableConfigurationScriptFileWarningMsg
                .setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_Warning_Text);
        nonInterpretableConfigurationScriptFileWarningMsg.setForeground(parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
        nonInterpretableConfigurationScriptFileWarningMsg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        // -- rescue intent advisor link

        final Composite nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite = new Composite(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
        nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite.setLayout(new GridLayout(2, false));
        nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

    }

    /**
     * The grid data is stored in a field so setGeneratorOptionGroupVisible can exclude the group
     * from layout when it is hidden.
     */
    private void createScriptGeneratorOptionGroup(final Composite parent) {
        generatorOptionGroup = new Group(parent, SWT.NONE);
        generatorOptionGroup.setLayout(new GridLayout());
        generatorOptionGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
        generatorOptionGroup.setLayoutData(generatorOptionGroupGridData);
        generatorOptionGroup.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_Group_Label);

        createScriptGeneratorOptionControl(generatorOptionGroup);
    }

    /**
     * Two equal-width columns: connection settings on the left and mode settings on the right.
     */
    public void createScriptGeneratorOptionControl(Composite parent) {
        Composite generatorOptionComposite = new Composite(parent, SWT.NONE);
        generatorOptionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        generatorOptionComposite.setLayout(new GridLayout(2, true));

        createConnectionSetupGroup(generatorOptionComposite);

        createModeGroup(generatorOptionComposite);
    }

    /**
     * Titled group for the interface and frequency combos.
     */
    public void createConnectionSetupGroup(final Composite parent) {
        final Group group = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        layout.horizontalSpacing = 20;
        group.setLayout(layout);

        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ConnectionGroup_Label);

        createConnectionSetupControl(group);
    }

    /**
     * Two label and combo pairs. The interface combo drives the contents of the frequency combo
     * through its selection listener.
     */
    private void createConnectionSetupControl(final Composite parent) {

        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));


        final Label lDbgIF = new Label(comp, SWT.NONE);
        lDbgIF.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Interface_Label);
        lDbgIF.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));


        comboDbgIF = new ComboViewer(comp, SWT.READ_ONLY | SWT.BORDER);
        comboDbgIF.setContentProvider(ArrayContentProvider.getInstance());
        // Shows each interface by its toString. Any element that is not a DebugInterfaceEnum gets
        // a null label.
        comboDbgIF.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element instanceof DebugInterfaceEnum) {
                    DebugInterfaceEnum dbgIf = (DebugInterfaceEnum) element;
                    return dbgIf.toString();
                }
                return null;
            }
        });
        // Sorts by enum declaration order, not by label text, so the list order follows
        // DebugInterfaceEnum.
        comboDbgIF.setComparator(new ViewerComparator() {
            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                DebugInterfaceEnum dbgIf1 = (DebugInterfaceEnum) e1;
                DebugInterfaceEnum dbgIf2 = (DebugInterfaceEnum) e2;
                return dbgIf1.compareTo(dbgIf2);
            }
        });
        comboDbgIF.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Choosing an interface replaces the frequency list with that interface's supported set
        // and selects its default frequency. This is why initializeFrom selects the interface
        // before the frequency: the other order would let this listener overwrite the stored
        // frequency.
        comboDbgIF.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                comboDbgIFFrequency
                        .setInput(((DebugInterfaceEnum) ((StructuredSelection) comboDbgIF.getSelection()).getFirstElement()).getSupportedFrequencySet());
                comboDbgIFFrequency.setSelection(
                        new StructuredSelection(((DebugInterfaceEnum) ((StructuredSelection) comboDbgIF.getSelection()).getFirstElement())
                                .getDefaultSupportedFrequency()));
                refreshLaunchDialog();

            }
        });

        final Label lDbgIFFrequency = new Label(comp, SWT.NONE);
        lDbgIFFrequency.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InterfaceFrequency_Label);
        lDbgIFFrequency.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        comboDbgIFFrequency = new ComboViewer(comp, SWT.READ_ONLY | SWT.BORDER);
        comboDbgIFFrequency.setContentProvider(ArrayContentProvider.getInstance());
        comboDbgIFFrequency.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                // Frequencies are held as Double values and shown through
                // DebugInterfaceEnum.getReadableFrequency.
                if (element instanceof Double) {
                    Double dbgIfFrequency = (Double) element;
                    return DebugInterfaceEnum.getReadableFrequency(dbgIfFrequency);
                }
                return null;
            }
        });
        // Ascending numeric sort, so the list order does not depend on how the readable labels are
        // formatted.
        comboDbgIFFrequency.setComparator(new ViewerComparator() {
            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                Double dbgIfFrequency1 = (Double) e1;
                Double dbgIfFrequency2 = (Double) e2;
                return Double.compare(dbgIfFrequency1, dbgIfFrequency2);
            }
        });
        comboDbgIFFrequency.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboDbgIFFrequency.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // A new frequency is picked up only by performApply; this listener just
                // reschedules validation.
                refreshLaunchDialog();
            }
        });

    }

    /**
     * Titled group for reset mode, low-power debug and the watchdog option.
     */
    public void createModeGroup(Composite parent) {
        final Group group = new Group(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        layout.horizontalSpacing = 20;
        group.setLayout(layout);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        group.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ModeGroup_Label);

        createModeControl(group);
    }

    /**
     * Three stacked composites: a reset mode row with label and combo, then one checkbox row each
     * for low-power debug and watchdog stop.
     */
    private void createModeControl(Composite parent) {
        Composite composite1 = new Composite(parent, SWT.NONE);
        composite1.setLayout(new GridLayout(2, false));
        composite1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // **reset mode drop down**
        Label resetModeLabel = new Label(composite1, SWT.NONE);
        resetModeLabel.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ResetMode_Label);

        comboResetMode = new ComboViewer(composite1, SWT.READ_ONLY | SWT.BORDER);
        comboResetMode.setContentProvider(ArrayContentProvider.getInstance());
        // Shows each mode by its decoration label; performApply stores
        // getConfigurationAttributeKey, not this label.
        comboResetMode.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(final Object element) {
                if (element instanceof ResetMode) {
                    ResetMode mode = (ResetMode) element;
                    return mode.getDecorationLabel();
                }
                return null;
            }
        });
        // Sorted by ResetMode declaration order.
        comboResetMode.setComparator(new ViewerComparator() {
            @Override
            public int compare(final Viewer viewer, final Object e1, final Object e2) {
                ResetMode mode1 = (ResetMode) e1;
                ResetMode mode2 = (ResetMode) e2;
                return mode1.compareTo(mode2);
            }
        });
        comboResetMode.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        comboResetMode.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                refreshLaunchDialog();
            }
        });

        // **low power debug enablement check box**
        Composite composite2 = new Composite(parent, SWT.NONE);
        composite2.setLayout(new GridLayout(1, false));
        composite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // performApply stores its state as the string "true" or "false", not as a boolean
        // attribute, and initializeFrom reads it back with Boolean.parseBoolean.
        enableLowPowerModeDebugButton = new Button(composite2, SWT.CHECK);
        enableLowPowerModeDebugButton.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableDebugInLowPower_Text);
        enableLowPowerModeDebugButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));

        enableLowPowerModeDebugButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                refreshLaunchDialog();
            }

        });

        // **Stop watchdog counter when halted check box**
        Composite composite3 = new Composite(parent, SWT.NONE);
        composite3.setLayout(new GridLayout(1, false));
        composite3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Stored as a string in the same way as the low-power checkbox.
        enableWatchdogStopWhenHaltedButton = new Button(composite3, SWT.CHECK);
        enableWatchdogStopWhenHaltedButton.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableWatchdogStopWhenHalted_Text);
        enableWatchdogStopWhenHaltedButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));

        enableWatchdogStopWhenHaltedButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                refreshLaunchDialog();
            }

        });
    }

    /****************** ST-Link Setup Group *************************/

    private Group stlinkClientSetupGroup;
    private Composite managerSTLinkClientTableComposite;

    private Label nbBoardConnectedLabel;

    private ManagerSTLinkCheckboxTableViewer managerStlinkTableViewer = null;

    /**
     * Shareable-device section. The table of connected probes is not built here;
     * initializeSTLinkTableViewer creates it on first need.
     */
    private void createSTLinkClientSetupGroup(final Composite parent) {
        stlinkClientSetupGroup = new Group(parent, SWT.NONE);
        stlinkClientSetupGroup.setLayout(new GridLayout());
        stlinkClientSetupGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        stlinkClientSetupGroup.setText("ST-Link Client Setup");

        createSTLinkClientSetupControl(stlinkClientSetupGroup);
    }

    /**
     * Two columns: the shareable checkbox, and next to it a link shown when no server is found.
     * Below them is the table composite spanning both columns, excluded from layout while the
     * checkbox is off.
     */
    private void createSTLinkClientSetupControl(final Composite parent) {
        final GridData gd;
        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(2, false));

        gd = new GridData(GridData.FILL_HORIZONTAL);
        comp.setLayoutData(gd);

        final Composite comp2 = new Composite(comp, SWT.NONE);
        comp2.setLayout(new GridLayout());
        comp2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

        enableShareableDeviceOptionButton = new Button(comp2, SWT.CHECK);
        enableShareableDeviceOptionButton.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_EnableShareableDevice_CheckBtn_Text);
        enableShareableDeviceOptionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));


        enableShareableDeviceOptionButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Creates the probe table on first use if needed and updates visibility before
                // validation is rescheduled, so isValid sees the current table.
                doOnSetShareableDeviceUpdate();
                refreshLaunchDialog();
            }
        });

        // Shown only when isSTLinkServerInstalled is false (see updateStateSTLinkClientSetup).
        // Clicking it opens installation help.
        enableShareableDeviceOptionLink = new Link(comp, SWT.WRAP);
        enableShareableDeviceOptionLink.setForeground(enableShareableDeviceOptionLink.getDisplay().getSystemColor(SWT.COLOR_RED));
        enableShareableDeviceOptionLink.setText(UiMessages.LaunchConfigurationDebuggerTab_STLinkClient_NoServerInstalled_Error_Msg);
        enableShareableDeviceOptionLink.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // show link
                PlatformUI.getWorkbench().getHelpSystem()
                        .displayHelpResource("/com.st.stm32cube.ide.mcu.documentation/Tips/STLinkServer.html#ST-Link_Server_installation");
            }
        });

        enableShareableDeviceOptionLink.setLayoutData(new GridData());

        // Host for the count label and probe table, both added later by
        // initializeSTLinkTableViewer.
        managerSTLinkClientTableComposite = new Composite(comp, SWT.NONE);
        managerSTLinkClientTableComposite.setLayout(new GridLayout());
        managerSTLinkClientTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

    }

    /**
     * The dialog's defaults hook simply delegates to the interface method.
     */
    @Override
    public void setDefaults(final ILaunchConfigurationWorkingCopy configuration) {
        doSetDefaults(configuration);
    }

    /**
     * Leaves non-MCU configurations untouched. It writes fixed defaults first, then tries to
     * refine them from the build configuration: it stores the resolved configuration ID, reads the
     * board, and builds the GDB command from the toolchain prefix and path. A CoreException or
     * BuildException is logged, and whatever was written up to that point stays.
     */
    @Override
    public void doSetDefaults(final ILaunchConfigurationWorkingCopy configuration) {
        if (!MCUDebugPlugin.isMCUProject(configuration)) {
            return;
        }
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", defaultGdbCommand.trim());
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic TCP/IP");    //$NON-NLS-1$
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true);
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost");    //$NON-NLS-1$
        // Default port. performApply falls back to it for an empty field, and initializeFrom uses
        // it when the attribute is missing.
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333);

        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_GENERATOR_OPTION", false);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME", defaultOpenOcdCommand);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_OTHER_OPTIONS", EMPTY_STRING);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", DEFAULT_OPENOCD_SCRIPTING_MODE);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE", DEFAULT_OPENOCD_INTERFACE);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE_FREQUENCY", DEFAULT_OPENOCD_INTERFACE_FREQUENCY);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE", DEFAULT_OPENOCD_DEVICE);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE_SHAREABLE_ALLOWED", false);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_RESET_MODE", ResetMode.getDefault().getConfigurationAttributeKey());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_LOW_POWER_MODE_ALLOWED", DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED);
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", EMPTY_STRING);

        try {
            // set debugger in gdb command
            Board board = null;
            String prefix = EMPTY_STRING;
            String path = EMPTY_STRING;
            // An empty stored ID means the project's default build configuration is used instead.
            String configurationId = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", EMPTY_STRING);
            IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
            if (project != null) {
                IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
                if (buildInfo != null) {
                    IConfiguration curConfig = null;
                    if ((configurationId != null) && !configurationId.isEmpty()) {
                        curConfig = buildInfo.getManagedProject().getConfiguration(configurationId);
                    } else {
                        curConfig = buildInfo.getDefaultConfiguration();
                    }

                    if (curConfig != null) {
                        // Writes the chosen configuration ID back, so later reads work from the
                        // same build configuration that was resolved here.
                        configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", curConfig.getId());
                        board = TargetHelper.getBoard(curConfig);

                        IToolChain toolchain = curConfig.getToolChain();
                        IToolChainInfo tcInfo = ToolChainHelper.getToolChainInfo(curConfig);
                        // Prefix and path are read only when the toolchain's base ID contains one
                        // of the toolchain-info IDs; otherwise both stay empty and the GDB command
                        // is left as it is.
                        if ((toolchain.getBaseId().contains(tcInfo.getMcuToolchainExeId()))
                                || (toolchain.getBaseId().contains(tcInfo.getMcuToolchainBaseId())))

                        {
                            prefix = (String) toolchain.getOptionBySuperClassId(tcInfo.getBuildOptionPrefixId()).getValue();
                            path = (String) toolchain.getOptionBySuperClassId(tcInfo.getBuildOptionPathId()).getValue();
                        }
                    }
                }
            }
            // Only a known board overrides the default interface and device and points the script
            // at the generated local script file. Without a board, the script path stays empty.
            if (board != null) {
                configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE", board.getDebugInterface().toString());
                if (board.getDebugDevice() != null) {
                    configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE", board.getDebugDevice().toString());
                } else {
                    configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE", EMPTY_STRING);
                }
                configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", (getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(configuration,
                        IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration))));
            }
            // Worked example: prefix "x-", default command "gdb", path "/t/bin" gives "x-gdb",
            // then "/t/bin/x-gdb". An empty prefix is always found by contains, so nothing is
            // prepended. A command that already holds a separator character does not get the path
            // added.
            String gdbCommand = defaultGdbCommand;
            if (!containsPrefix(gdbCommand, prefix)) {
                gdbCommand = prefix + gdbCommand;
            }
            if (!path.isEmpty() && (!containsPath(gdbCommand))) {
                gdbCommand = path + File.separatorChar + gdbCommand;
            }
            configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommand);
        } catch (CoreException | BuildException e) {
            MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
        }
    }

    /**
     * Records the working copy and project before the MCU check, then returns early for non-MCU
     * projects or when no setup manager exists. Widgets are filled while isInitializationOnGoing
     * blocks the path listener. doRunUiLogic then applies mode-dependent enablement and recomputes
     * the script path. An exception while reading attributes is logged and leaves the remaining
     * widgets as they were.
     */
    @Override
    public void initializeFrom(final ILaunchConfiguration configuration) {
        setCurrentLaunchConfigurationWorkingCopy(configuration);
        project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
        if (!MCUDebugPlugin.isMCUProject(configuration)) {
            return;
        }
        if (MCUDebugOpenOCDSetupManagerFactory.createOpenOCDSetupManager(configuration) == null) {
            return;
        }

        isInitializationOnGoing = true;
        // Debug interfaces offered by the board, or else by the MCU
        Board board = MCUDebugPlugin.getBoardFromConfig(configuration).orElse(null);
        if (board != null) {
            comboDbgIF.setInput(board.getDebugInterfaces());
        } else {
            Mcu mcu = MCUDebugPlugin.getMcuFromConfig(configuration).orElse(null);
            if (mcu != null) {
                comboDbgIF.setInput(mcu.getDebugInterfaces());
            } else {
                MCULoggerPlugin.logErrorMessage(MCUDebugPlugin.getUniqueIdentifier(), "Can't find MCU for configuration");
            }
        }
        DebugDeviceEnum debugDevice = null;
        try {
            debugDevice = DebugDeviceEnum.fromString(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE", DEFAULT_OPENOCD_DEVICE));
        } catch (IllegalArgumentException | CoreException e) {
            MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
        }
        // Next, the controls are updated from the launch configuration.
        try {
            // GDB Configuration
            gdbCommand.setText(configuration.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", defaultGdbCommand));
            // Missing attribute falls back to the default port 3333.
            portNumber.setText(Integer.toString(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333)));
            // OpenOCD Configuration
            openOCDCommand.setText(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME", defaultOpenOcdCommand));
            textOptionsDbg.setText(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_OTHER_OPTIONS", EMPTY_STRING));

            // read preference script option
            OpenOCDScriptingMode scriptingMode = OpenOCDScriptingMode
                    .fromConfigurationAttributeKey(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", DEFAULT_OPENOCD_SCRIPTING_MODE));

            // read preference for interface, device, reset mode, ...
            comboDbgIF.setSelection(new StructuredSelection(
                    DebugInterfaceEnum.fromString(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE", DEFAULT_OPENOCD_INTERFACE))));
            // The stored frequency is a string parsed as a double. A non-numeric value throws
            // NumberFormatException, a subclass of IllegalArgumentException, which the catch below
            // logs, and the widgets after it are then not updated.
            comboDbgIFFrequency.setSelection(new StructuredSelection(Double.parseDouble(
                    configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE_FREQUENCY", DEFAULT_OPENOCD_INTERFACE_FREQUENCY))));
            enableShareableDeviceOptionButton
                    .setSelection(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE_SHAREABLE_ALLOWED", false));
            comboResetMode.setSelection(new StructuredSelection(ResetMode.fromConfigurationAttributeKey(
                    configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_RESET_MODE", ResetMode.getDefault().getConfigurationAttributeKey()))));
            enableLowPowerModeDebugButton.setSelection(Boolean.parseBoolean(
                    configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_LOW_POWER_MODE_ALLOWED", DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED)));
            enableWatchdogStopWhenHaltedButton.setSelection(Boolean.parseBoolean(
                    configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED)));

            // read other preferences
            configurationFileText.setText(configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", EMPTY_STRING));
            isGeneratorShowOptionGroup = configuration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_GENERATOR_OPTION", false);

            // set scripting mode
            automatedScriptingModeBtn.setSelection(OpenOCDScriptingMode.AUTOMATED_BUILD.equals(scriptingMode));
            // Exactly one radio ends up selected: end-user mode whenever the stored mode is not
            // AUTOMATED_BUILD.
            endUserProvidedScriptingModeBtn.setSelection(!automatedScriptingModeBtn.getSelection());

            // In automated mode the script is regenerated when the tab opens. A project refresh at
            // depth one makes the workspace notice files written directly under the project.
            if (automatedScriptingModeBtn.getSelection() && (getOpenOCDScriptGenerator(launchConfig).generate() != null)
                    && (project != null)) {
                try {
                    project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                } catch (CoreException e) {
                    MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
                }
            }
        } catch (IllegalArgumentException | CoreException e) {
            MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
        }

        // Cleared before doRunUiLogic so that later user edits of the path field are handled by
        // its listener again.
        isInitializationOnGoing = false;
        doRunUiLogic();
    }

    /**
     * Copies widgets into the working copy. The remote target is always localhost over generic
     * TCP/IP; only the port is editable. Each combo must have a selection, because its first
     * element is cast and dereferenced.
     */
    @Override
    public void performApply(final ILaunchConfigurationWorkingCopy configuration) {
        setCurrentLaunchConfigurationWorkingCopy(configuration);
        if (!MCUDebugPlugin.isMCUProject(configuration)) {
            return;
        }

        // GDB parameters
        configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommand.getText().trim());
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic TCP/IP");    //$NON-NLS-1$
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true);
        configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost");    //$NON-NLS-1$

        // The port number can be also set to default
        try {
            // Parses the port. Non-digit text keeps the previous attribute, and only empty text
            // falls back to 3333. Example: "99999999999" passes the digit check in isValid but
            // overflows int, so parseInt throws and the old port is kept.
            configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", Integer.parseInt(portNumber.getText()));
        } catch (final NumberFormatException e) {
            if (portNumber.getText().isEmpty()) {
                configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333);
            }
        }

        // Preferences
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_NAME", openOCDCommand.getText());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_OTHER_OPTIONS", textOptionsDbg.getText());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE",
                ((DebugInterfaceEnum) ((StructuredSelection) comboDbgIF.getSelection()).getFirstElement()).toString());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_INTERFACE_FREQUENCY",
                ((Double) ((StructuredSelection) comboDbgIFFrequency.getSelection()).getFirstElement()).toString());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_DEVICE_SHAREABLE_ALLOWED", enableShareableDeviceOptionButton.getSelection());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_RESET_MODE",
                ((ResetMode) ((StructuredSelection) comboResetMode.getSelection()).getFirstElement()).getConfigurationAttributeKey());
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_LOW_POWER_MODE_ALLOWED", Boolean.toString(enableLowPowerModeDebugButton.getSelection()));
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED",
                Boolean.toString(enableWatchdogStopWhenHaltedButton.getSelection()));
        // scripting mode
        if (endUserProvidedScriptingModeBtn.getSelection()) {
            configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", OpenOCDScriptingMode.END_USER_PROVIDED.getConfigurationAttributeKey());
        } else {
            configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", OpenOCDScriptingMode.AUTOMATED_BUILD.getConfigurationAttributeKey());
            // save others flag
            configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_GENERATOR_OPTION", isGeneratorShowOptionGroup);
        }
        // The script path is saved in both modes; in automated mode it holds the generated local
        // file path set by doSetDefaultLocalOpenOcdScriptFile.
        configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", configurationFileText.getText());

        // STLink serial number for shareable device support
        if (enableShareableDeviceOptionButton.getSelection() && STLinkModelProvider.INSTANCE.getSTLinks().size() > 0) {
            CheckboxTableViewer stlinkTableViewer = managerStlinkTableViewer.getSTlinkTableViewer();
            if ((stlinkTableViewer != null) && !stlinkTableViewer.getTable().isDisposed()) {
                Object[] checked = stlinkTableViewer.getCheckedElements();
                if ((checked.length == 1) && (checked[0] instanceof STLinkModel)) {
                    configuration.setAttribute(STLINK_SELECTED, ((STLinkModel) checked[0]).getID());
                }
            }
        }

    }

    @Override
    public String getId() {
        return TAB_ID;
    }

    @Override
    public boolean canSave() {
        return true;
    }

    /**
     * Clears all messages, then checks in order, and the first failure sets its error and returns
     * false. An empty port only warns, while non-digit text is an error. An invalid script file
     * blocks saving; a non-interpretable one does not. With sharing enabled, at least one probe
     * must be connected and at least one row checked.
     */
    @Override
    public boolean isValid(final ILaunchConfiguration launchConfig) {
        setErrorMessage(null);
        setWarningMessage(null);
        setMessage(null);

        // TCP/UDP Port
        if (portNumber.getText().isEmpty()) {
            setWarningMessage(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_PortNumber_Text_Not_Specified);
        } else {
            // Digits only: "3333" passes, "33a" and "-1" fail. Empty text was handled above as a
            // warning.
            if (!portNumber.getText().matches("[0-9]+")) { //$NON-NLS-1$
                setErrorMessage(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_PortNumber_Text_Not_Valid);
                return false;
            }
        }

        // GDB command
        if (gdbCommand.getText().isEmpty()) {
            setErrorMessage(UiMessages.LaunchConfigurationDebuggerTab_Gdb_Command_Not_Specified);
            return false;
        }

        // OpenOCD command
        if (openOCDCommand.getText().isEmpty()) {
            setErrorMessage(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Command_Not_Specified);
            return false;
        }

        if (!isOpenOcdScriptFileValid) {
            setErrorMessage(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Msg);
            return false;
        }
        // shareable device parameters check
        if (enableShareableDeviceOptionButton.getSelection()) {
            // check that we have a connected board
            if (STLinkModelProvider.INSTANCE.getSTLinks().size() == 0) {
                setErrorMessage(UiMessages.LaunchConfigurationDebuggerTab_STLinkClient_No_Board_Connected_Msg);
                return false;
            }

            // check that we have a board selected
            CheckboxTableViewer stlinkTableViewer = managerStlinkTableViewer.getSTlinkTableViewer();
            if ((stlinkTableViewer != null) && !stlinkTableViewer.getTable().isDisposed()) {
                Object[] stlinkSelected = stlinkTableViewer.getCheckedElements();
                // Only an empty check set is rejected here. Two checked rows pass validation, but
                // performApply then stores no probe ID.
                if ((stlinkSelected != null) && (stlinkSelected.length == 0)) {
                    setErrorMessage(UiMessages.LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Msg);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets the field to null first, so a failed getWorkingCopy leaves null rather than the
     * previous configuration's working copy.
     */
    private void setCurrentLaunchConfigurationWorkingCopy(final ILaunchConfiguration configuration) {
        launchConfig = null;
        if (configuration instanceof ILaunchConfigurationWorkingCopy) {
            launchConfig = (ILaunchConfigurationWorkingCopy) configuration;
        } else {
            try {
                launchConfig = configuration.getWorkingCopy();
            } catch (final CoreException e) {
                MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
            }
        }
    }

    /**
     * Substring test: a prefix found anywhere in the command counts, and an empty prefix always
     * matches.
     */
    private static boolean containsPrefix(final String gdbCmd, final String prefix) {
        return gdbCmd.contains(prefix);
    }

    /**
     * Any occurrence of the platform separator counts as a path, e.g. "bin/gdb" on a system using
     * "/".
     */
    private static boolean containsPath(final String gdbCmd) {
        return gdbCmd.contains(String.valueOf(File.separatorChar));
    }

    /**
     * Lets IMxUDebuggerTab callers reach this tab as an AbstractLaunchConfigurationTab.
     */
    @Override
    public AbstractLaunchConfigurationTab getAbstractLaunchConfigurationTab() {
        return this;
    }

    /**
     * A new generator bound to the given configuration is created on each call. Callers call
     * generate and treat a non-null result as "a file was written, refresh the project".
     */
    public IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration config) {
        return new MCUOpenOCDScriptGenerator(config);
    }

    /**
     * A fresh resolver is created on each call; it maps between stored path strings and File
     * objects for the current configuration.
     */
    public IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver() {
        return new MCUOpenOCDEnvironmentVariableResolver();
    }

    /**
     * @param launchConfig
     * @param openOCDScriptFile
     * @return the specialised {@link IMxUOpenOCDScriptInterpreter} to interpret the OpenOCD script files for the corresponding tab
     */
    public IMxUOpenOCDScriptInterpreter getOpenOCDScriptInterpreter(final ILaunchConfiguration launchConfig, final File openOCDScriptFile) {
        // A new interpreter is created for each check; doOnOpenOcdScriptFileUpdate runs it
        // immediately and reads its results.
        return new MCUOpenOCDScriptInterpreter(this.launchConfig, openOCDScriptFile);
    }

    /**
     * Order matters here. In automated mode the path field is reset to the generated file first,
     * so doRemoveUselessOpenOcdScript compares the saved path against the new one. The old file is
     * deleted next, and only then is the new script generated and the project refreshed.
     */
    @Override
    public void doOnTabGroupApply(final ILaunchConfigurationWorkingCopy configuration) {

        if (automatedScriptingModeBtn.getSelection()) {
            doSetDefaultLocalOpenOcdScriptFile();
        }
        doRemoveUselessOpenOcdScript();
        if (automatedScriptingModeBtn.getSelection() && (getOpenOCDScriptGenerator(launchConfig).generate() != null)
                && (project != null)) {
            try {
                project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            } catch (CoreException e) {
                MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
            }
        }

    }

    /**
     * Uses the saved configuration, or the parent when this working copy has no original. It acts
     * only if the saved configuration was in automated mode, the project exists, and the saved
     * script path differs from the current field. In that case the old resolved file is deleted if
     * it exists and the project is refreshed. Errors are logged and stop the cleanup.
     */
    private void doRemoveUselessOpenOcdScript() {
        ILaunchConfiguration originalLaunchConfiguration = launchConfig.getOriginal();
        if (originalLaunchConfiguration == null) {
            originalLaunchConfiguration = launchConfig.getParent();
        }
        try {
            OpenOCDScriptingMode originalOpenOcdScriptingMode = OpenOCDScriptingMode
                    .fromConfigurationAttributeKey(originalLaunchConfiguration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT_CHOICE", EMPTY_STRING));
            if (!OpenOCDScriptingMode.AUTOMATED_BUILD.equals(originalOpenOcdScriptingMode)) {
                return;
            }
        } catch (CoreException e) {
            MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
            return;
        }
        // only openOcd script file of automated scripting mode
        if ((project == null) || !project.exists()) {
            return;
        }

        try {
            String openOcdScript = originalLaunchConfiguration.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", EMPTY_STRING);
            // An unchanged path means the file is still in use, so nothing is deleted.
            if (configurationFileText.getText().equals(openOcdScript)) {
                return;
            }

            File openOcdScriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, openOcdScript);
            if ((openOcdScriptFile == null) || !openOcdScriptFile.exists()) {
                return;
            }

            try {
                FileUtils.delete(openOcdScriptFile.toPath());
            } catch (IOException e) {
                MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
                return;
            }
            if (project != null) {
                try {
                    project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                } catch (CoreException e) {
                    MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
                }
            }

        } catch (CoreException e1) {
            MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e1);
            return;
        }
    }

    /**
     * Collects the script files of every launch configuration belonging to the project from the
     * last initializeFrom. The removed configuration's generated local file, located by project
     * and configuration name, is deleted only if no collected configuration still points at it.
     * Errors are logged and end the method without deleting.
     */
    @Override
    public void doOnLaunchConfigurationRemoval(final ILaunchConfiguration configuration) {
        if ((project != null) && project.exists()) {
            // collect the script files still used by launch configurations of this project
            Set<File> requiredFileSet = new HashSet<>();
            try {
                for (ILaunchConfiguration otherLaunchConfig : MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager().getLaunchConfigurations()) {
                    if (project.equals(MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(otherLaunchConfig))) {
                        String openOcdScript = otherLaunchConfig.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", EMPTY_STRING);
                        File openOcdScriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(otherLaunchConfig, openOcdScript);
                        // File equality compares pathnames, so a file is kept only when its
                        // resolved path is spelled the same as the removed configuration's local
                        // file.
                        if ((openOcdScriptFile != null) && openOcdScriptFile.exists()) {
                            requiredFileSet.add(openOcdScriptFile);
                        }
                    }
                }
            } catch (CoreException e1) {
                MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e1);
                return;
            }

            File openOcdScriptFile = IMxUOpenOCDScriptGenerator.getLocalScriptFile(project, configuration.getName());
            if ((openOcdScriptFile == null) || !openOcdScriptFile.exists() || requiredFileSet.contains(openOcdScriptFile)) {
                return;
            }

            try {
                FileUtils.delete(openOcdScriptFile.toPath());
            } catch (IOException e) {
                MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
                return;
            }
            if (project != null) {
                try {
                    project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
                } catch (CoreException e) {
                    MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
                }
            }
        }
    }

    /**
     * Before setControl has run, the control is null and edits made while building the widgets are
     * ignored. Afterwards the tab's inherited update job is scheduled, and it refreshes the dialog
     * buttons and messages.
     */
    private void refreshLaunchDialog() {
        if (this.getControl() != null) {
            this.scheduleUpdateJob();
        }
    }

    /**
     * The show/hide button works only in automated mode, since the generator options apply only to
     * generated scripts.
     */
    public boolean isGeneratorShowOptionGroupBtnEnabled() {
        return automatedScriptingModeBtn.getSelection();
    }

    /**
     * Switches the button label, hides the group, and excludes it from the grid so no blank space
     * is left. The scroller's minimum size is then recomputed and the whole tree laid out again,
     * otherwise the scrollbars would keep the old extent.
     */
    private void setGeneratorOptionGroupVisible(final boolean isVisible) {
        generatorShowOptionGroupBtn.setText(isVisible ? UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_HideGeneratorOption_Button_Label
                : UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ShowGeneratorOption_Button_Label);
        generatorOptionGroup.setVisible(isVisible);

        generatorOptionGroupGridData.exclude = !isVisible;
        parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        parentComposite.layout(true, true);
        refreshLaunchDialog();
    }

    /**
     * Starts the dialog in the folder of the current value, e.g. "/opt/tools/bin/gdb" gives the
     * filter path "/opt/tools/bin". A value with no separator leaves the dialog's default folder.
     * A chosen path containing a space is wrapped in double quotes; a cancelled dialog returns
     * null and leaves the text unchanged.
     */
    private void doOnCommandBrowseButtonSelection(final String dialogTitle, final Text text) {
        FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
        dialog.setText(dialogTitle);
        String filePath = text.getText().trim();
        int lastSeparatorIndex = filePath.lastIndexOf(File.separator);
        if (lastSeparatorIndex != -1) {
            dialog.setFilterPath(filePath.substring(0, lastSeparatorIndex));
        }
        filePath = dialog.open();
        if (filePath != null) {
            // paths containing spaces are quoted
            if (filePath.contains(" ")) {
                filePath = DOUBLE_QUOTE + filePath + DOUBLE_QUOTE;
            }
            text.setText(filePath);
        }
    }

    /**
     * Text is only appended when the dialog closes with OK.
     */
    private void doOnVariablesButtonSelection(final Text text) {
        StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
        if (dialog.open() == Window.OK) {
            text.append(dialog.getVariableExpression());
        }

    }

    /**
     * Opens in the project folder when the project exists, showing ".cfg" files first with an
     * all-files filter as the alternative. The chosen file becomes the remembered end-user path
     * and then goes through doUpdateOcdScriptFilePath for normalisation and validation.
     */
    private void doOnOpenOcdScriptBrowsing() {
        FileDialog dialog = new FileDialog(parentComposite.getShell(), SWT.NONE);
        dialog.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_FileSelectionDialog_Title_Label);
        if ((project != null) && project.exists()) {
            dialog.setFilterPath(project.getLocation().toOSString());
        }
        final String[] filterExt = {"*.cfg", "*.*"};
        dialog.setFilterExtensions(filterExt);
        String scriptFile = dialog.open();
        if (scriptFile != null) {
            if (endUserProvidedScriptingModeBtn.getSelection()) {
                currentEndUserProvidedScriptFile = scriptFile;
            }
            doUpdateOcdScriptFilePath(scriptFile);
        }
    }

    /**
     * Ignores null or empty input and a disposed field, but always ends with validation. In
     * automated mode it always rewrites the field. In end-user mode it rewrites the field only
     * once the resolved file exists, so a half-typed path is left alone. The flag stops the
     * rewrite from re-entering through the modify listener, and the caret is moved to the end.
     */
    private void doUpdateOcdScriptFilePath(final String scriptFile) {
        if ((scriptFile != null) && !scriptFile.isEmpty() && !configurationFileText.isDisposed()) {
            if (endUserProvidedScriptingModeBtn.getSelection()) {
                currentEndUserProvidedScriptFile = scriptFile;
            }
            File resolvedScriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, scriptFile);
            if (automatedScriptingModeBtn.getSelection()
                    || (endUserProvidedScriptingModeBtn.getSelection() && resolvedScriptFile.exists())) {
                String openOcdScriptPath = getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(launchConfig, resolvedScriptFile);
                isInitializationOnGoing = true;
                configurationFileText.setText(openOcdScriptPath);
                configurationFileText.setSelection(configurationFileText.getText().length());
                isInitializationOnGoing = false;
            }
        }
        doOnOpenOcdScriptFileUpdate();
    }

    /**
     * Resets both flags to true, so automated mode always ends up valid and interpretable and
     * passes a null interpreter along. In end-user mode a missing resolved file marks the path
     * invalid and skips interpretation. Otherwise the interpreter runs, and any Tcl, I/O or Core
     * exception marks the file as not interpretable.
     */
    private void doOnOpenOcdScriptFileUpdate() {
        isOpenOcdScriptFileValid = true;
        isOpenOcdScriptFileInterpretable = true;
        IMxUOpenOCDScriptInterpreter openOcdScriptInterpreter = null;

        if (endUserProvidedScriptingModeBtn.getSelection()) {

            File scriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, configurationFileText.getText());
            if (endUserProvidedScriptingModeBtn.getSelection() && ((scriptFile == null) || !scriptFile.exists())) {

                isOpenOcdScriptFileValid = false;
            }
            if (isOpenOcdScriptFileValid) {
                openOcdScriptInterpreter = getOpenOCDScriptInterpreter(launchConfig, scriptFile);
                try {
                    openOcdScriptInterpreter.run();
                } catch (TclException | IOException | CoreException e) {
                    isOpenOcdScriptFileInterpretable = false;
                }
            }

        }
        doOnOpenOcdScriptValidation(openOcdScriptInterpreter);

    }

    /**
     * In end-user mode, scanning is enabled only for an existing file, and a successful
     * interpretation copies the script's shareable setting into the checkbox. In both modes the
     * error and warning rows are then shown or excluded from their flags, and the scroller is
     * resized and laid out again.
     */
    private void doOnOpenOcdScriptValidation(final IMxUOpenOCDScriptInterpreter openOcdScriptInterpreter) {
        if (endUserProvidedScriptingModeBtn.getSelection()) {
            scanConfigurationScriptFileBtn.setEnabled(isOpenOcdScriptFileValid);

            // validate the openocd script file
            enableShareableDeviceOptionButton.setEnabled(!isOpenOcdScriptFileInterpretable && isSTLinkServerInstalled());

            if (isOpenOcdScriptFileInterpretable) {
                if (openOcdScriptInterpreter != null) {
                    doOnOpenOcdScriptInterpretation(openOcdScriptInterpreter);
                }
            }
        }

        invalidConfigurationScriptFileErrorComposite.setVisible(!isOpenOcdScriptFileValid);
        invalidConfigurationScriptFileErrorGridData.exclude = isOpenOcdScriptFileValid;
        nonInterpretableConfigurationScriptFileWarningComposite.setVisible(!isOpenOcdScriptFileInterpretable);
        nonInterpretableConfigurationScriptFileWarningGridData.exclude = isOpenOcdScriptFileInterpretable;
        parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        parentComposite.layout(true, true);

        refreshLaunchDialog();
    }

    /**
     * Mirrors the script's shareable-device setting into the checkbox, then updates the probe
     * section to match.
     */
    private void doOnOpenOcdScriptInterpretation(final IMxUOpenOCDScriptInterpreter openOcdScriptInterpreter) {
        enableShareableDeviceOptionButton.setSelection(openOcdScriptInterpreter.isShareableDeviceEnabled());
        doOnSetShareableDeviceUpdate();
    }

    /**
     * Single entry point for mode-dependent UI state after initializeFrom has filled the widgets.
     */
    private void doRunUiLogic() {
        doOnScriptingModeUpdate();
    }

    /**
     * Automated mode restores the saved generator-group visibility, enables sharing only when the
     * server is found, and makes the path read-only with browse and scan disabled. End-user mode
     * hides the group without changing its flag, disables sharing and makes the path editable.
     * Enablement is set before the path is recomputed, because that path update runs validation,
     * which may change the checkbox in end-user mode.
     */
    private void doOnScriptingModeUpdate() {
        generatorShowOptionGroupBtn.setEnabled(isGeneratorShowOptionGroupBtnEnabled());
        if (automatedScriptingModeBtn.getSelection()) {
            setGeneratorOptionGroupVisible(isGeneratorShowOptionGroup);
        } else {// end user mode provided
            setGeneratorOptionGroupVisible(false);
        }

        if (automatedScriptingModeBtn.getSelection()) {
            enableShareableDeviceOptionButton.setEnabled(isSTLinkServerInstalled());
        } else {
            enableShareableDeviceOptionButton.setEnabled(false);
        }
        // configuration file path group
        configurationFileText.setEditable(!automatedScriptingModeBtn.getSelection());
        browseConfigurationScriptFileBtn.setEnabled(!automatedScriptingModeBtn.getSelection());
        scanConfigurationScriptFileBtn.setEnabled(!automatedScriptingModeBtn.getSelection());
        // update providedScript path file
        doSetDefaultLocalOpenOcdScriptFile();

        // refresh manager
        doOnSetShareableDeviceUpdate();

    }

    /**
     * Check whether the STLINK Server is installed and set the visibility of the components accordingly
     */
    private void updateStateSTLinkClientSetup() {
        // Can only turn the checkbox off, never on; enabling happens in doOnScriptingModeUpdate
        // and doOnOpenOcdScriptValidation.
        enableShareableDeviceOptionButton.setEnabled(enableShareableDeviceOptionButton.isEnabled() && isSTLinkServerInstalled());
        enableShareableDeviceOptionLink.setVisible(!isSTLinkServerInstalled());
        managerSTLinkClientTableComposite.setVisible(enableShareableDeviceOptionButton.getSelection());
        // Rescans the probes only once the table exists, that is, after
        // initializeSTLinkTableViewer has run.
        if (enableShareableDeviceOptionButton.getSelection() && (managerStlinkTableViewer != null)) {
            refreshManager();
        }
        ((GridData) managerSTLinkClientTableComposite.getLayoutData()).exclude = !enableShareableDeviceOptionButton.getSelection();

        parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        parentComposite.layout(true, true);
    }

    /**
     * Chooses the path for the current mode. End-user mode uses the remembered path, else the
     * saved attribute, else the generated local file path, and caches the choice. Automated mode
     * always uses the generated local file. The result then goes through
     * doUpdateOcdScriptFilePath, which validates it.
     */
    private void doSetDefaultLocalOpenOcdScriptFile() {
        String scriptFile = null;
        if (endUserProvidedScriptingModeBtn.getSelection()) {
            if (currentEndUserProvidedScriptFile != null) {
                scriptFile = currentEndUserProvidedScriptFile;
            } else {
                try {
                    scriptFile = launchConfig.getAttribute("com.st.stm32cube.ide.mcu.debug.openocd.OPENOCD_SCRIPT", EMPTY_STRING);
                    if (scriptFile.equals(EMPTY_STRING)) {
                        scriptFile = getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(launchConfig,
                                IMxUOpenOCDScriptGenerator.getLocalScriptFile(launchConfig));
                    }
                    currentEndUserProvidedScriptFile = scriptFile;
                } catch (CoreException e) {
                    MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
                }
            }
        } else {
            scriptFile = getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(launchConfig,
                    IMxUOpenOCDScriptGenerator.getLocalScriptFile(launchConfig));
        }
        doUpdateOcdScriptFilePath(scriptFile);
    }

    /**
     * The probe table is built at most once, and only when the server is found and sharing is
     * checked. The section's visibility and layout are updated in every case.
     */
    private void doOnSetShareableDeviceUpdate() {
        if (isSTLinkServerInstalled()) {
            if (enableShareableDeviceOptionButton.getSelection() && (managerStlinkTableViewer == null)) {
                initializeSTLinkTableViewer();
            }
        }
        updateStateSTLinkClientSetup();
    }

    /**
     * updateSTLinks reports whether the probe list changed; only then is the table refreshed with
     * the saved probe ID, so that row is checked again. If the attribute cannot be read, no row is
     * pre-checked. The count label is updated, e.g. two probes put "2" into the message format.
     */
    private void refreshManager() {
        boolean changed = STLinkModelProvider.INSTANCE.updateSTLinks();
        if (changed) {
            try {
                managerStlinkTableViewer.refresh(launchConfig.getAttribute(STLINK_SELECTED, EMPTY_STRING));
            } catch (final CoreException e1) {
                managerStlinkTableViewer.refresh(EMPTY_STRING);
            }
            nbBoardConnectedLabel
                    .setText(String.format(UiMessages.LaunchConfigurationDebuggerTab_STLinkClient_Board_Connected_Msg, Integer.toString(STLinkModelProvider.INSTANCE.getSTLinks().size())));
            parentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            parentComposite.layout();
            refreshLaunchDialog();
        }
    }

    /**
     * The count label is added before the table, so it sits above it in the one-column layout. A
     * probe appearing reschedules validation, and the table's refresh button triggers a rescan
     * through refreshManager.
     */
    private void initializeSTLinkTableViewer() {
        nbBoardConnectedLabel = new Label(managerSTLinkClientTableComposite, SWT.NONE);
        nbBoardConnectedLabel.setLayoutData(new GridData());

        managerStlinkTableViewer = new ManagerSTLinkCheckboxTableViewer(managerSTLinkClientTableComposite);
        managerStlinkTableViewer.addEventListener(new ManagerSTLinkCheckboxTableViewer.STLinkEventListener() {
            @Override
            public void eventAppear() {
                refreshLaunchDialog();
            }
        });

        managerStlinkTableViewer.getRefreshButton().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                refreshManager();
            }
        });
    }

    /**
     * The server counts as installed whenever STLinkTcpClient reports a location. The query runs
     * again on each call, so installing the server takes effect without reopening the tab.
     */
    private boolean isSTLinkServerInstalled() {
        return STLinkTcpClient.getSTLinkServerLocation() != null;
    }

}
