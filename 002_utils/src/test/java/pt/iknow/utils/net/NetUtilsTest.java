/*
 * Checks NetUtils against lists read straight from java.net: every IPv4 address of each
 * non-loopback interface, and each hardware address as uppercase hex pairs joined by colons.
 */
package pt.iknow.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;

public class NetUtilsTest {

	@Test
	public void listsTheAddressesOfThisMachine() throws Exception {
		TreeSet<String> ips = new TreeSet<String>();
		TreeSet<String> macs = new TreeSet<String>();
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nic.isLoopback()) continue;
			for (InetAddress address : Collections.list(nic.getInetAddresses()))
				if (address instanceof Inet4Address) ips.add(address.getHostAddress());
			byte[] mac = nic.getHardwareAddress();
			StringBuilder text = new StringBuilder();
			// The null check skips interfaces with no hardware address; a byte of -1 prints as FF,
			// so bytes {0, -1} give 00:FF.
			for (int i = 0; mac != null && i < mac.length; i++)
				text.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
			if (mac != null) macs.add(text.toString());
		}
		assertEquals(ips, new TreeSet<String>(Arrays.asList(NetUtils.getAllIPAddresses())));
		// Java leaves out the hardware address of an interface that is down
		assertTrue(Arrays.asList(NetUtils.getAllMACAddresses()).containsAll(macs));
		// getIP must give the first address NetUtils lists, or null when there is none.
		assertEquals(ips.isEmpty() ? null : NetUtils.getAllIPAddresses()[0], NetUtils.getIP());
	}

}
