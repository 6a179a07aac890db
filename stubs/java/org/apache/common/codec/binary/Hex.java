// Stand-in for the repackaged codec org.apache.common.codec.binary.Hex (own code, not the vendor's).
package org.apache.common.codec.binary;

/**
 * Stand-in for the repackaged codec org.apache.common.codec (no registry serves it). It hands on
 * to commons-codec, which has the same API under org.apache.commons.codec.
 */
public class Hex {

	/** Lower-case hex digits, two per byte. */
	public static char[] encodeHex(byte[] data) {
		return org.apache.commons.codec.binary.Hex.encodeHex(data);
	}
}
