/*
 * Computes MD5 digests of a stream or a string and renders the 16 bytes as 32 lowercase hex
 * digits, padding each byte to two characters. encodeU first adds one to each byte before
 * formatting it. Each method returns null if hashing throws.
 */
package com.solrelin.jl.wydoctor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Utils {

	public static String encode(InputStream in){
		String result = null;
		try {
			//获取摘要器
			MessageDigest mgt = MessageDigest.getInstance("MD5");
			//通过摘要器对输入流的字节进行hash计算
			byte[] buf = new byte[1024*8];
			int len;
			// read returns -1 at end of stream, which ends the loop; each pass hashes up to 8 KiB.
			while((len = in.read(buf)) > 0){
				mgt.update(buf, 0, len);
			}
			
			
			byte[] digest = mgt.digest();
			
			StringBuffer sb = new StringBuffer();
			// Masking with 0xff turns a signed byte into 0..255, so -1 becomes 255 and prints
			// "ff". A value like 10 gives "a" and is padded to "0a".
			for (byte b : digest) {
				//获取低八位有效值
				int i = b & 0xff;//与运算
				//将整数转化为16进制
				String hexString = Integer.toHexString(i);
				if(hexString.length()==1){
					//如果是一位数，则补0
					hexString = "0"+hexString;
				}
				sb.append(hexString);
			}
			result = sb.toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The stream is closed here whether hashing succeeded or not, so callers cannot read
			// it afterwards.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	//32位小写md5加密
		public static String encode(String str){
			String result = null;
			try {
				//get md5 instance
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				// getBytes uses the platform default charset, so non-ASCII input hashes according
				// to that charset.
				byte[] digest = md5.digest(str.getBytes());
				
				StringBuffer sb = new StringBuffer();
				for(byte b : digest){
					int  i = (b & 0xff);
					String hexString = Integer.toHexString(i);
					if(hexString.length()==1){
						//bu 0
						hexString = "0"+hexString;
					}
					sb.append(hexString);
				}
				
				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	//32位小写md5加密,每一个位加一的混乱
	public static String encodeU(String str){
		String result = null;
		try {
			//get md5 instance
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(str.getBytes());

			StringBuffer sb = new StringBuffer();
			for(byte b : digest){
				// Addition binds tighter than &, so this is (b + 1) & 0xff: byte -1 becomes 0
				// ("00") and 127 becomes 128 ("80"). The result differs from the plain MD5 hex.
				int  i = (b +1 & 0xff);
				String hexString = Integer.toHexString(i);
				if(hexString.length()==1){
					//bu 0
					hexString = "0"+hexString;
				}
				sb.append(hexString);
			}

			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
