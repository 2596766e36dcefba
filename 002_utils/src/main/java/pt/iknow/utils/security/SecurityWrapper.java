/*
 * Exposes license checks and license data held by the native library: status codes, property name
 * constants, comparisons of a named property against a value, and license reset and replacement.
 * Each checked entry point first calls isNotLoaded, which on its first run loads the library and
 * initialises the native license with the machine's first MAC address, first IP and a license file
 * in the home directory. Those inputs are kept so a reset can reinitialise with the same
 * arguments. When the library is absent, comparisons return false, status returns LIC_NOT_LOADED
 * and the getters return null.
 */
package pt.iknow.utils.security;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import pt.iknow.utils.net.NetUtils;

/**
 * A wrapper for calling security native functions
 */
public class SecurityWrapper {

	/**
	 * Only LIC_NOT_LOADED is produced in Java; the other codes come back from the native status
	 * call.
	 */
	public static final int LIC_NOT_LOADED = -1;
    public static final int LIC_LOADED = 0;
	public static final int LIC_MISSING_FILE = 1;
	public static final int LIC_INVALID_FILE = 2;
	public static final int LIC_INVALID_MAC = 3;
	public static final int LIC_INVALID_IP = 4;
	public static final int LIC_EXPIRED = 5;
	public static final int LIC_INVALID_TIMESTAMP = 6;
	
	// Properties possibly set on the License


    public static final String PROP_MAX_FLOWS = "nFlows";
    /**
     * Property names passed as the first argument to the comparison methods.
     */
    public static final String PROP_MAX_BLOCKS = "nBlocks";
    public static final String PROP_PRODUCT = "product";
    public static final String PROP_DESCRIPTION = "description";
    public static final String PROP_SUPPORT = "nSupport";
    public static final String PROP_VB = "nVB";
    public static final String PROP_FORBIDDEN_BLOCKS = "lForbiddenBlocks";
    public static final String PROP_MAX_CPU = "nCPU";

	/**
	 * Set before the library is checked, so native initialisation is tried at most once even when
	 * loading fails.
	 */
	private static boolean setupComplete = false;

	/**
	 * Arguments of the first init0 call, reused unchanged by resetLicense.
	 */
	private static String[] _params; //For reset
	private static String _licenseFile; //For reset


	private static native void init0( String[] params, int paramSize, String licenseFile );

	private static native boolean great0( String property, int value );

	private static native boolean equali0( String property, int value );

	private static native boolean equals0( String property, String value );

	private static native boolean less0( String property, int value );

	private static native boolean contains0( String property, String value );

	private static native int getLicenseStatus0();

	private static native void resetLicense0();

    private static native LicenseProperties getProperties0();

    private static native String getType0();

	/**
	 * Runs the one-time setup on the first call, then on every call reports whether the library is
	 * missing.
	 */
	private static synchronized boolean isNotLoaded() {

		if ( !setupComplete ) {

			setupComplete = true;

			boolean loaded = LibraryLoader.isLoaded();
			
			if ( loaded ) {
				String mac = NetUtils.getMACAddress();
				String ip = NetUtils.getIP();
	
				//TODO Pensar no tratamento dos licenseFile
				_licenseFile = LibraryLoader.getIFlowHome() + File.separator + "license.dat";
				// If no MAC or IP was found, the array still has two entries, holding null.
				_params = new String[]{mac,ip};
				SecurityWrapper.init0(_params, _params.length, _licenseFile);
			}
		}

		// Asked again on every call; after the first load attempt LibraryLoader just returns its
		// stored result.
		return !LibraryLoader.isLoaded();

	}

	/**
	 * The native answer is negated before it is returned; equal, less and contains do the same.
	 */
	public synchronized static boolean great(String property, int value) {

		if ( isNotLoaded() ) {
			return false;
		}

		return !great0(property,value);
	}

	public synchronized static boolean equal(String property, int value) {

		if ( isNotLoaded() ) {
			return false;
		}

		return !equali0(property,value);
	}

	public synchronized static boolean equal(String property, String value) {

		if ( isNotLoaded() ) {
			return false;
		}

		return !equals0(property,value);
	}

	public synchronized static boolean less(String property, int value) {

		if ( isNotLoaded() ) {
			return false;
		}

		return !less0(property,value);
	}

	public synchronized static boolean contains(String property, String value) {

		if ( isNotLoaded() ) {
			return false;
		}

		return !contains0(property,value);
	}

	public synchronized static int getLicenseStatus() {

		if ( isNotLoaded() ) {
			return LIC_NOT_LOADED;
		}

		return getLicenseStatus0();
	}

    /**
     * Clears the native license state and runs init0 again with the stored MAC, IP and file path,
     * which setLicenseData may have rewritten in between.
     */
    public synchronized static void resetLicense() {

		if ( isNotLoaded() ) {
			return;
		}

		resetLicense0();
		init0(_params, _params.length, _licenseFile);
	}

