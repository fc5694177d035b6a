// Stand-in for the IDE (Eclipse with CDT) that loads the plug-in: boots the real Eclipse platform
// in-process (flat Equinox on the application class loader), installs the plug-in from its classes
// folder and runs the real workbench with the Debug perspective.
package stubs.host;

import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

public final class Host {
	private static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.debug";
	private static final String TYPE = "com.st.stm32cube.ide.mcu.debug.launch.launchConfigurationType";
	/** The repository's root folder (this class lives in target/classes). */
	private static final File ROOT;
	private static final Map<Path, Bundle> BUNDLES = new ConcurrentHashMap<>();
	private static BundleContext context;
	private static Display display;
	private static Thread ui;

	static {
		try {
			ROOT = new File(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile();
		} catch (URISyntaxException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts the platform and the plug-in, headless. */
	public static synchronized void boot() throws Exception {
		if (context != null) {
			return;
		}
		File host = new File(ROOT, "target/host");
		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.parentClassloader", "app");
		properties.put("org.osgi.framework.bootdelegation", "*");
		properties.put("osgi.install.area", new File(host, "install").toURI().toString());
		properties.put("osgi.configuration.area", new File(host, "configuration").toURI().toString());
		properties.put("osgi.user.area", new File(host, "user").toURI().toString());
		properties.put("osgi.instance.area", new File(System.getProperty("host.workspace", new File(ROOT, "target/workspace").getPath())).toURI().toString());
		// Unlike the IDE's launcher, this runs no Eclipse application, since workbench() starts
		// the workbench itself, and it keeps the framework up after startup; osgi.clean discards
		// the cached bundle state on each boot.
		properties.put("eclipse.ignoreApp", "true");
		properties.put("osgi.noShutdown", "true");
		properties.put("osgi.clean", "true");
		properties.put("eclipse.consoleLog", "true");
		properties.put("osgi.console.enable.builtin", "false");
		properties.put("org.osgi.framework.system.packages.extra", "org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0,"
				+ "javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input");
		EclipseStarter.setInitialProperties(properties);
		context = EclipseStarter.startup(new String[0], null);
		// Each class path entry whose manifest names a bundle is installed by reference, in place
		// of the plug-ins folder that an Eclipse installation loads from.
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			install(new File(entry).getAbsoluteFile());
		}
		// e4.ui.css.core requires this bundle; the Maven jar of Batik CSS has no OSGi manifest
		File batik = new File(host, "org.apache.batik.css");
		Files.createDirectories(batik.toPath().resolve("META-INF"));
		Files.writeString(batik.toPath().resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\n");
		install(batik);
		context.getBundle().adapt(FrameworkWiring.class).resolveBundles(null);
		// lazy activation never fires in this mode
		start("org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences",
				"org.eclipse.core.jobs", "org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
				"org.eclipse.core.filesystem", "org.eclipse.core.resources", "org.eclipse.core.expressions",
				"org.eclipse.core.variables", "org.eclipse.debug.core", PLUGIN_ID);
		// Gives the openocd_path value variable the repository's stubs/openocd folder, so launches
		// resolve OpenOCD there.
		VariablesPlugin.getDefault().getStringVariableManager().getValueVariable("openocd_path")
				.setValue(new File(ROOT, "stubs/openocd").getPath());
	}

	/** Starts the workbench (Debug perspective) on its own UI thread; returns its Display once it runs. */
	public static synchronized Display workbench() throws Exception {
		boot();
		if (display != null) {
			return display;
		}
		start("org.eclipse.e4.ui.workbench", "org.eclipse.e4.ui.workbench.swt", "org.eclipse.ui.workbench", "org.eclipse.ui.ide",
				"org.eclipse.ui.console", "org.eclipse.ui.workbench.texteditor", "org.eclipse.ui.editors");
		// E4Application asks for the application's context
		context.registerService(IApplicationContext.class, (IApplicationContext) Proxy.newProxyInstance(Host.class.getClassLoader(),
				new Class<?>[] { IApplicationContext.class }, (proxy, method, args) -> switch (method.getName()) {
				// The launcher normally gives the application its context; this proxy's
				// getArguments yields an empty argument array, hashCode and equals go by identity,
				// and every other method returns null.
				case "getArguments" -> Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]);
				case "hashCode" -> System.identityHashCode(proxy);
				case "equals" -> proxy == args[0];
				default -> null;
				}), null);
		CountDownLatch started = new CountDownLatch(1);
		ui = new Thread(() -> {
			try {
				Display created = PlatformUI.createDisplay();
				// keeps the event loop turning: Display.sleep() can miss a wake-up on an idle Xvfb
				created.timerExec(100, new Runnable() {
					@Override
					public void run() {
						created.timerExec(100, this);
					}
				});
				PlatformUI.createAndRunWorkbench(created, new WorkbenchAdvisor() {
					@Override
					public String getInitialWindowPerspectiveId() {
						return "org.eclipse.debug.ui.DebugPerspective";
					}

					@Override
					public void preStartup() {
						try {
							start("org.eclipse.debug.ui"); // its activator needs the workbench
						} catch (BundleException e) {
							throw new IllegalStateException(e);
						}
					}

					@Override
					public void postStartup() {
						created.asyncExec(() -> {
							display = created;
							started.countDown();
						});
					}
				});
			} finally {
				started.countDown();
			}
		}, "UI");
		ui.start();
		started.await();
		if (display == null) {
			throw new IllegalStateException("The workbench did not start");
		}
		return display;
	}

	/** Opens the folder as a workspace project with that location, creating it if needed. */
	public static IProject openProject(File folder) throws Exception {
		boot();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(folder.getName());
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			description.setLocation(org.eclipse.core.runtime.Path.fromOSString(folder.getAbsolutePath()));
			project.create(description, null);
		}
		project.open(null);
		return project;
	}

