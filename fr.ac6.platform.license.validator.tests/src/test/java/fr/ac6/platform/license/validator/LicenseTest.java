/*
 * Tests license reading, expiry and validation against the running plug-in through its preference
 * store. Each test writes a license file into the shared work folder. It then points the
 * preferences at that file and at an interface name with choose, and asks License, FeatureLicense
 * or LicenseUtils for a verdict. The after-each reset puts both preferences back to their
 * defaults, so one test's file or interface does not carry into the next. Dates are built relative
 * to today, so the expiry expectations hold whenever the suite runs.
 */
package fr.ac6.platform.license.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.license.validator.core.FeatureLicense;
import fr.ac6.platform.license.validator.core.License;
import fr.ac6.utils.NetUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Reading, expiry and validation of license files. No key ships, so every license is refused;
 * these tests show each reason.
 */
public class LicenseTest {

	/**
	 * The parser is expected to strip the ".until:" part, so this bare name is the key in the
	 * parsed feature map.
	 */
	private static final String FEATURE = "fr.ac6.feature.platform";

	@AfterEach
	public void resetPreferences() {
		// Reuses the plug-in test's reset, which restores both user preferences to their empty
		// defaults.
		new LicenseValidatorPluginTest().resetPreferences();
	}

	/**
	 * Today shifted by offset days, in the yyyy-MM-dd form that expiration fields use. For
	 * example, day(-1) is yesterday, which expiry expects to count as expired.
	 */
	private static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	/**
	 * Both values go into the plug-in's own store, which getLicense and isLicenseValid read when
	 * they are next called.
	 */
	private static void choose(String ethInterface, File license) {
		LicenseValidatorPluginTest.store().setValue(ILicensePreferences.PREF_USER_ETHERNET, ethInterface);
		LicenseValidatorPluginTest.store().setValue(ILicensePreferences.PREF_USER_LICENSE, license.getPath());
	}

	@Test
	public void parsing() throws Exception {
		// Of these six lines only the first two are expected to survive. The lines with two '=',
		// an empty key, no '=' at all, or an empty label are all dropped.
		File file = LicenseValidatorPluginTest.write("parse.lic", String.join("\n",
				FEATURE + ".until:2031-02-03=00ff",
				"packA:until:PERMANENT=0a",
				"packB:until:PERMANENT=0b=0c",
				"packC:until:PERMANENT=",
				"no separator here",
				"=packD"));
		// No interface is chosen because reading the file does not need a MAC address.
		choose("", file);
		License license = LicenseValidatorPlugin.getDefault().getLicense();
		assertEquals(Set.of(FEATURE, "packA"), license.getMapFeatures().keySet());
		assertEquals("2031-02-03", license.isFeatureLicenseExpirationDate(FEATURE));
		assertEquals("PERMANENT", license.isFeatureLicenseExpirationDate("packA"));
		assertEquals("0a", license.getMapFeatures().get("packA").getKey());
		assertNull(license.isFeatureLicenseExpirationDate("unknown"));
		assertFalse(license.isFeatureLicenseValid("unknown"));
		assertTrue(license.isFeatureLicenseExpired("unknown"));
		// A missing file is expected to parse to null rather than throw.
		assertNull(License.parseLicense(new File(file.getParentFile(), "missing.lic")));
	}

	@Test
	public void expiry() {
		assertFalse(LicenseUtils.isLicenseExpired("PERMANENT"));
		// Today is not expired because the comparison date is today at midnight. Text that is not
		// a date counts as expired.
		assertFalse(LicenseUtils.isLicenseExpired(day(0)));
		assertFalse(LicenseUtils.isLicenseExpired(day(1)));
		assertTrue(LicenseUtils.isLicenseExpired(day(-1)));
		assertTrue(LicenseUtils.isLicenseExpired("someday"));
	}

	@Test
	public void everyLicenseIsRefused() throws Exception {
		// The label is the text before '=' and the hex key follows it.
		String label = FEATURE + ".until:PERMANENT";
		File file = LicenseValidatorPluginTest.write("refused.lic", label + "=00ff");
		LicenseValidatorPlugin plugin = LicenseValidatorPlugin.getDefault();
		FeatureLicense feature = new FeatureLicense(label, "00ff");

		// No interface chosen.
		choose("", file);
		assertFalse(plugin.isLicenseValid(FEATURE));
		// An interface that does not exist.
		choose("nosuch0", file);
		assertFalse(feature.isValid());
		// A real interface, but no public key in resources/.
		choose("lo", file);
		assertFalse(feature.isValid());
		// Although the label says PERMANENT, a feature that fails validation is expected to report
		// expired.
		assertTrue(feature.isExpired());
		assertFalse(plugin.isLicenseValid(FEATURE));
		// A feature that is not in the file.
		assertFalse(plugin.isLicenseValid("fr.ac6.feature.other"));
		// No license file.
		choose("", new File("missing.lic"));
		assertFalse(plugin.isLicenseValid(FEATURE));
		// No label or no key.
		assertFalse(LicenseUtils.isLicenseValid("", "00ff"));
		// A null key is refused in the same way as an empty label.
		assertFalse(LicenseUtils.isLicenseValid(label, null));
	}

	@Test
	public void interfacesAndMacAddresses() throws Exception {
		// Names come from /sys/class/net, so this test needs Linux with a loopback interface named
		// lo.
		Set<String> names = NetUtils.getListEthInterface();
		assertTrue(names.contains("lo"), names.toString());
		assertEquals("00:00:00:00:00:00", LicenseUtils.getMacAddress("lo"));
		for (String name : names) {
			String mac = LicenseUtils.getMacAddress(name);
			// The MAC text is expected in lower case for every interface, whatever the kernel
			// wrote.
			assertEquals(mac.toLowerCase(), mac);
		}
	}

	@Test
	public void createTestWritesNothingWithoutThePrivateKey() {
		File file = new File(LicenseValidatorPluginTest.WORK, "test.lic");
		// The date is thirty days ahead. With no private key, createTest must return null and
		// leave no file behind.
		assertNull(LicenseUtils.createTest(file, day(30), "02:00:00:00:00:01"));
		assertFalse(file.exists());
	}
}
