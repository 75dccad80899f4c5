package fr.ac6.platform.license.validator.core;

import fr.ac6.platform.license.validator.LicenseUtils;

/**
 * A feature license is composed of label and key. The label defines the
 * identification of the license and the expiration date. The key defines the
 * protection of the license.
 *
 */
public class FeatureLicense {

	public static final String UNTIL_KEYWORD = "until:"; //$NON-NLS-1$
	public static final String LABEL_KEY_SEPARATOR = "="; //$NON-NLS-1$

	private String label;
	private String key;

	public FeatureLicense() {
	}

	public FeatureLicense(String label, String key) {
		setLabel(label);
		setKey(key);
	}

	/**
	 * Gets the label of this license.
	 * 
	 * The label is defined per feature and defined something like
	 * "packYYYY:until:YYYY-MM-DD".
	 *
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Sets the label.
	 *
	 * @param label the new label
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Gets the expiration date in format "YYYY-MM-DD".
	 *
	 * @return the expiration date
	 */
	public String getExpDate() {
		return getExpDate(getLabel());
	}

	/**
	 * Gets the expiration date for the given label. The value returned is formated
	 * as follows: "YYYY-MM-DD"
	 *
	 * @param label the label
	 * @return the expiration date
	 */
	public static String getExpDate(String label) {
		// Everything after the first "until:". For example, "packA:until:2025-01-01" has the
		// keyword at index 6, so the result starts at 12 and is "2025-01-01". The label must not
		// be null.
		String date = label.substring(label.indexOf(UNTIL_KEYWORD) + UNTIL_KEYWORD.length());
		return date;
	}

	/**
	 * Gets the key associated to this feature license.
	 *
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the key.
	 *
	 * @param key the new key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Checks if is the license valid.
	 *
	 * @return true, if is the license valid
	 */
	public boolean isValid() {
		return LicenseUtils.isLicenseValid(label, key);
	}

	/**
	 * Checks if is the license expired.
	 *
	 * @return true, if is the license expired
	 */
	public boolean isExpired() {
		// A key that fails isValid counts as expired, so the date is only checked for a key that
		// passes.
		if (isValid()) {
			return LicenseUtils.isLicenseExpired(getExpDate());
		}
		return true;
	}

}
