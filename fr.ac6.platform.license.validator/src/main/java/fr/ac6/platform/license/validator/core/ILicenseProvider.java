/*
 * Keeps a set of license listeners and notifies them on demand.
 */
package fr.ac6.platform.license.validator.core;

public interface ILicenseProvider {

	public void notifyListeners();

	public void addLicenseListener(ILicenseListener listener);

	public void removeLicenseListener(ILicenseListener listener);
}
