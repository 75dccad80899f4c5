/*
 * Callback that receives the freshly reread License whenever a provider signals a change.
 */
package fr.ac6.platform.license.validator.core;

public interface ILicenseListener {

	void licenseChanged(License license);
}
