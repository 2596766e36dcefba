package pt.iknow.utils.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

import pt.iknow.utils.security.LibraryLoader;

/**
 * Static helpers for host network identity. The MAC and IP lists come from the native library and
 * are null while that library isn't loaded.
 */
public class NetUtils {

	private static native String getMACAddress0();
	private static native String[] getMACAddresses0();
	private static native String[] getIPAddresses0();

	public static void main(String[] args) {

		System.out.println("\n");

		System.out.println("\tMAC-ADDRESS is " + NetUtils.getMACAddress());

  		System.out.println("\tHOSTNAME  is " + NetUtils.getHostname());
  		
 		System.out.println("\tIP  is " + NetUtils.getIP());

		System.out.println("IP LIST:");
		String[] ips = NetUtils.getAllIPAddresses();
		for(int i =0; ips != null && i < ips.length; i++){
			System.out.println(ips[i]);
		}

		System.out.println("MAC LIST:");
		String[] macs = NetUtils.getAllMACAddresses();
		for(int i =0; macs != null && i < macs.length; i++){
			System.out.println( macs[i]);
		}

 		System.out.println("\n");

	}

	/**
	 * Gets the hostname.
	 */
	public static synchronized String getHostname(){
		String host = "";
		try {
			// UnknownHostException is swallowed, so an unresolvable local host yields an empty
			// string, never null.
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		}
		return host;
	}

	/**
	 * Gets the the IP. In case of machines with multiple NIC,. it gets the
	 * the IP of one of the NICs
	 */
	public static synchronized String getIP(){
		String[] ips = NetUtils.getAllIPAddresses();
		if(null == ips || ips.length == 0 ){
			return null;
		}
		// Which NIC counts as first depends on the native list order. Null covers both an unloaded
		// library and an empty list.
		return ips[0];
	}

	/**
	 * Gets the first MAC address. In case of machines with multiple NIC,
	 * it gets the MAC address of one of the NICs
	 */
	public static synchronized String getMACAddress(){
		String[] macs = NetUtils.getAllMACAddresses();
		if(null == macs || macs.length == 0 ){
			return null;
		}
		return macs[0];
	}

	public static synchronized String[] getAllMACAddresses(){

		// isLoaded also triggers the one-time library load, so this is the first point where
		// native code can be reached.
		if ( !LibraryLoader.isLoaded()) {
			return null;
		}

		return NetUtils.getMACAddresses0();
	}

	public static synchronized String[] getAllIPAddresses(){

		if ( !LibraryLoader.isLoaded()) {
			return null;
		}

		return NetUtils.getIPAddresses0();
	}
	
	
}
