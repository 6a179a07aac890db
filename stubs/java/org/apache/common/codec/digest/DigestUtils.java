// Stand-in for the repackaged codec org.apache.common.codec.digest.DigestUtils (own code, not the vendor's).
package org.apache.common.codec.digest;

/**
 * Stand-in for the repackaged codec org.apache.common.codec (no registry serves it). It hands on
 * to commons-codec, which has the same API under org.apache.commons.codec.
 */
public class DigestUtils {

	/** SHA-256 of the UTF-8 bytes of data, as 64 lower-case hex digits. */
	public static String sha256Hex(String data) {
		return org.apache.commons.codec.digest.DigestUtils.sha256Hex(data);
	}
}
