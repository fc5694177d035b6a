// Stand-in for the probe server (the ST-Link server) that these machines lack: a TCP server on
// loopback that lists the probes given on its command line and records the one a client chooses.
// Usage: java stubs/java/stubs/probeserver/ProbeServer.java PORT [ID=USBKEY ...]   (or with -cp target/classes)
// Protocol: one text line per request and per answer ("OK [data]" or "ERR message"):
//   list -> OK id=usbKey ...   refresh -> OK   choose USBKEY -> OK (prints "chosen ID=USBKEY")
//   chosen -> OK usbKey   add ID=USBKEY -> OK (plug a probe in)
package stubs.probeserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ProbeServer {
	static final Map<String, String> probes = Collections.synchronizedMap(new LinkedHashMap<>());
	static volatile String chosen = "";

	public static void main(String[] args) throws IOException {
		for (int i = 1; i < args.length; i++) {
			add(args[i]);
		}
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("probe server on localhost:" + server.getLocalPort() + ", probes " + probes);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket)).start();
			}
		}
	}

	static void add(String probe) {
		String[] idKey = probe.split("=", 2);
		probes.put(idKey[0], idKey[1]);
	}

	static void serve(Socket socket) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
			for (String line; (line = in.readLine()) != null;) {
				out.println(answer(line.trim()));
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("connection ended: " + e);
		}
	}

	static String answer(String request) {
		String[] words = request.split(" ", 2);
		String argument = words.length > 1 ? words[1].trim() : "";
		switch (words[0]) {
		case "list":
			synchronized (probes) {
				return "OK" + probes.entrySet().stream().map(p -> " " + p.getKey() + "=" + p.getValue()).collect(Collectors.joining());
			}
		case "refresh":
			return "OK";
		case "choose":
			if (!probes.containsValue(argument)) {
				return "ERR no probe with USB key " + argument;
			}
			chosen = argument;
			System.out.println("chosen " + probes.entrySet().stream().filter(p -> p.getValue().equals(argument)).findFirst().get());
			return "OK";
		case "chosen":
			return "OK " + chosen;
		case "add":
			add(argument);
			return "OK";
		default:
			return "ERR unknown request " + request;
		}
	}
}
