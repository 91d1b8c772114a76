/*
 * Checks domains and email addresses against top-level-domain sets that the static initializer
 * builds when the class loads. The main set comes from the IANA list fetched over HTTP, or from a
 * bundled classpath copy when the fetch yields nothing. Category sets (generic, country code and
 * so on) and restricted sets are cut out of two marker-delimited resource files by
 * loadDomainTypeTlds. Email checks run through isValidDomain, getTopLevelDomain and
 * isValidTopLevelDomain. tldsUpdaterMailContent compares the fetched list with the category files
 * to report added or dropped TLDs.
 */
package com.zoho.components.common.utils;

import com.zoho.components.common.constants.PathConstants;
import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.httpclient.HttpGetClient;
import com.zoho.components.httpclient.constants.HttpResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.IDN;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("PMD.MoreThanOneLogger")
public class DomainUtil {
	
	/**
	 * Lowercase TLDs that isValidTopLevelDomain matches against, taken from the download or from
	 * the bundled file.
	 */
	private static  Set<String> TLDS_BY_IANA;
	/**
	 * True only when the downloaded list was used; tldsUpdaterMailContent returns null otherwise.
	 */
	private static final boolean TLDS_REFRESHED;
	public static final Set<String> SOCIAL_NETWORKING;
	
	/**
	 * Filled from tlds-alpha-by-domain-info.txt, one set per DOMAIN_TYPE.
	 */
	private static final Set<String> GENERIC_TLD;
	private static final Set<String> COUNTRY_CODE_TLD;
	private static final Set<String> SPONSORED_TLD;
	private static final Set<String> GENERIC_RESTRICTED_TLD;
	private static final Set<String> INFRASTRUCTURE_TLD;
	
	/**
	 * Filled from restricted-tlds-info.txt, one set per RESTRICTED_TLD_TYPE.
	 */
	private static final Set<String> EDUCATIONAL_TLDS;
	private static final Set<String> GOVERNMENT_TLDS;
	private static final Set<String> MILITARY_TLDS;
	private static final Set<String> NON_PROFIT_ORG_TLDS;
	private static final Set<String> OTHER_RESTRICTED_TLDS;
	