	/** Opens the Debug Configurations dialog on the configuration of the project folder given (default: the sample). */
	public static void main(String[] args) throws Exception {
		Display shown = workbench();
		IProject project = openProject(args.length > 0 ? new File(args[0]) : new File(ROOT, "stubs/sample/blinky"));
		shown.asyncExec(() -> {
			try {
				DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(),
						new StructuredSelection(configuration(project)), "org.eclipse.debug.ui.launchGroup.debug");
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		});
		ui.join();
		// some UI jobs never end once the workbench is closed: wait 5 s at most
		for (int i = 0; i < 50 && !Job.getJobManager().isIdle(); i++) {
			Thread.sleep(100);
		}
		ResourcesPlugin.getWorkspace().save(true, null);
		EclipseStarter.shutdown();
		System.exit(0);
	}

	/** The project's configuration; created as the IDE's launch shortcut does when there is none. */
	private static ILaunchConfiguration configuration(IProject project) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(TYPE);
		for (ILaunchConfiguration config : manager.getLaunchConfigurations(type)) {
			if (project.getName().equals(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""))) {
				return config;
			}
		}
		return ((MCUGDBJtagDSFLaunchConfigurationDelegate) type.getDelegates(Set.of("debug"))[0].getDelegate())
				.createConfiguration(project, "debug");
	}

	/** Installs a class path entry (jar or folder) whose manifest names a bundle. */
	private static void install(File file) throws Exception {
		Manifest manifest = null;
		if (file.isFile()) {
			try (JarFile jar = new JarFile(file)) {
				manifest = jar.getManifest();
			}
		} else if (new File(file, "META-INF/MANIFEST.MF").isFile()) {
			try (InputStream in = new FileInputStream(new File(file, "META-INF/MANIFEST.MF"))) {
				manifest = new Manifest(in);
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
		// The framework's own jar (org.eclipse.osgi) is on the class path but already runs as the
		// system bundle, so it is not installed again.
		if (name != null && !name.split(";")[0].trim().equals("org.eclipse.osgi")) {
			BUNDLES.put(file.toPath(), context.installBundle("reference:" + file.toURI()));
		}
	}

	private static void start(String... names) throws BundleException {
		for (String name : names) {
			for (Bundle bundle : context.getBundles()) {
				if (name.equals(bundle.getSymbolicName())) {
					bundle.start(Bundle.START_TRANSIENT);
				}
			}
		}
	}

	/** Tells the framework which bundle a class of the application class loader comes from (see META-INF/services). */
	public static final class BundleFinder implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			CodeSource source = classFromBundle.getProtectionDomain().getCodeSource();
			Bundle bundle;
			try {
				bundle = source == null ? null : BUNDLES.get(Path.of(source.getLocation().toURI()));
			} catch (URISyntaxException e) {
				return Optional.empty();
			}
			BundleWiring wiring = bundle == null ? null : bundle.adapt(BundleWiring.class);
			if (wiring != null && (wiring.getRevision().getTypes() & BundleRevision.TYPE_FRAGMENT) != 0) {
				// A fragment has no class loader of its own, so its classes are reported as those
				// of the host bundle it is attached to; only the first host wire is used.
				bundle = wiring.getRequiredWires(HostNamespace.HOST_NAMESPACE).get(0).getProvider().getBundle();
			}
			return Optional.ofNullable(bundle);
		}
	}
}
