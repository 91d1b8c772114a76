/*
 * Keeps the shared regular expressions in one place: IPv4, IPv4 CIDR and IPv6 patterns anchored
 * with ^ and $ so that a whole string must match, raw expression strings for callers that split or
 * replace, and patterns compiled once at class load with DOTALL.
 */
package com.zoho.components.common.constants;

import java.util.regex.Pattern;

/**
 * Regular expressions shared by the URL, domain and IP helpers.
 */
public class PatternConstants {

	/**
	 * The four alternatives cover 250-255, 200-249, 100-199 and 0-99 in turn, so 256 fails, and so
	 * does a leading zero such as 01.
	 */
	private static final String IPV4_OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])";
	private static final String IPV4 = IPV4_OCTET + "(\\." + IPV4_OCTET + "){3}";
	private static final String IPV6_HEXTET = "[0-9a-fA-F]{1,4}";

	public static final Pattern IPV4_PATTERN = Pattern.compile("^" + IPV4 + "$");
	/**
	 * The prefix length uses 3[0-2] for 30-32 and [12]?[0-9] for 0-29, so /33 fails.
	 */
	public static final Pattern IPV4CIDR_PATTERN = Pattern.compile("^" + IPV4 + "/(3[0-2]|[12]?[0-9])$");
	/**
	 * Full, "::"-compressed and IPv4-embedded forms, anchored at both ends.
	 */
	public static final Pattern IPV6_PATTERN = Pattern.compile("^("
			+ "(" + IPV6_HEXTET + ":){7}" + IPV6_HEXTET
			+ "|(" + IPV6_HEXTET + ":){1,7}:"
			+ "|(" + IPV6_HEXTET + ":){1,6}:" + IPV6_HEXTET
			+ "|(" + IPV6_HEXTET + ":){1,5}(:" + IPV6_HEXTET + "){1,2}"
			+ "|(" + IPV6_HEXTET + ":){1,4}(:" + IPV6_HEXTET + "){1,3}"
			+ "|(" + IPV6_HEXTET + ":){1,3}(:" + IPV6_HEXTET + "){1,4}"
			+ "|(" + IPV6_HEXTET + ":){1,2}(:" + IPV6_HEXTET + "){1,5}"
			+ "|" + IPV6_HEXTET + ":(:" + IPV6_HEXTET + "){1,6}"
			+ "|:((:" + IPV6_HEXTET + "){1,7}|:)"
			+ "|(" + IPV6_HEXTET + ":){6}" + IPV4
			+ "|(" + IPV6_HEXTET + ":){1,5}:" + IPV4
			+ "|::(" + IPV6_HEXTET + ":){0,5}" + IPV4
			+ ")$");

	/**
	 * Expressions used as text, with split or replaceAll.
	 */
	public enum REGEX {
		DOT("\\."),
		HOST_PROTOCOL("^(?i)[a-z][a-z0-9+.-]*://"),
		SUB_DOMAIN_START("^\\*\\.");

		private final String value;

		REGEX(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * Compiled expressions used with a Matcher.
	 */
	public enum PATTERN {
		END_SLASH("/$"),
		// Everything from the first "/", "?" or "#": on a URL without its scheme, all after the host.
		DOMAIN_SUFFIX("[/?#].*$"),
		/**
		 * Both groups are optional, so on a bare host it matches the empty prefix.
		 */
		DOMAIN_START("^(?i)([a-z][a-z0-9+.-]*://)?(www\\.)?");

		private final Pattern pattern;

		PATTERN(String regex) {
			this.pattern = Pattern.compile(regex, Pattern.DOTALL);
		}

		public Pattern getPattern() {
			return this.pattern;
		}
	}
}
