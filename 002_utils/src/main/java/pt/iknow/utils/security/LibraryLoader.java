/*
 * Loads one native library from a library folder under a home directory and reports whether it
 * answered, so other classes can check before any native call. Public queries that need the
 * library go through isLoaded, which runs init lazily. setup must come before that first call to
 * choose the home directory; otherwise a system property supplies it. The library version is read
 * once from a packaged properties file when the class loads.
 */
package pt.iknow.utils.security;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

public class LibraryLoader {

	private static final String LIBRARY_DIR 		= "library";
	private static final String LIBRARY_NAME		= "libsecurity";
	/**
	 * Platform-specific file name from System.mapLibraryName, for example liblibsecurity.so on
	 * Linux or libsecurity.dll on Windows.
	 */
	private static final String LIBRARY_FILE_NAME	=  System.mapLibraryName(LIBRARY_NAME);

	private static String _iflowHome;
	private static File _dllDir;
	private static File _dllFile;

	/**
	 * isLoaded holds the native self-check result, while loaded only records that an attempt was
	 * made.
	 */
	private static boolean isLoaded = false;
	private static boolean loaded = false;
	private static boolean debug = false;

	private static String VERSION ;


	private static native String getDLLVersion0();

	private static native boolean isLoaded0();

	private static native void setLogging0(boolean debug);

	static {
		// Fallback when the properties resource is missing or unreadable; a null stream makes load
		// throw, which the catch absorbs.
		String version = "1.4.0";

		try (InputStream is = LibraryLoader.class.getResourceAsStream("/META-INF/maven/pt.iknow/jniutils/pom.properties")) {

			Properties prop = new Properties();
			prop.load(is);

			version = prop.getProperty("version",version);

		} catch (Throwable t) {
			System.err.println("Library Version descriptor not available.");
			if ( debug ) {
				t.printStackTrace();
			}
		}

		VERSION = version;

	}

	private synchronized static void init() {

		// After the first attempt every call returns here, so the property reads and setLogging0
		// below run only once.
		if ( loaded ) {
			return;
		}

		if ( null == _iflowHome ) {
			_iflowHome = System.getProperty("iflow.home");
		}

		debug = System.getProperty("debug.dll") != null;

		if ( !loaded ) {

			try {
				// Set before trying, so a failed load is not attempted again and later setup calls
				// stay ignored.
				loaded = true;

				_dllDir = new File(_iflowHome, LIBRARY_DIR);
				_dllDir = _dllDir.getAbsoluteFile();

				_dllFile = new File(_dllDir, LIBRARY_FILE_NAME).getAbsoluteFile();

				if ( debug ) {
					System.out.println("Loading DLL file: " + _dllFile);
				}

				System.load(_dllFile.toString());

				// Success needs both System.load and the native self-check; either failing leaves
				// isLoaded false.
				isLoaded = isLoaded0();
				
				if ( debug ) {
					System.out.println("DLL Loaded: " + isLoaded);
				}
				
			} catch( Throwable t ) {
				System.err.println("Could not load JNI library.");
				if ( debug ) {
					t.printStackTrace();
				}
				
			}
		}

		if ( isLoaded ) {
			setLogging0(debug);
		}

	}

	/**
	 * Only takes effect before the first isLoaded call; once loading has been attempted the
	 * argument is dropped.
	 */
	public static void setup(String iflowHome) {
		
		if ( loaded ) {
			//Already loading. Do nothing
			return;
		}
		
		_iflowHome = iflowHome;

	}

	public synchronized static String getVersion() {
		return VERSION;
	}

	public synchronized static String getDLLVersion() {

		if ( !isLoaded() ) {
			return null;
		}

		return getDLLVersion0();
	}

	public synchronized static boolean isLoaded() {
		init();
		return isLoaded;
	}

	public synchronized static String getLibraryDir() {
		return _dllDir.toString();
	}

	public synchronized static String getLibraryName() {
		return LIBRARY_NAME;
	}

	public synchronized static String getLibraryFileName() {
		return LIBRARY_FILE_NAME;
	}

	public synchronized static String getIFlowHome() {
		return _iflowHome;
	}

}
