package com.st.stm32cube.ide.mcu.debug.utils;

import java.util.ArrayList;
import java.util.List;

public class CommandLineUtils {

	/**
	 * Splits a command line at white space. A span between double quotes belongs to one argument
	 * and loses its quotes: "/opt/my tools/openocd" -f x gives /opt/my tools/openocd, -f, x. An
	 * empty line gives one empty argument.
	 */
	public static String[] argumentsToArray(String line) {
		List<String> arguments = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean inArgument = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				inArgument = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (inArgument) {
					arguments.add(current.toString());
					current.setLength(0);
					inArgument = false;
				}
			} else {
				current.append(c);
				inArgument = true;
			}
		}
		if (inArgument || arguments.isEmpty()) {
			arguments.add(current.toString());
		}
		return arguments.toArray(new String[0]);
	}
}
