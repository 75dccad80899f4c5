/*
 * Checks the plug-in as the OSGi framework started it: activation, preference defaults, the
 * resources folder, copying the license file home, and listener notification. It also provides
 * shared helpers (WORK, store, write and resetPreferences) that LicenseTest and LicensePageTest
 * call. Every test goes through the same preference store the plug-in reads, so resetPreferences
 * must run after each one to keep tests independent.
 */
package fr.ac6.platform.license.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.license.validator.core.ILicenseListener;
import fr.ac6.platform.license.validator.core.License;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The plug-in as the running framework started it: activation, preference defaults, bundle
 * resources, the license file home and the license listeners.
 */
public class LicenseValidatorPluginTest {

	/**
	 * The parent of user.home is the folder every test class writes its license files into.
	 */
	static final File WORK = new File(System.getProperty("user.home")).getParentFile();

	/**
	 * This is the plug-in's own store, the one its license lookups read the chosen interface and
	 * file from.
	 */
	static IPreferenceStore store() {
		return LicenseValidatorPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Creates the file or truncates an existing one of the same name, so tests can reuse names.
	 */
	public static File write(String name, String text) throws Exception {
		File file = new File(WORK, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	@AfterEach
	public void resetPreferences() {
		// setToDefault brings back the empty string the registered initializer supplies.
		store().setToDefault(ILicensePreferences.PREF_USER_ETHERNET);
		store().setToDefault(ILicensePreferences.PREF_USER_LICENSE);
	}

	@Test
	public void activation() throws Exception {
		Bundle bundle = FrameworkUtil.getBundle(LicenseValidatorPlugin.class);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertSame(bundle, LicenseValidatorPlugin.getDefault().getBundle());
		assertEquals(LicenseValidatorPlugin.PLUGIN_ID, LicenseValidatorPlugin.getUniqueIdentifier());
		assertEquals(LicenseValidatorPlugin.PLUGIN_ID, bundle.getSymbolicName());
		// plugin.xml is a bundle entry, so it resolves to a descriptor. A path that is not in the
		// bundle gives null.
		assertNotNull(LicenseValidatorPlugin.getImageDescriptor("plugin.xml"));
		assertNull(LicenseValidatorPlugin.getImageDescriptor("no/such.png"));

		// STOP_TRANSIENT and START_TRANSIENT leave the bundle's persistent start setting alone.
		// The restart is needed so later tests find getDefault non-null again.
		bundle.stop(Bundle.STOP_TRANSIENT);
		assertNull(LicenseValidatorPlugin.getDefault());
		bundle.start(Bundle.START_TRANSIENT);
		assertNotNull(LicenseValidatorPlugin.getDefault());
	}

	@Test
	public void preferenceDefaultsComeFromTheRegisteredInitializer() {
		// Both user preferences default to empty: no interface and no license file.
		for (String key : new String[] { ILicensePreferences.PREF_USER_ETHERNET, ILicensePreferences.PREF_USER_LICENSE }) {
			assertEquals("", store().getString(key));
			// Only the initializer puts the key in the default scope.
			assertEquals("", DefaultScope.INSTANCE.getNode(LicenseValidatorPlugin.PLUGIN_ID).get(key, null));
		}
	}

	@Test
	public void resourcesFolderHoldsNoPublicKey() throws Exception {
		// The resources folder resolves to a real directory. The public key path points inside it,
		// but no key file is there.
		File resources = new File(LicenseValidatorPlugin.getResourceLocation());
		assertTrue(resources.isDirectory());
		assertEquals(LicenseValidatorPlugin.RESOURCES_DIRECTORY_NAME, resources.getName());
		File key = LicenseValidatorPlugin.getInternalPublicKey();
		assertEquals(new File(resources, LicenseValidatorPlugin.PUBLIC_KEY_NAME), key);
		assertFalse(key.exists());
	}

	@Test
	public void licenseFileIsCopiedHome() throws Exception {
		LicenseValidatorPlugin plugin = LicenseValidatorPlugin.getDefault();
		// With no preference set, or with a path to a missing file, there is no license file.
		assertNull(plugin.getLicenseFile());
		store().setValue(ILicensePreferences.PREF_USER_LICENSE, new File(WORK, "missing.lic").getPath());
		assertNull(plugin.getLicenseFile());

		File chosen = write("chosen.lic", "a:until:PERMANENT=00");
		store().setValue(ILicensePreferences.PREF_USER_LICENSE, chosen.getPath());
		// Reading the choice copies the file into licenseDir under its own name. It then rewrites
		// the preference to the copy's absolute path, so the next call finds it already home.
		File home = plugin.getLicenseFile();
		assertEquals(new File(LicenseValidatorPlugin.licenseDir, "chosen.lic"), home);
		assertEquals("a:until:PERMANENT=00", Files.readString(home.toPath()));
		assertEquals(home.getAbsolutePath(), store().getString(ILicensePreferences.PREF_USER_LICENSE));
		// Once home, the file is returned as it is.
		assertEquals(home, plugin.getLicenseFile());
	}

	@Test
	public void listenersGetAFreshLicense() throws Exception {
		LicenseValidatorPlugin plugin = LicenseValidatorPlugin.getDefault();
		List<License> told = new ArrayList<>();
		// Records every license handed to listeners, in order, including null.
		ILicenseListener listener = told::add;
		plugin.addLicenseListener(listener);
		// With no license file set, listeners are told null.
		plugin.notifyListeners();
		assertNull(told.get(0));

		store().setValue(ILicensePreferences.PREF_USER_LICENSE, write("told.lic", "a:until:PERMANENT=00").getPath());
		plugin.notifyListeners();
		// Two notifications give two distinct License objects, which shows each notification reads
		// the file anew instead of reusing one instance.
		plugin.notifyListeners();
		assertNotNull(told.get(1));
		assertTrue(told.get(1).getMapFeatures().containsKey("a"));
		assertFalse(told.get(1) == told.get(2));

		plugin.removeLicenseListener(listener);
		// After removal the listener is not called again, so the count stays at three.
		plugin.notifyListeners();
		assertEquals(3, told.size());
	}
}
