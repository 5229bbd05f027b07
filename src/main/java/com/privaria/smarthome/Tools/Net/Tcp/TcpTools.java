/*
 * Byte helpers for the TCP protocol: packing an int in little-endian order, and hashing a file to
 * a raw 16-byte MD5 digest.
 */
package com.privaria.smarthome.Tools.Net.Tcp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class TcpTools {

	/**
	 * value as 4 bytes, little-endian (low byte first), the order the device protocol uses; the
	 * first 2 bytes are the low 16 bits.
	 */
	public static byte[] getByte(int value) {
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++) {
			// For example, 0x12345678 gives 78 56 34 12. Shifting a negative value carries sign
			// bits, but & 0xFF drops them.
			result[i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
		return result;
	}

	/**
	 * The 16-byte MD5 digest of the file at path. 16 zero bytes if it cannot be read.
	 */
	public static byte[] getMd5Value(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] cache = new byte[1024];
			int length;
			// Reads in 1024-byte blocks, so a large file is never held in memory at once.
			while ((length = in.read(cache)) != -1) {
				md.update(cache, 0, length);
			}
			return md.digest();
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[16];
		} finally {
			// Closed on every path; a close error is ignored, since the result has already been
			// decided.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
