/*
 * Checks a feature license by binding it to this machine. The label is prefixed with the lowercase
 * MAC address of the configured network interface and an underscore, then hashed with SHA-1. That
 * hash is compared byte by byte with the key, which is decoded from hex and RSA-decrypted with the
 * bundled public key. Expiry is judged separately, from a yyyy-MM-dd date or the PERMANENT marker.
 * createTest runs the same recipe forward, encrypting the hash with a private key and writing one
 * label=hexkey line in the format that License parses.
 */
package fr.ac6.platform.license.validator;

import fr.ac6.utils.MiscUtils;
import fr.ac6.utils.NetUtils;
import fr.ac6.utils.RSAUtils;
import fr.ac6.utils.SHA1Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LicenseUtils {
	private static final String DATE_PERMANENT = "PERMANENT"; //$NON-NLS-1$

	private static final String DATE_PATTERN = "yyyy-MM-dd"; //$NON-NLS-1$

	private static final String PASSPHRASE_SEPARATOR = "_"; //$NON-NLS-1$

	/**
	 * Lowercases the address so that the hashed text matches whenever both signing and checking go
	 * through this method; returns null when NetUtils finds no address.
	 */
	public static String getMacAddress(String interfaceName) throws UnknownHostException, SocketException, FileNotFoundException {
		String mac = NetUtils.getMacAddr(interfaceName);
		return mac != null ? mac.toLowerCase() : null;
	}

	/**
	 * Converts the hex text to bytes and RSA-decrypts them with the bundled public key. Returns
	 * null when the key file is absent or any step throws, so callers read failure as an invalid
	 * license.
	 */
	private static byte[] decryptKey(String keyString) {
		try {
			File pubKeyFile = LicenseValidatorPlugin.getInternalPublicKey();
			if (pubKeyFile == null || !pubKeyFile.exists()) {
				return null;
			}

			byte key[] = MiscUtils.hexStringToByteArray(keyString);
			byte decryptedKey[] = RSAUtils.decrypt(key, RSAUtils.getPublicKey(pubKeyFile));
			return decryptedKey;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;

	}

	private static boolean isDatePermanent(String date) {
		// Exact, case-sensitive match; a null date throws NullPointerException here, before any
		// parsing.
		return date.equals(DATE_PERMANENT);
	}

	/**
	 * Returns true only when label and key are non-empty, an interface is configured, its MAC is
	 * found, and the decrypted key equals the SHA-1 of mac_label. Every other path, including the
	 * caught exceptions, yields false.
	 */
	public static boolean isLicenseValid(String label, String key) {
		if (label == null || label.isEmpty()) {
			return false;
		}
		if (key == null || key.isEmpty()) {
			return false;
		}
		try {
			// get information
			String eth = LicenseValidatorPlugin.getDefault().getEthInterface();
			if (eth == null || eth.isEmpty()) {
				return false;
			}
			String macAddr = LicenseUtils.getMacAddress(eth);
			if (macAddr == null) {
				return false;
			}
			// For MAC m and label L the hashed text is m_L. createTest builds the identical
			// string, so both must change together or every existing key stops matching.
			String labelToDecode = macAddr + PASSPHRASE_SEPARATOR + label;
			// create the sha-1 version of the clear key provided by the user.
			byte[] baseKey = SHA1Utils.hash(labelToDecode);

			// decrypt the ciphered key of the user (provided into the license file)
			byte[] decryptedKey = decryptKey(key);

			if (baseKey == null) {
				return false;
			}
			if (decryptedKey == null) {
				return false;
			}
			// check if these keys are the same.
			return isKeysEquals(baseKey, decryptedKey);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * The length check comes first so the loop never indexes past the shorter array. The loop then
	 * walks from the last byte down and stops at the first mismatch.
	 */
	private static boolean isKeysEquals(byte[] key1, byte[] key2) {
		if (key1.length != key2.length) {
			return false;
		}
		for (int i = key1.length-1; i >= 0; i--) {
			if (key1[i] != key2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false for PERMANENT and true when the current date is after the parsed date. An
	 * unparsable date also returns true, so malformed text counts as expired.
	 */
	public static boolean isLicenseExpired(String expDate) {
		Date currentDate = MiscUtils.getCurrentDate();
		/*
		 * Check if it's a permanent
		 */
		if (LicenseUtils.isDatePermanent(expDate)) {
			return false;
		}

		/*
		 * If not, we apply the regular calculation
		 */
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
			// DateFormat.parse reads from the start of the text, so characters after a valid date
			// are ignored.
			Date expirationDate = format.parse(expDate);
			// is the current date after the expiration date?
			return currentDate.after(expirationDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Builds a test license for label prefix plus date: hashes mac_label, encrypts it with a
	 * private key file, hex-encodes it and writes label=hex into licenseFile. A null macAddr falls
	 * back to interface eth0. The method always returns null and only prints errors.
	 */
	public static byte[] createTest(File licenseFile, String date, String macAddr) {
		try {
			if (macAddr == null) {
				macAddr = getMacAddress("eth0"); //$NON-NLS-1$
			}

			PrivateKey privKey = RSAUtils.getPrivateKey(new File("/home/demo/test/privatekey")); //$NON-NLS-1$
			String label = "fr.ac6.feature.platform.until:" + date; //$NON-NLS-1$
			String labelToEncode = macAddr + PASSPHRASE_SEPARATOR + label;
			byte[] hashedInput = SHA1Utils.hash(labelToEncode);
			byte[] encrytedKey = RSAUtils.encrypt(hashedInput, privKey);
			String strEncrytedKey = MiscUtils.byteArrayToHexString(encrytedKey);
			// Creates the file only for a non-null path that does not exist yet; FileWriter then
			// replaces any existing content.
			if (licenseFile != null && licenseFile.exists() == false) {
				licenseFile.createNewFile();
			}

			FileWriter fw = new FileWriter(licenseFile);
			BufferedWriter bw = new BufferedWriter(fw);
			StringBuilder build = new StringBuilder();
			build.append(label);
			build.append("=");
			build.append(strEncrytedKey);
			bw.write(build.toString());
			bw.close();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;

	}

}
