/*
 * Checks and manipulates IP address strings. Format checks match against PatternConstants
 * patterns, and the private and loopback range tests build on those checks. The dotted IPv4
 * helpers split on dots and parse each part as an int. The validation methods catch their own
 * exceptions and answer false, while the IPv4 octet helpers let parse and index errors reach the
 * caller.
 */
package com.zoho.components.common.utils;

import com.zoho.components.common.constants.PatternConstants;
import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;

import java.util.Arrays;
import java.util.regex.Matcher;

/**
 * <p>
 * Utility methods to work with IPs
 * </p>
 * 
 */
public class IPUtil {

	public static boolean isValidIPAddress(String ipAddress) {
		if (AssertUtil.isValid(ipAddress)) {
			return isValidIPV4IP(ipAddress) || isValidIPV6IP(ipAddress);
		}
		return false;
	}

	public static boolean isValidIPV4CIDR(String ipAddress) {
		try {
			// A null address throws here and is caught, which returns false; the slash test skips
			// the regex for plain addresses.
			if (!ipAddress.contains("/")) {
				return false;
			}
			Matcher ipPatternMatcher = PatternConstants.IPV4CIDR_PATTERN.matcher(ipAddress);
			return ipPatternMatcher.matches();
		} catch (Exception e) {
			LoggerUtil.log(IPUtil.class, "isValidIPV4CIDR", Level.WARNING, "Exception ::: ", e);
			return false;
		}
	}

	public static boolean isValidIPV4IP(String ipAddress) {
		try {
			
			if (!AssertUtil.isValid(ipAddress)) {
				return false;
			}
			Matcher ipPatternMatcher = PatternConstants.IPV4_PATTERN.matcher(ipAddress);
			return ipPatternMatcher.matches();
		} catch (Exception e) {
			LoggerUtil.log(IPUtil.class, "isValidIPV4IP", Level.WARNING, "Exception ::: ", e);
			return false;
		}
	}

	public static boolean isValidIPV6IP(String ipAddress) {
		try {
			if (!AssertUtil.isValid(ipAddress)) {
				return false;
			}
			Matcher ipV6Mt = PatternConstants.IPV6_PATTERN.matcher(ipAddress);
			// find accepts a match anywhere in the string, whereas the IPv4 checks use matches
			// against the whole string.
			return ipV6Mt.find();
		} catch (Exception e) {
			LoggerUtil.log(IPUtil.class, "isValidIPV6IP", Level.WARNING, "Exception ::: ", e);
			return false;
		}
	}

	public static boolean isPrivateIP(String ipAddress) {
		return isPrivateIPV4IP(ipAddress) || isPrivateIPV6IP(ipAddress);
	}

	public static boolean isLoopBackIPV4IP(String ipAddress) {
		// Only the text prefix is tested, so any non-empty string that begins with 127. counts.
		return AssertUtil.isValid(ipAddress) && ipAddress.startsWith("127.");
	}

	public static boolean isPrivateIPV4IP(String ipAddress) {
		try {
			if (!isValidIPV4IP(ipAddress)) {
				return false;
			} 
			
			if (ipAddress.startsWith("10.") || ipAddress.startsWith("192.168.") || ipAddress.startsWith("169.254.")) {
				return true;
			} 
			
			if (!ipAddress.startsWith("172.")) {
				return false;
			}
				

			String[] strArr = ipAddress.split("\\.");
			if (strArr.length != 4) {
				return false;
			}
			int intVal = Integer.parseInt(strArr[1]);
			if (intVal < 16 || intVal > 31) {
				return false;
			}
			return true;
		} catch (Exception e) {
			LoggerUtil.log(IPUtil.class, "isPrivateIPV4IP", Level.WARNING, "Exception ::: ", e);
			return false;
		}
	}

	public static boolean isPrivateIPV6IP(String ipAddress) {
		try {
			if (!isValidIPV6IP(ipAddress)) {
				return false;
			}
			// Any address whose first three characters are ::1, such as ::1 itself, counts as
			// private; substring(1, 3) reads the second and third characters.
			if(ipAddress.startsWith(":") && ":1".equals(ipAddress.substring(1, 3))){
				return true;
			}
			// Hex is compared in lower case, so "FD00::1" matches too. Prefixes fe8 through fef
			// cover fe80::/9.
			ipAddress = ipAddress.toLowerCase();
			if (ipAddress.startsWith("fc") || ipAddress.startsWith("fd")) {
				return true;
			} else if (ipAddress.startsWith("fe") && (ipAddress.startsWith("fe8") || ipAddress.startsWith("fe9") || ipAddress.startsWith("fea") || ipAddress.startsWith("feb") || ipAddress.startsWith("fec") || ipAddress.startsWith("fed") || ipAddress.startsWith("fee") || ipAddress.startsWith("fef"))) {
				return true;
			}
			return false;
		} catch (Exception e) {
			LoggerUtil.log(IPUtil.class, "isPrivateIPV6IP", Level.WARNING, "Exception ::: ", e);
			return false;
		}
	}

	public static String reverseIPV4Address(String ipAddress) {
		String[] ipArr = ipAddress.split("\\.");
		if (ipArr != null && ipArr.length >= 4) {
			return ipArr[3] + "." + ipArr[2] + "." + ipArr[1] + "." + ipArr[0];
		}
		return null;
	}

	public static boolean isCorrectOctet(int part) {
		return part >= 0 && part <= 255;
	}
	
	public static int[] convertIntoIntArray(String ipAddress) {
		// Each dot-separated part must parse as an int, or NumberFormatException propagates; no 0
		// to 255 range check is made.
		return Arrays.stream(ipAddress.split("\\.")).mapToInt(Integer::parseInt).toArray();
	}
	
	public static int getOctectValue(String ipAddress, int octet) {
		int[] ipOctet = convertIntoIntArray(ipAddress);
		return ipOctet[octet - 1];
	}

	public static String genNextIp(String sampleIP, Integer octetCount) {
		int octetthree = 0, octetfour = 0;
		int[] ipOctets = convertIntoIntArray(sampleIP);
		
		// The loop runs octetCount + 1 times, and the fourth octet rolls to 0 on reaching 255, so
		// it stays between 0 and 254. With octetCount 0 the result is a.b.0.1, with 253 it is
		// a.b.0.254, and with 254 it is a.b.1.0. Only the first two octets of sampleIP are kept.
		for (int i = 0; i <= octetCount; i++) {
			if (++octetfour >= 255) {
				octetthree++;
				octetfour = 0;
			}
		}
		return ipOctets[0] + "." + ipOctets[1] + "." + octetthree + "." + octetfour;
	}

}
