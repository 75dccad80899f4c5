/*
 * Names the configuration keys for the chosen network interface and the license file path, with
 * empty-string defaults for both.
 */
package fr.ac6.platform.license.validator;

public interface ILicensePreferences {

	public static final String PREF_USER_ETHERNET = "SystemWorkbench.ethernetInterface"; //$NON-NLS-1$
	public static final String PREF_USER_LICENSE = "SystemWorkbench.licenseFile"; //$NON-NLS-1$

	public static final String DEFAULT_USER_ETHERNET = ""; //$NON-NLS-1$
	public static final String DEFAULT_USER_LICENSE = ""; //$NON-NLS-1$

}
