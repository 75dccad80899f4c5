/*
 * Reads RSA keys that are stored as serialized Java objects, and runs single-shot RSA cipher
 * operations with them. encrypt and decrypt both delegate to crypt and differ only in cipher mode
 * and key type. Each call builds and initialises its own Cipher, so no cipher state is shared
 * between calls or threads.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA keys are stored as serialized Java key objects. The private key encrypts, the public key
 * decrypts.
 */
public class RSAUtils {

	/**
	 * With the bare name, the provider picks its default mode and padding. Input larger than one
	 * block fails in doFinal with IllegalBlockSizeException.
	 */
	private static final String ALGORITHM = "RSA"; //$NON-NLS-1$

	public static PublicKey getPublicKey(File file) throws IOException, ClassNotFoundException {
		// A file holding any other serialized object fails this cast with ClassCastException.
		return (PublicKey) readKey(file);
	}

	public static PrivateKey getPrivateKey(File file) throws IOException, ClassNotFoundException {
		return (PrivateKey) readKey(file);
	}

	private static Object readKey(File file) throws IOException, ClassNotFoundException {
		// try-with-resources closes the file even when deserialization fails. A missing file
		// surfaces as an IOException.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		}
	}

	public static byte[] encrypt(byte[] data, PrivateKey key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return crypt(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, PublicKey key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, Key key) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// Cipher instances hold state and are not thread-safe, so a new one per call avoids
		// sharing.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}
}
