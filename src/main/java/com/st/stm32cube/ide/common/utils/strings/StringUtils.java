package com.st.stm32cube.ide.common.utils.strings;

import java.util.Arrays;

public class StringUtils {

	/** @return the elements of first followed by those of second */
	public static String[] join(String[] first, String[] second) {
		String[] joined = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		return joined;
	}
}
