/*
 * Checks that with an empty home folder the loader reports no library, the license status is
 * LIC_NOT_LOADED and PKCrypt.main prints null for both results.
 */
package pt.iknow.utils.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;

import org.junit.Test;

/** Runs in a JVM of its own, whose iflow.home holds no library. */
public class NoLibraryTest {

	@Test
	public void everythingAnswersNotLoaded() throws Exception {
		LibraryLoader.setup(Files.createTempDirectory("empty").toString());
		assertFalse(LibraryLoader.isLoaded());
		assertEquals(SecurityWrapper.LIC_NOT_LOADED, SecurityWrapper.getLicenseStatus());
		assertEquals("enc=null\ndec=null\n", SecurityWrapperTest.printedBy(() -> PKCrypt.main(new String[0])).replace("\r", ""));
	}

}
