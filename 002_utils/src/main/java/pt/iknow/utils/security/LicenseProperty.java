package pt.iknow.utils.security;

/**
 * One key/value pair of a license, built by the native side.
 */
public final class LicenseProperty {

	private final String key;
	private final String value;

	public LicenseProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return key + "=" + value;
	}

}
