/*
 * Read-only list of key and value pairs from a license, where a key may occur more than once.
 * getValue returns the first match in array order, getValues every match, and keys enumerates keys
 * in the same order, duplicates included.
 */
package pt.iknow.utils.security;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public final class LicenseProperties {


	private final LicenseProperty[] properties;

	private LicenseProperties(LicenseProperty[] properties) {
		super();

		// A null array becomes an empty one, so lookups return null or an empty array and the
		// enumeration has no elements.
		if ( null == properties ) {
			properties = new LicenseProperty[0];
		}

		this.properties = properties;
	}

	public Enumeration keys() {
		return new LicenceKeyEnumeration();
	}

	public String getValue(String key) {

		if ( null == key ) {
			throw new IllegalArgumentException("Key can't be null");
		}

		for ( int i = 0 ; i < properties.length; i++ ) {
			if ( key.equals(properties[i].getKey()) ) {
				return properties[i].getValue();
			}
		}

		return null;
	}

	public String[] getValues(String key) {

		if ( null == key ) {
			throw new IllegalArgumentException("Key can't be null");
		}

		ArrayList list = new ArrayList();

		for ( int i = 0 ; i < properties.length; i++ ) {
			if ( key.equals(properties[i].getKey()) ) {
				list.add(properties[i].getValue());
			}
		}

		// Returns an empty array, never null, when no entry has the key.
		return (String[]) list.toArray(new String[list.size()]);
	}

	public String toString() {
		return Arrays.asList(properties).toString();
	}

	private class LicenceKeyEnumeration implements Enumeration {

		/**
		 * Index of the next entry, shared with the outer array.
		 */
		private int pos = 0;

		public boolean hasMoreElements() {
			return pos < properties.length;
		}

		public Object nextElement() {
			return properties[pos++].getKey();
		}

	}


}
