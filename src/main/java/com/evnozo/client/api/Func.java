/*
 * Hashes a password with MD5 and renders the 16-byte digest as 32 lowercase hex characters,
 * returning an empty string if hashing fails.
 */
package com.evnozo.client.api;

import java.security.MessageDigest;

//工具定义

public class Func {
	public static String EncodeMD5Hex(String Password){
		String MD5Str="";
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final byte[] digestOfPassword = md.digest(Password.getBytes("US-ASCII"));
			final StringBuffer hexString = new StringBuffer();
            for (int i=0;i<digestOfPassword.length;i++) {
                    // Masking before shifting keeps sign extension out: byte 0xAB gives high
                    // nibble 10 ('a') and low nibble 11 ('b').
                    hexString.append(Character.forDigit((digestOfPassword[i] & 0xf0) >> 4,16));
                    hexString.append(Character.forDigit(digestOfPassword[i] & 0x0f,16));
            }
            MD5Str=hexString.toString();
		}catch(Exception Ex) {
			Ex.printStackTrace();
		}
		return MD5Str;
	}
}
