/*
 * Checks how LicenseProperties answers lookups over an ordered list of pairs that may repeat a
 * key.
 */
package pt.iknow.utils.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;
import java.util.Collections;

import org.junit.Test;

public class LicensePropertiesTest {

	private static LicenseProperties properties(LicenseProperty... items) throws Exception {
		Constructor<LicenseProperties> c = LicenseProperties.class.getDeclaredConstructor(LicenseProperty[].class);
		c.setAccessible(true);
		// The cast to Object passes the array as the single constructor argument instead of
		// spreading its items.
		return c.newInstance((Object) items);
	}

	@Test
	public void lookupRules() throws Exception {
		LicenseProperties p = properties(new LicenseProperty("nFlows", "3"), new LicenseProperty("product", "iFlow"),
				new LicenseProperty("nFlows", "5"));
		// With nFlows listed twice, getValue gives the first value, getValues both in order, and
		// keys and toString keep the duplicate.
		assertEquals("3", p.getValue("nFlows"));
		assertNull(p.getValue("nCPU"));
		assertArrayEquals(new String[] { "3", "5" }, p.getValues("nFlows"));
		assertEquals(java.util.Arrays.asList("nFlows", "product", "nFlows"), Collections.list(p.keys()));
		assertEquals("[nFlows=3, product=iFlow, nFlows=5]", p.toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nullKeyThrows() throws Exception {
		// A constructor exception would arrive wrapped in InvocationTargetException, so the
		// expected one must come from getValue(null).
		properties((LicenseProperty[]) null).getValue(null);
	}

}
