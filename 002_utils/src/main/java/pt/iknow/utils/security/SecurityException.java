/*
 * Checked exception with no fields or constructors beyond the default.
 */
package pt.iknow.utils.security;

public class SecurityException extends Exception {

	private static final long serialVersionUID = 3239064778452510354L;


}