	/**
	 * Overwrites the license file path fixed during setup; the native state is not reset here. I/O
	 * errors are printed, not thrown.
	 */
	public synchronized static void setLicenseData(byte[] data ) {

		if ( null == data ) {
			throw new IllegalArgumentException("Null license data");
		}

		if ( data.length == 0 ) {
			throw new IllegalArgumentException("Empty license data");
		}

		OutputStream out = null;

		try {

			out = new BufferedOutputStream(new FileOutputStream(_licenseFile));

			out.write(data);

		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {

			try {
				if ( null != out ) {
					out.close();
				}
			} catch ( IOException e ) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * One reset per class lifetime: the counter is never lowered, so a second profilaticReset call
	 * does nothing.
	 */
	private static final int MAX_PROFILATIC_RESETS = 1;

	private static int profilaticCount = 0;

	public synchronized static void profilaticReset() {

		if ( profilaticCount < MAX_PROFILATIC_RESETS ) {

			profilaticCount++;

			SecurityWrapper.resetLicense();
		}

	}

    public static String getLicenseType() {
        if ( isNotLoaded() ) {
            return null;
        }

        return getType0();
    }

    public static LicenseProperties getLicenseProperties() {

		if ( isNotLoaded() ) {
			return null;
		}

		return getProperties0();
	}

	/**
	 * Prints loader details, sample license checks and network values.
	 */
	public static void main(String[] args) {
		// Keeps a home directory given on the command line; otherwise sets a default before the
		// loader first reads it.
		System.setProperty("iflow.home", System.getProperty("iflow.home", "/iKnow/work/workspaces/workspace_iflow/JNiUtils/home"));
		
		System.out.println(System.getProperty("iflow.home"));
		
		System.out.println("#LibraryLoader# DLL Loaded: " + LibraryLoader.isLoaded());
		System.out.println("#LibraryLoader# Version: " + LibraryLoader.getVersion());
		System.out.println("#LibraryLoader# DLL Version " + LibraryLoader.getDLLVersion());
		System.out.println("#LibraryLoader# Library Dir: " + LibraryLoader.getLibraryDir());
		System.out.println("#LibraryLoader# Library Name: " + LibraryLoader.getLibraryName());
		System.out.println("#LibraryLoader# Library File Name: " + LibraryLoader.getLibraryFileName());
		System.out.println("#LibraryLoader# iFlow Home: " + LibraryLoader.getIFlowHome());
		System.out.println("#LibraryLoader# Done");

		System.out.println("=============================================");
		
		// Triggers the one-time license setup before the checks below.
		System.out.println("#SecurityWrapper# DLL Loaded: " + !SecurityWrapper.isNotLoaded() );
		
		System.out.println("#SecurityWrapper# nFlows greater than 3? " + SecurityWrapper.great(PROP_MAX_FLOWS, 3));
		System.out.println("#SecurityWrapper# nFlows smaller than 3? " + SecurityWrapper.less(PROP_MAX_FLOWS, 3));
		System.out.println("#SecurityWrapper# nFlows equals to 3? " + SecurityWrapper.equal(PROP_MAX_FLOWS, 3));
		System.out.println("#SecurityWrapper# nFlows equals to 5? " + SecurityWrapper.equal(PROP_MAX_FLOWS, 5));
		System.out.println("#SecurityWrapper# nFlows equals to 50? " + SecurityWrapper.equal(PROP_MAX_FLOWS, 50));
		System.out.println("#SecurityWrapper# product equals than iFlow? " + SecurityWrapper.equal(PROP_PRODUCT, "iFlow"));
		System.out.println("#SecurityWrapper# product equals than UniFlow? " + SecurityWrapper.equal(PROP_PRODUCT, "UniFlow"));
		
		System.out.println("#SecurityWrapper# lForbiddenBlocks contains BlockFormulario? " + SecurityWrapper.contains(PROP_FORBIDDEN_BLOCKS, "BlockFormulario"));
		System.out.println("#SecurityWrapper# lForbiddenBlocks contains BlockPrestacao? " + SecurityWrapper.contains(PROP_FORBIDDEN_BLOCKS, "BlockPrestacao"));
		
		System.out.println("#SecurityWrapper# License Type: " + SecurityWrapper.getType0());
		System.out.println("#SecurityWrapper# Properties: " + SecurityWrapper.getProperties0());
		
		System.out.println("#SecurityWrapper# ALL OK");

		System.out.println("=============================================");

		System.out.println("#NetUtils# Hostname: " + NetUtils.getHostname());
		System.out.println("#NetUtils# Default IP: " + NetUtils.getIP());
		System.out.println("#NetUtils# Default MAC Address " + NetUtils.getMACAddress());
		
		System.out.println("#NetUtils#  IP List: " + Arrays.asList(NetUtils.getAllIPAddresses()));
		System.out.println("#NetUtils# MAC List: " + Arrays.asList(NetUtils.getAllMACAddresses()));
		
		System.out.println("#NetUtils# Done");
		
	}



}
