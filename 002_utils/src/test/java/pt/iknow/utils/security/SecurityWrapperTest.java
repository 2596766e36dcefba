/*
 * Runs the security checks against the native library copied into a fresh temporary home, so the
 * tests control its license file; printedBy captures what a main method prints, and NoLibraryTest
 * reuses it.
 */
package pt.iknow.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityWrapperTest {

	private static File home;

	@BeforeClass
	public static void homeWithLibrary() throws Exception {
		home = Files.createTempDirectory("iflow").toFile();
		File library = new File(home, "library");
		library.mkdir();
		// mapLibraryName adds the platform's prefix and suffix, for example liblibsecurity.so on
		// Linux or libsecurity.dll on Windows.
		String name = System.mapLibraryName("libsecurity");
		Files.copy(new File(System.getProperty("iflow.home"), "library/" + name).toPath(), new File(library, name).toPath());
		LibraryLoader.setup(home.getPath());
	}

	@Test
	public void licenseIsRefusedWhetherOrNotTheFileIsThere() throws Exception {
		// The new home has no license.dat yet; writing bytes and resetting turns the status into
		// an invalid file.
		assertEquals(SecurityWrapper.LIC_MISSING_FILE, SecurityWrapper.getLicenseStatus());
		byte[] data = { 1, 2, 3 };
		SecurityWrapper.setLicenseData(data);
		SecurityWrapper.resetLicense();
		assertEquals(SecurityWrapper.LIC_INVALID_FILE, SecurityWrapper.getLicenseStatus());
		assertArrayEquals(data, Files.readAllBytes(new File(home, "license.dat").toPath()));
		// Under an invalid license each check answers false, there is no type and the property
		// list is empty.
		assertFalse(SecurityWrapper.great(SecurityWrapper.PROP_MAX_FLOWS, 3));
		assertFalse(SecurityWrapper.equal(SecurityWrapper.PROP_PRODUCT, "iFlow"));
		assertNull(SecurityWrapper.getLicenseType());
		assertEquals("[]", SecurityWrapper.getLicenseProperties().toString());
	}

	/** What a main method prints to System.out. */
	static String printedBy(Runnable main) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			// Restored in finally, so a main that throws still leaves System.out as it was.
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	public void mainReportsTheLibraryAndEveryCheckFalse() {
		String text = printedBy(() -> SecurityWrapper.main(new String[0]));
		assertTrue(text, text.contains("#LibraryLoader# DLL Loaded: true"));
		// No output may contain "? true", so no check that main prints comes out true.
		assertFalse(text, text.contains("? true"));
		assertTrue(text, text.contains("#SecurityWrapper# ALL OK"));
	}

}
