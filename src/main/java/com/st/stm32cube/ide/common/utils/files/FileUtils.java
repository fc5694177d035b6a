/*
 * Deletes one file or empty directory; Files.delete throws IOException when it is missing.
 */
package com.st.stm32cube.ide.common.utils.files;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileUtils {

	public static void delete(Path path) throws IOException {
		Files.delete(path);
	}
}
