/*
 * Checks that decrypt restores what encrypt produced, and returns null for text that never went
 * through encrypt.
 */
package pt.iknow.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PKCryptTest {

	@Test
	public void decryptReversesEncrypt() {
		String enc = PKCrypt.encrypt("Ola mundo");
		assertNotEquals("Ola mundo", enc);
		assertEquals("Ola mundo", PKCrypt.decrypt(enc));
		assertNull(PKCrypt.decrypt("Ola mundo"));
	}

}
