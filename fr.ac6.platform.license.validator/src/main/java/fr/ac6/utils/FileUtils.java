package fr.ac6.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {

	/**
	 * A file URL as FileLocator.resolve gives it keeps characters such as spaces unescaped, so
	 * URL.toURI would refuse it. This builds the URI from its parts, which escapes them.
	 */
	public static URI fixFileURL(URL url) throws URISyntaxException {
		return new URI(url.getProtocol(), url.getPath(), null);
	}

	/**
	 * Copies the file into the directory under its own name, replacing a file of that name. The
	 * directory is created when missing.
	 */
	public static void copyFileInto(File file, File directory) throws IOException {
		Files.createDirectories(directory.toPath());
		Files.copy(file.toPath(), new File(directory, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
