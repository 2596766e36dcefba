/*
 * Encrypts and decrypts strings through native calls, returning null when the library is
 * unavailable.
 */
package pt.iknow.utils.security;

/**
* A wrapper for encrypting and decrypting data
*/
public class PKCrypt {
	
	private static native String encrypt0(String password);
	private static native String decrypt0(String encryptedPassword);
	
	private static boolean loaded = false;
	
	static {
		// Checked once at class load; if the library was missing then, both methods return null
		// for the life of the class.
		loaded = LibraryLoader.isLoaded();
	}
	
	public static void main(String[] args) {
		String enc = encrypt("Ola mundo");
		String dec = decrypt(enc);
		
		System.out.println("enc="+enc);
		System.out.println("dec="+dec);
	}
	
	public synchronized static String decrypt(String encryptedPassword) {
		if (!loaded) {
			return null;
		}
		return decrypt0(encryptedPassword);
	}
	
	public synchronized static String encrypt(String password) {
		if (!loaded) {
			return null;
		}
		return encrypt0(password);
	}

}