	static { // NOPMD
		Set<String> refreshedTlds = new HashSet<>(); // NOPMD
		try {
		    HttpGetClient client = HttpGetClient.getInstance("https://data.iana.org/TLD/tlds-alpha-by-domain.txt");
			client.setTimeout(5);
			HttpResult httpResult = client.getHttpResponse();
			// Any status other than 200 leaves refreshedTlds empty, which selects the bundled
			// fallback below.
			if(httpResult.getStatusCode() == 200) {
				String response = httpResult.getResponse();
				
				String[] tlds = response.split("\n");
				if(tlds != null) {
					for (int i = 0; i < tlds.length; i++) {
						String tld = tlds[i];
						// Lines starting with "#" are comment lines in the list and are skipped.
						if(AssertUtil.isValid(tld) && !tld.startsWith("#")) {
							refreshedTlds.add(tld.toLowerCase(Locale.ENGLISH));
						}
					}
				}
			}
		} catch (Exception e) {
			LoggerUtil.logPlusDMail(DomainUtil.class, "static", Level.WARNING, "Exception ::: ", e);
		}
		TLDS_REFRESHED = AssertUtil.isValidSet(refreshedTlds);
		if(TLDS_REFRESHED) {
			TLDS_BY_IANA = Collections.unmodifiableSet(refreshedTlds);
		} else {
			// getDomains returns an empty set if reading fails, and then every TLD check fails.
			TLDS_BY_IANA = Collections.unmodifiableSet(getDomains("tlds-alpha-by-domain.txt"));
		}
		SOCIAL_NETWORKING = Collections.unmodifiableSet(JavaIOUtils.getDataFromTextFile(PathConstants.SOCIAL_NETWORK_DOMAINS));
		
		String fileContent = null;
		try(final InputStream iStream = PublicSuffixDomainsUtil.class.getClassLoader().getResourceAsStream("tlds-alpha-by-domain-info.txt");) {
			try(final BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));) {
				fileContent = JavaIOUtils.getContent(reader);
			}
		} catch (IOException e) {
			LoggerUtil.logPlusDMail(DomainUtil.class, "static", Level.WARNING, "Exception ::: ", e);
			// With empty content every loadDomainTypeTlds call below misses its markers, logs, and
			// returns an empty set.
			fileContent = "";
		}
		
		GENERIC_TLD=Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, DOMAIN_TYPE.GENERIC.name()));
		GENERIC_RESTRICTED_TLD = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, DOMAIN_TYPE.GENERIC_RESTRICTED.name()));
		SPONSORED_TLD = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, DOMAIN_TYPE.SPONSORED.name()));
		COUNTRY_CODE_TLD = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, DOMAIN_TYPE.COUNTRY_CODE.name()));
		INFRASTRUCTURE_TLD = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, DOMAIN_TYPE.INFRASTRUCTURE.name()));
		
		
		fileContent = null;
		
		try(final InputStream iStream = PublicSuffixDomainsUtil.class.getClassLoader().getResourceAsStream("restricted-tlds-info.txt");) {
			try(final BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));) {
				fileContent = JavaIOUtils.getContent(reader);
			}
		} catch (IOException e) {
			LoggerUtil.logPlusDMail(DomainUtil.class, "static", Level.WARNING, "Exception ::: ", e);
			fileContent = "";
		}
		EDUCATIONAL_TLDS = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, RESTRICTED_TLD_TYPE.EDUCATIONAL.name()));
		MILITARY_TLDS = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, RESTRICTED_TLD_TYPE.MILITARY.name()));
		GOVERNMENT_TLDS = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, RESTRICTED_TLD_TYPE.GOVERNMENT.name()));
		NON_PROFIT_ORG_TLDS = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, RESTRICTED_TLD_TYPE.NON_PROFIT_ORG.name()));
		OTHER_RESTRICTED_TLDS = Collections.unmodifiableSet(loadDomainTypeTlds(fileContent, RESTRICTED_TLD_TYPE.OTHER_RESTRICTED.name()));
	}
	
	/**
	 * Reads a classpath resource line by line, lowercasing and trimming each line and skipping "#"
	 * lines. On an exception it logs and returns whatever was read so far.
	 */
	private static Set<String> getDomains(String fileName) {
		Set<String> domains=new HashSet<>(); // NOPMD
		try(final InputStream iStream = PublicSuffixDomainsUtil.class.getClassLoader().getResourceAsStream(fileName);) {
			try(final BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));) {
				// Fetch All Domains from File and put it in Set
				String website;
				while ((website = reader.readLine()) != null) {
					website = website.toLowerCase().trim();
					if (AssertUtil.isValid(website) && !website.startsWith("#")) {
						domains.add(website);
					}
				}
			}
		} catch (Exception e ) {
			LoggerUtil.logPlusDMail(DomainUtil.class, "getDomains", Level.WARNING, "Exception ::: ", e);
		}
		return domains;
	}
	
	/**
	 * Removes one leading dot only: ".com" gives "com", "..com" gives ".com".
	 */
	private static String chopLeadingDot(final String input) {
		if (input == null) {
			return input;
		}
		if (input.startsWith(".")) {
			return input.substring(1);
		}
		return input;
	}
	
	/**
	 * Example: ".COM" becomes "com" and returns true if the active list contains it. An
	 * IDN.toASCII failure propagates to the caller.
	 */
	public static boolean isValidTopLevelDomain(String tld) throws Exception {
		if(!AssertUtil.isValid(tld)) {
			return false;
		}
		// IDN.toASCII turns Unicode labels into the "xn--" form used in the IANA list. It throws
		// on invalid input, such as an empty label, so the leading dot is chopped first.
		tld = chopLeadingDot(tld);
		tld = IDN.toASCII(tld).toLowerCase(Locale.ENGLISH);
		return TLDS_BY_IANA.contains(tld);
	}
	
    /**
     * Only the last label is checked, so "mail.example.org" is valid whenever "org" is listed.
     * Exceptions are logged and give false.
     */
    public static boolean isValidDomain(String domain) {
        String tld = null;
        try {
            if(!AssertUtil.isValid(domain) || !domain.contains(".")) {
                return false;
            }
            tld = getTopLevelDomain(domain);
            return isValidTopLevelDomain(tld);
        } catch (Exception e) {
            LoggerUtil.log(DomainUtil.class, "isValidDomain", Level.WARNING, "Exception ::: Domain,tld ::: "+ domain+"," + tld, e);
            return false;
        }
    }
    public static boolean isValidEmailAddress(String emailAddress) {
        try {
            if(!AssertUtil.isValid(emailAddress) || !emailAddress.contains("@")) {
                return false;
            }
            String userName = emailAddress.substring(0, emailAddress.lastIndexOf("@"));
            if(!AssertUtil.isValid(userName) || userName.contains("@")) {
                return false;
            }
            String domain = emailAddress.substring(emailAddress.lastIndexOf("@") + 1);
            return isValidDomain(domain);
        } catch (Exception e) {
            return false;
        }
    }
    public static String getMaskedEmailAddress(String emailAddress) {
        if(emailAddress != null && emailAddress.contains("@")) {
            String domain = getDomainFromEmailAddress(emailAddress);
            if(AssertUtil.isValid(domain)) {
                String userName = getUserNameFromEmailAddress(emailAddress);
                if(userName.length() > 3) {
                    userName = userName.substring(0, 4);
                }
                return userName + "******" + "@" + domain;
            }
        }
        return null;
    }
    public static String getUserNameFromEmailAddress(String emailAddress) {
        if(emailAddress != null && emailAddress.contains("@")) {
            return emailAddress.substring(0, emailAddress.lastIndexOf("@"));
        }
        return null;
    }
    public static String getDomainFromEmailAddress(String emailAddress) {
        if(emailAddress != null && emailAddress.contains("@")) {
            return emailAddress.substring(emailAddress.lastIndexOf("@") + 1);
        }
        return null;
    }
    public static String getTop2LevelDomainFromEmailAddress(String emailAddress) {
        String domain = getDomainFromEmailAddress(emailAddress);
        if(isValidDomain(domain)) {
            String[] nodes = domain.split("\\.");
            int len = nodes.length;
            return nodes[len - 2] + "." + nodes[len - 1];
        }
        return null;
    }
    /**
     * "a.b.com" gives "com"; "com." gives an empty string.
     */
    public static String getTopLevelDomain(String domain) {
        if(domain != null && domain.contains(".")) {
            return domain.substring(domain.lastIndexOf(".") + 1);
        }
        return null;
    }
    
    /**
     * Each constant's name forms the markers in the info file, such as GENERIC_TLDS_STARTS and
     * GENERIC_TLDS_ENDS.
     */
    public enum DOMAIN_TYPE {
		GENERIC, //0
		GENERIC_RESTRICTED, //1
		SPONSORED, //2
		COUNTRY_CODE, //3
		INFRASTRUCTURE //4
	}
    
    public enum RESTRICTED_TLD_TYPE {
    	EDUCATIONAL("EDU"),
    	GOVERNMENT("GOV"),
    	MILITARY("MIL"),
    	NON_PROFIT_ORG("NPO"),
    	OTHER_RESTRICTED("OTR");
    	
    	String code;
    	
    	RESTRICTED_TLD_TYPE(String code) {
    		this.code = code;
    	}
    	
    	public String getCode() {
			return this.code;
    	}
    }
    
    /**
     * The sets hold lowercase entries and the tld is not normalized here, so callers must pass a
     * lowercase ASCII TLD without a leading dot. If a TLD is in several sets, the first match in
     * the order shown wins.
     */
    public static RESTRICTED_TLD_TYPE getRestrictedTldType(String tld) {
    	if(!AssertUtil.isValid(tld)) {
    		return null;
    	}
    	
    	if(EDUCATIONAL_TLDS.contains(tld)) {
    		return RESTRICTED_TLD_TYPE.EDUCATIONAL;
    	} else if(MILITARY_TLDS.contains(tld)){
    		return RESTRICTED_TLD_TYPE.MILITARY;
    	} else if(NON_PROFIT_ORG_TLDS.contains(tld)) {
    		return RESTRICTED_TLD_TYPE.NON_PROFIT_ORG;
    	} else if(GOVERNMENT_TLDS.contains(tld)) {
    		return RESTRICTED_TLD_TYPE.GOVERNMENT;
    	} else if(OTHER_RESTRICTED_TLDS.contains(tld)) {
    		return RESTRICTED_TLD_TYPE.OTHER_RESTRICTED;
    	} else {
    		return null;
    	}
    	
    }
    
    
	
	/**
	 * Takes the text between "<type>_TLDS_STARTS" and "<type>_TLDS_ENDS". The +1 skips the newline
	 * after the start marker and the -1 drops the one before the end marker. Example:
	 * "GENERIC_TLDS_STARTS\ncom\nnet\nGENERIC_TLDS_ENDS" gives {com, net}. indexOf finds only the
	 * first occurrence of each marker.
	 */
	private static Set<String> loadDomainTypeTlds(String fileContent, String domainType) {
		Set<String> tlds = new HashSet<>();
		
		String startsBy = domainType + "_TLDS_STARTS";
		String endsBy = domainType + "_TLDS_ENDS";
		
		int startsAt = fileContent.indexOf(startsBy);
		int endsAt = fileContent.indexOf(endsBy);
		
		// A missing or reversed marker logs a warning and returns an empty set, so lookups for
		// that category always return false.
		if (startsAt == -1 || endsAt == -1 || startsAt > endsAt) {
			LoggerUtil.logPlusDMail(DomainUtil.class, "checkFileContent", Level.WARNING, "DomainType : " + domainType + " index not found", new RuntimeException(domainType + " index not found"));
			return tlds;
		}
		
		String domainTypeContent = fileContent.substring(startsAt + startsBy.length()+1, endsAt-1);
		String domains[] = domainTypeContent.split("\n");
		
		if (AssertUtil.isValidArray(domains)) {
			for (String tld : domains) {
				tld = tld.toLowerCase();
				if (AssertUtil.isValid(tld) && !tld.startsWith("#")) {
					tlds.add(tld);
				}
			}
		}
		
		return tlds;
	}
	
	/**
	 * Normalizes the TLD the same way isValidTopLevelDomain does, then picks the category set. An
	 * IDN failure or a null domainType (which throws in the switch) is logged and gives false.
	 */
	private static boolean isTLD(String tld, DOMAIN_TYPE domainType) {
		try {
			if (!AssertUtil.isValid(tld)) {
				return false;
			}
			
			tld = chopLeadingDot(tld);
			tld = IDN.toASCII(tld).toLowerCase(Locale.ENGLISH);
			
			switch(domainType) {
				case COUNTRY_CODE:
					return COUNTRY_CODE_TLD.contains(tld);
				case GENERIC:
					return GENERIC_TLD.contains(tld);
				case GENERIC_RESTRICTED:
					return GENERIC_RESTRICTED_TLD.contains(tld);
				case SPONSORED:
					return SPONSORED_TLD.contains(tld);
				case INFRASTRUCTURE:
					return INFRASTRUCTURE_TLD.contains(tld);
				default:
					return false;
			}
		} catch (Exception e) {
			LoggerUtil.logPlusDMail(DomainUtil.class, "isGenericTLD", Level.WARNING, "Exception ::: ", e);
			return false;
		}
	}
	
	/**
	 * Sponsored and generic-restricted TLDs count as generic here.
	 */
	public static boolean isGenericTld(String tld) {
		return isTLD(tld, DOMAIN_TYPE.GENERIC) || isTLD(tld, DOMAIN_TYPE.SPONSORED) || isTLD(tld, DOMAIN_TYPE.GENERIC_RESTRICTED);
	}
	
	public static boolean isCtryCodeTld(String tld) {
		return isTLD(tld, DOMAIN_TYPE.COUNTRY_CODE);
	}
	
	public static boolean isInfrastructureTld(String tld) {
		return isTLD(tld, DOMAIN_TYPE.INFRASTRUCTURE);
	}
	
	/**
	 * Copies the category set, so the unmodifiable field is untouched, then keeps only the entries
	 * missing from TLDS_BY_IANA.
	 */
	private static Set<String> getDeprecatedDomains(DOMAIN_TYPE domainType) {
		Set<String> tempSet = new HashSet<>(); // NOPMD
		
		switch (domainType) {
			case COUNTRY_CODE:
				tempSet = new HashSet<>(COUNTRY_CODE_TLD);
				break;
			case GENERIC:
				tempSet = new HashSet<>(GENERIC_TLD);
				break;
			case GENERIC_RESTRICTED:
				tempSet = new HashSet<>(GENERIC_RESTRICTED_TLD);
				break;
			case SPONSORED:
				tempSet = new HashSet<>(SPONSORED_TLD);
				break;
			case INFRASTRUCTURE:
				tempSet = new HashSet<>(INFRASTRUCTURE_TLD);
				break;
			default:
				break;
		}
		tempSet.removeAll(TLDS_BY_IANA);
		return tempSet;
	}
	
	/**
	 * The report has a NEW_DOMAINS block for fetched TLDs found in no category, then one block per
	 * category that holds TLDs absent from the fetched list. It returns an empty string when
	 * nothing differs.
	 */
	public static String tldsUpdaterMailContent() {
		if(!TLDS_REFRESHED) {
			return null;
		}
		StringBuilder mailBuilder = new StringBuilder();
		
		Set<String> refreshedTlds = new HashSet<>(TLDS_BY_IANA);
		refreshedTlds.removeAll(GENERIC_TLD);
		refreshedTlds.removeAll(GENERIC_RESTRICTED_TLD);
		refreshedTlds.removeAll(SPONSORED_TLD);
		refreshedTlds.removeAll(COUNTRY_CODE_TLD);
		refreshedTlds.removeAll(INFRASTRUCTURE_TLD);
		
		if(AssertUtil.isValidSet(refreshedTlds)) {
			mailBuilder.append("NEW_DOMAINS");
			mailBuilder.append("\nSize : " + refreshedTlds.size());
			mailBuilder.append("\nContent : " + refreshedTlds);
			mailBuilder.append("\n\n\n\n");
			
		}
		
		for(DOMAIN_TYPE domainType: DOMAIN_TYPE.values()) {
			switch (domainType) {
				case COUNTRY_CODE:
				case GENERIC:
				case GENERIC_RESTRICTED:
				case SPONSORED:
				case INFRASTRUCTURE: {
					Set<String> deprecatedTlds = getDeprecatedDomains(domainType);
					if(AssertUtil.isValidSet(deprecatedTlds)) {
						mailBuilder.append("Deprecated Domains., Type : " + domainType);
						mailBuilder.append("\nSize : " + deprecatedTlds.size());
						mailBuilder.append("\nContent : " + deprecatedTlds);
						mailBuilder.append("\n\n\n\n");
					}
					break;
				}
				default:
					break;
			}
		}
		return mailBuilder.toString();
	}

	public static String getDomainName(String url) {
		try {
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://" + url;
			}
			URL urlObj = new URL(url);
			String domain = urlObj.getHost();
			return domain.startsWith("www.") ? domain.substring(4) : domain;
		}catch (Exception e){
			LoggerUtil.log(DomainUtil.class,"getDomainName", Level.WARNING, "Exception ::: {0}", url);
			return null;
		}
	}
	/**
	 * Same user-name rule as isValidEmailAddress, but the domain is not checked, so "a@x" gives
	 * true.
	 */
	public static boolean isValidEmailAddresses(String emailAddress) {
		try {
			if(!AssertUtil.isValid(emailAddress) || !emailAddress.contains("@")) {
				return false;
			}
			String userName = emailAddress.substring(0, emailAddress.lastIndexOf("@"));
			if(!AssertUtil.isValid(userName) || userName.contains("@")) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSocialNetworkUrl(String url) {
    	try {
    		// A null from getDomainName is passed on, and any exception along the way gives false.
    		String domain = getDomainName(url);
			return isSocialNetworkDomain(domain);
    	}catch (Exception e){
    		return false;
		}
	}

	public static boolean isSocialNetworkDomain(String domain ) {
		try {
			// Exact, case-sensitive match against the entries read from the social-network domains
			// file.
			return SOCIAL_NETWORKING.contains(domain);
		}catch (Exception e){
			return false;
		}
	}
}
