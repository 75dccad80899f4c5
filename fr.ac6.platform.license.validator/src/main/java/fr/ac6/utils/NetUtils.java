package fr.ac6.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Network interfaces as Linux lists them under /sys/class/net, one folder per interface.
 */
public class NetUtils {

	private static final File NET_DIRECTORY = new File("/sys/class/net"); //$NON-NLS-1$

	private static final String ADDRESS_FILE = "address"; //$NON-NLS-1$

	/**
	 * The names of this machine's network interfaces, sorted.
	 *
	 * @throws FileNotFoundException when the interfaces cannot be listed
	 */
	public static Set<String> getListEthInterface() throws FileNotFoundException {
		String[] names = NET_DIRECTORY.list();
		if (names == null) {
			throw new FileNotFoundException(NET_DIRECTORY.getPath());
		}
		return new TreeSet<>(Arrays.asList(names));
	}

	/**
	 * The MAC address of the interface as the kernel writes it, for example "02:42:ac:11:00:02".
	 *
	 * @throws FileNotFoundException when there is no such interface
	 */
	public static String getMacAddr(String interfaceName) throws FileNotFoundException {
		File address = new File(new File(NET_DIRECTORY, interfaceName), ADDRESS_FILE);
		try {
			return new String(Files.readAllBytes(address.toPath())).trim();
		} catch (IOException e) {
			throw new FileNotFoundException(address.getPath());
		}
	}
}
