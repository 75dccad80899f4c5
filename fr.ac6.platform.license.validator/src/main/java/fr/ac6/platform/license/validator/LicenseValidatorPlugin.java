package fr.ac6.platform.license.validator;

import fr.ac6.platform.license.validator.core.ILicenseListener;
import fr.ac6.platform.license.validator.core.ILicenseProvider;
import fr.ac6.platform.license.validator.core.License;
import fr.ac6.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LicenseValidatorPlugin extends AbstractUIPlugin implements ILicenseProvider {

	// The plug-in ID
	public static final String PLUGIN_ID = "fr.ac6.platform.license.validator"; //$NON-NLS-1$

	public static final String RESOURCES_DIRECTORY_NAME = "resources";

	public static final String PUBLIC_KEY_NAME = "publickey";

	/**
	 * Fixed home for license files. getLicenseFile copies any file from elsewhere into this
	 * directory and repoints the preference at the copy.
	 */
	public static final File licenseDir = new File(System.getProperty("user.home"),
			".ac6" + File.separatorChar + "SW4L");

	// The preference store
	private IPreferenceStore preferenceStore;

	// The shared instance
	private static LicenseValidatorPlugin plugin;

	private Set<ILicenseListener> listeners = new HashSet<>();

	/**
	 * The constructor
	 */
	public LicenseValidatorPlugin() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns null until this runs and again after stop, so callers that reach the
		// plugin through getDefault only work while the bundle is active.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static LicenseValidatorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative
	 * path
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the unique identifier.
	 */
	public static String getUniqueIdentifier() {
		if (getDefault() == null) {
			// If the default instance is not yet initialized,
			// return the static identifier.
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	public static String getResourceLocation() throws URISyntaxException, IOException {
		Bundle bundle = Platform.getBundle(getUniqueIdentifier());
		URL fileURL = bundle.getEntry(RESOURCES_DIRECTORY_NAME);
		return new File(FileUtils.fixFileURL(FileLocator.resolve(fileURL))).getAbsolutePath();
	}

	/**
	 * The public key ships in the bundle's "resources" directory. The returned File may not exist,
	 * and decryptKey checks for that before reading it.
	 */
	public static File getInternalPublicKey() throws URISyntaxException, IOException {
		File scriptFile = new File(getResourceLocation() + File.separatorChar + PUBLIC_KEY_NAME);
		return scriptFile;
	}

	public String getEthInterface() {
		String ethInterface = getPreferenceStore().getString(ILicensePreferences.PREF_USER_ETHERNET);
		return ethInterface;
	}

	/**
	 * Returns the configured license file, or null when the file does not exist or the copy fails.
	 * An unset preference reads as an empty path, which does not exist, so it also gives null.
	 */
	public File getLicenseFile() {
		String licenseLocation = getPreferenceStore().getString(ILicensePreferences.PREF_USER_LICENSE);
		if (licenseLocation == null) {
			return null;
		} else {
			File licenseFile = new File(licenseLocation);
			if (!licenseFile.exists()) {
				return null;
			}
			if (licenseFile.getParentFile().equals(licenseDir)) {
				return licenseFile;
			} else {
				// copy the file to the regular key location
				try {
					FileUtils.copyFileInto(licenseFile, licenseDir);
					licenseFile = new File(licenseDir, licenseFile.getName());

					// put the new value in the preferences.
					getPreferenceStore().putValue(ILicensePreferences.PREF_USER_LICENSE, licenseFile.getAbsolutePath());
					return licenseFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return null;
	}

	/**
	 * Gets the preferences store.
	 *
	 * @return the preference store
	 */
	public IPreferenceStore getPreferenceStore() {
		// Created lazily in configuration scope, so the settings are shared by every workspace of
		// this installation.
		if (preferenceStore == null) {
			preferenceStore = new ScopedPreferenceStore(ConfigurationScope.INSTANCE, PLUGIN_ID);
		}
		return preferenceStore;
	}

	/**
	 * Checks if is the license valid.
	 *
	 * @return true, if is the license valid
	 */
	public boolean isLicenseValid(String featureName) {
		// Valid here means present and not expired. isExpired also verifies the key, so a key that
		// fails the check makes this return false.
		License lic = getLicense();
		if (lic != null) {
			return !lic.isFeatureLicenseExpired(featureName);
		}
		return false;
	}

	/**
	 * Re-reads and re-parses the license file on every call. Gives null when no usable file is
	 * configured.
	 */
	public License getLicense() {
		File livFile = getLicenseFile();
		return License.parseLicense(livFile);

	}

	@Override
	public void addLicenseListener(ILicenseListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLicenseListener(ILicenseListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void notifyListeners() {
		// Each listener receives its own freshly parsed License, which is null when no license
		// file could be read.
		for (ILicenseListener listener : listeners) {
			listener.licenseChanged(getLicense());
		}
	}
}
