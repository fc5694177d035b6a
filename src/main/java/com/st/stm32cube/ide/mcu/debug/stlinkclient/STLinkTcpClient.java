package com.st.stm32cube.ide.mcu.debug.stlinkclient;

import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * TCP client of the probe server on localhost (port: system property "stlinkserver.port", default
 * 7184). One text line per request and per answer; an answer is "OK [data]" or "ERR message".
 * Requests: "refresh", "list" (answer "OK id=usbKey id=usbKey ..."), "choose usbKey".
 */
public class STLinkTcpClient {
	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	STLinkTcpClient() throws CoreException {
		try {
			socket = new Socket("localhost", getSTLinkServerPort());
			socket.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw error("Cannot connect to the probe server: " + e.getMessage(), e);
		}
	}

	/** @return the folder where the probe server is installed (system property "stlinkserver.location"), or null when it is not */
	public static String getSTLinkServerLocation() {
		String location = System.getProperty("stlinkserver.location");
		return (location == null || location.isBlank()) ? null : location;
	}

	/** @return the probe server's port on this machine (system property "stlinkserver.port", default 7184) */
	public static int getSTLinkServerPort() {
		return Integer.getInteger("stlinkserver.port", 7184);
	}

	/** Asks the server to scan its probes again. */
	public void refresh() throws CoreException {
		send("refresh");
	}

	/** @return the connected probes: id to USB key */
	public Map<String, String> get_stlink_list() throws CoreException {
		Map<String, String> probes = new LinkedHashMap<>();
		for (String probe : send("list").split(" ")) {
			int equals = probe.indexOf('=');
			if (equals > 0) {
				probes.put(probe.substring(0, equals), probe.substring(equals + 1));
			}
		}
		return probes;
	}

	/** Chooses the probe with this USB key for the next debug session. */
	public void choose_stlink(String usbKey) throws CoreException {
		send("choose " + usbKey);
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private String send(String request) throws CoreException {
		String answer;
		try {
			out.println(request);
			answer = in.readLine();
		} catch (IOException e) {
			throw error("Probe server: " + e.getMessage(), e);
		}
		if (answer == null || !(answer.equals("OK") || answer.startsWith("OK "))) {
			throw error("Probe server answered '" + answer + "' to '" + request + "'", null);
		}
		return answer.substring(2).trim();
	}

	private static CoreException error(String message, Exception cause) {
		return new CoreException(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), message, cause));
	}
}
