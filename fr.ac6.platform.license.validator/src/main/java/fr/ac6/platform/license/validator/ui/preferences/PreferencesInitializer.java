/*
 * Registers default values for the interface and license preferences. The page and any other
 * reader of these keys get these defaults until the user saves their own values.
 */
package fr.ac6.platform.license.validator.ui.preferences;

import fr.ac6.platform.license.validator.ILicensePreferences;
import fr.ac6.platform.license.validator.LicenseValidatorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferencesInitializer extends AbstractPreferenceInitializer {

    public PreferencesInitializer () { }

    @Override
    public void initializeDefaultPreferences() {
        // This is the same store that LicensePage edits.
        IPreferenceStore store = LicenseValidatorPlugin.getDefault().getPreferenceStore();
        store.setDefault(ILicensePreferences.PREF_USER_ETHERNET, ILicensePreferences.DEFAULT_USER_ETHERNET);
        store.setDefault(ILicensePreferences.PREF_USER_LICENSE, ILicensePreferences.DEFAULT_USER_LICENSE);
    }
}
