package com.st.stm32cube.ide.mcu.debug.openocd.legacy;

import com.st.stm32cube.ide.mcu.debug.openocd.legacy.launching.oss.MCUGDBJtagDSFLaunchConfigurationDelegate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.swt.widgets.Display;

import stubs.host.Host;
import stubs.probeserver.ProbeServer;

/**
 * The platform with its workbench, booted once per run, and projects copied from the sample.
 */
final class Fixture {
	static final String PREFIX = "com.st.stm32cube.ide.mcu.debug.openocd.";

	/** This run's workspace and projects, made anew for every run. */
	private static final Path RUN = Path.of(System.getProperty("test.dir", "target/test-run"));

	static {
		System.setProperty("host.workspace", RUN.resolve("workspace").toString());
		try (Stream<Path> files = Files.exists(RUN) ? Files.walk(RUN) : Stream.empty()) {
			files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Fixture() {
	}

	static Display display() throws Exception {
		return Host.workbench();
	}

	static ILaunchConfigurationType type() throws Exception {
		display();
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.st.stm32cube.ide.mcu.debug.launch.launchConfigurationType");
	}

	/** The delegate that the registered launch configuration type creates. */
	static MCUGDBJtagDSFLaunchConfigurationDelegate delegate() throws Exception {
		return (MCUGDBJtagDSFLaunchConfigurationDelegate) type().getDelegates(Set.of("debug"))[0].getDelegate();
	}

	/** The workspace project, made at first call with the sample's build settings and program. */
	static IProject project(String name) throws Exception {
		display();
		Path sample = Path.of("stubs/sample/blinky");
		Path folder = RUN.resolve("projects").resolve(name);
		if (!Files.exists(folder)) {
			Files.createDirectories(folder.resolve("Debug"));
			Files.copy(sample.resolve(".cdtbuild"), folder.resolve(".cdtbuild"));
			Files.copy(sample.resolve("Debug/blinky.elf"), folder.resolve("Debug/" + name + ".elf"));
		}
		return Host.openProject(folder.toFile().getAbsoluteFile());
	}

	static ILaunchConfiguration configuration(String projectName) throws Exception {
		return delegate().createConfiguration(project(projectName), "debug");
	}

	static File script(IProject project, String configurationName) {
		return new File(project.getLocation().toFile(), configurationName + ".cfg");
	}

	/** Starts the probe server stand-in with these probes (id=usbKey) on a free port of this machine. */
	static int probeServer(String... probes) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String[] arguments = new String[probes.length + 1];
		arguments[0] = Integer.toString(port);
		System.arraycopy(probes, 0, arguments, 1, probes.length);
		Thread server = new Thread(() -> {
			try {
				ProbeServer.main(arguments);
			} catch (IOException e) {
				// the server ends with the run
			}
		});
		server.setDaemon(true);
		server.start();
		Thread.sleep(500);
		return port;
	}

	/** One request to the probe server, as its protocol has it; returns the answer. */
	static String ask(int port, String request) throws Exception {
		try (Socket socket = new Socket("localhost", port);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
			out.println(request);
			return in.readLine();
		}
	}

	/** Runs on the UI thread and hands back its result or failure. */
	static <T> T ui(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** A widget or state of the object under test that has no accessor. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(object);
	}
}
