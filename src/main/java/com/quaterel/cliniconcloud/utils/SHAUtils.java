/*
 * Hashes a string into a 64-character lowercase hex SHA-256 digest.
 */
package com.quaterel.cliniconcloud.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHAUtils
{
	/** UTF-8 文本的 SHA-256，小写十六进制 */
	public static String eccryptSHA256(String info) throws NoSuchAlgorithmException
	{
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.getBytes(Charset.forName("UTF-8")));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
		{
			// The mask turns a negative byte into the range 0–255, so -1 prints as "ff" and not as
			// a sign-extended value; %02x pads 10 to "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
