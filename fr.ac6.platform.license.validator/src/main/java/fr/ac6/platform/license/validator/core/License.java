/*
 * Holds per-feature licenses keyed by feature name, parsed from a text file of label=key lines.
 * Lookups treat an absent feature as invalid, expired and without a date. parseLicense returns
 * null when the file is null, missing or unreadable, and an empty License when no line qualifies.
 */
package fr.ac6.platform.license.validator.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class License {

	private Map<String, FeatureLicense> mapFeatures;

	public License() {
		mapFeatures = new HashMap<>();
	}

	public License(Map<String, FeatureLicense> mapFeatures) {
		this.mapFeatures = mapFeatures;
	}

	public Map<String, FeatureLicense> getMapFeatures() {
		return mapFeatures;
	}

	public void setMapFeatures(Map<String, FeatureLicense> mapFeatures) {
		this.mapFeatures = mapFeatures;
	}

	private FeatureLicense getFeatureLicense(String featureName) {
		return getMapFeatures().get(featureName);
	}

	public boolean isFeatureLicenseValid(String featureName) {
		FeatureLicense featureLicense = getFeatureLicense(featureName);
		if (featureLicense == null) {
			return false;
		}
		return featureLicense.isValid();
	}

	public boolean isFeatureLicenseExpired(String featureName) {
		FeatureLicense featureLicense = getFeatureLicense(featureName);
		if (featureLicense == null) {
			return true;
		}
		return featureLicense.isExpired();
	}

	public String isFeatureLicenseExpirationDate(String featureName) {
		FeatureLicense featureLicense = getFeatureLicense(featureName);
		if (featureLicense == null) {
			return null;
		}
		return featureLicense.getExpDate();
	}

	/**
	 * Reads line by line and keeps a line only if it yields both a feature name and a label/key
	 * pair. A later line with the same name replaces the earlier one. The finally block closes the
	 * reader on success and on failure.
	 */
	public static License parseLicense(File licenseFile) {
		BufferedReader br = null;
		try {
			if (licenseFile != null && licenseFile.exists()) {
				Map<String, FeatureLicense> mapFeatures = new HashMap<>();
				String line = null;
				br = new BufferedReader(new FileReader(licenseFile));
				while ((line = br.readLine()) != null) {
					String featureLabel = parseFeatureLabel(line);
					FeatureLicense featureLicense = parseFeatureLicense(line);
					if (featureLabel != null && featureLicense != null) {
						mapFeatures.put(featureLabel, featureLicense);
					}
				}
				return new License(mapFeatures);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;

	}

	/**
	 * Takes the text before the character that precedes until:, dropping that delimiter. For
	 * packA:until:2030-01-01=K it gives packA.
	 */
	private static String parseFeatureLabel(String line) {
		if (line.contains(FeatureLicense.UNTIL_KEYWORD)) {
			return line.substring(0, line.indexOf(FeatureLicense.UNTIL_KEYWORD) - 1);
		}
		return null;
	}

	/**
	 * Splits on =. Lines with no = or with other than two parts, such as label= or a key
	 * containing =, are dropped.
	 */
	private static FeatureLicense parseFeatureLicense(String line) {
		if (line.contains(FeatureLicense.LABEL_KEY_SEPARATOR)) {
			String split[] = line.split(FeatureLicense.LABEL_KEY_SEPARATOR);
			if (split.length == 2) {
				return new FeatureLicense(split[0], split[1]);
			}
		}
		return null;
	}
}
