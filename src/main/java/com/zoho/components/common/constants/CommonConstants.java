/*
 * Reads common.properties from the components config directory once, at class initialization, into
 * COMPONENTS_PROPS, then exposes its settings as static fields and getters that look keys up in
 * it. Static initializers run in textual order, so every field that reads COMPONENTS_PROPS must
 * come after it. Any load failure leaves an empty Properties object, so each lookup then falls
 * back to its default value or null.
 */
package com.zoho.components.common.constants;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.common.utils.JavaIOUtils;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

public class CommonConstants {
	/**
	 * Must stay first among the static fields, because the later initializers read it; moved below
	 * them, it would still be null while they run.
	 */
	public static final Properties COMPONENTS_PROPS = getCommonProps();
    /**
     * A missing key defaults to "true"; any value other than "true" (ignoring case) gives false.
     */
    public static final boolean LOG_EXCEPTIONS = Boolean.valueOf(CommonConstants.COMPONENTS_PROPS.getProperty("log_exceptions","true")).booleanValue();

    /**
     * loadProperties already catches its own errors and returns an empty set, so the isEmpty check
     * is what detects a missing or unreadable file. A file that exists but holds no entries logs
     * the same message.
     */
    private static Properties getCommonProps() {
        Properties props = new Properties();
        try {
            props = CommonConstants.loadProperties(PathConstants.COMMON_PROPS_PATH);
            if (props.isEmpty()) {
            	LoggerUtil.log(CommonConstants.class,"getCommonProps",Level.INFO, "FAILED_LOADING_FROM_CLIENT_COMMON_PROPS");
            }
        }catch (Exception e) {
        	LoggerUtil.log(CommonConstants.class,"getCommonProps",Level.INFO, "ERR_LOADING_COMMON_PROPS_FROM_PATH",e);
        }
        return props;
    }
    
    /**
     * Returns the loaded properties, or a new empty set on any exception or error. The finally
     * block runs in both cases, and fStream is still null there when opening the file failed.
     */
    private static Properties loadProperties(String path) {
        FileInputStream fStream = null;
        try {
            Properties properties = new Properties();
            fStream = new FileInputStream(path);
            properties.load(fStream);
            return properties;
        } catch (Exception e) {
        	LoggerUtil.log(CommonConstants.class,"loadProperties",Level.WARNING, "ERR_LOADING_FROM_PATH");
        } catch (Throwable th) {
        	LoggerUtil.log(CommonConstants.class,"loadProperties",Level.WARNING, "ERR_LOADING_FROM_PATH");
        } finally {
            JavaIOUtils.closeInputStream(fStream);
        }
        return new Properties();
    }

	public static String getIPLocationHost() {
		return COMPONENTS_PROPS.getProperty("ip2location_url");
	}
	
	public static String getRbldnsLookupHost() {
		return COMPONENTS_PROPS.getProperty("rbldns_host");
	}

	public static Integer getRbldnsLookupTimeout() {
		// A missing key gives 500, but a non-numeric value such as "abc" makes Integer.valueOf
		// throw NumberFormatException to the caller.
		return Integer.valueOf(COMPONENTS_PROPS.getProperty("rbldns_timeout_ms", "500"));
	}

	public static String getGsbApiKey() {
		return COMPONENTS_PROPS.getProperty("gsb_api_key");
	}

	public static Integer getGsbLookupTimeout() {
		return Integer.valueOf(COMPONENTS_PROPS.getProperty("gsb_timeout_ms", "500"));
	}

	public static Boolean getPhantomInstalled() {
		// Boolean.valueOf(null) is false, so a missing key reads as not installed.
		return Boolean.valueOf(COMPONENTS_PROPS.getProperty("phantomjs_installed"));
	}

    public static String getZlogQueryDomain() {
        return COMPONENTS_PROPS.getProperty("zlogs_domain", "");
    }
    
    /**
     * Must be declared before SOCIAL_DOMAINS, which splits it during its own initialization.
     */
    private static final String IGNORE_DOMAINS = COMPONENTS_PROPS.getProperty("ignore_domains", "");
    /**
     * Entries are not trimmed, so "a.com, b.com" yields "a.com" and " b.com". A missing key yields
     * a set with one empty element.
     */
    public static final HashSet<String> SOCIAL_DOMAINS = new HashSet<>(Arrays.asList(IGNORE_DOMAINS.split(",")));
    
	/**
	 * This enum has no constants and only holds these fields. They are read from COMPONENTS_PROPS
	 * when the enum is first used, and any missing key leaves its field null.
	 */
	public enum WHOIS_PROPS {
        ;
        public static final String WHOISLITE_URI_RAWWHOIS = 	COMPONENTS_PROPS.getProperty("whoislite.uripath.rawwhois");
        public static final String WHOISLITE_URI_NAMESERVER = 	COMPONENTS_PROPS.getProperty("whoislite.uripath.nameserver");
        public static final String WHOISLITE_URI_REGISTRAR = 	COMPONENTS_PROPS.getProperty("whoislite.uripath.registrar");
        public static final String WHOISLITE_URI_PARSEDWHOIS = 	COMPONENTS_PROPS.getProperty("whoislite.uripath.parsedwhois");
        public static final String WHOISLITE_URI_V1 = 			COMPONENTS_PROPS.getProperty("whoislite.uripath.v1");
        public static final String WHOISLITE_URI_V2 = 			COMPONENTS_PROPS.getProperty("whoislite.uripath.v2");
        public static final String WHOISLITE_URI_OLDWHOIS = 	COMPONENTS_PROPS.getProperty("whoislite.uripath.oldwhois");	
        public static final String WHOISLITE_URI_CHECKWHOIS = 	COMPONENTS_PROPS.getProperty("whoislite.uripath.checkwhois");
        
        public static final String WHOIS_CLIENTS_LB = 			COMPONENTS_PROPS.getProperty("whois.clients.lb");
        public static final String WHOIS_CLIENTS_MACHINE_IP = 	COMPONENTS_PROPS.getProperty("whois.clients.machine.ip");
        public static final String WHOIS_CLIENT_PORT= 	COMPONENTS_PROPS.getProperty("whois.clients.port");
        
        /**
         * Joined with the URI separator "/", e.g. "v1" and "parsed" give "v1/parsed"; a missing key
         * contributes the text "null".
         */
        public static final String WHOISLITE_URI_PARSEDWHOIS_V1 = WHOISLITE_URI_V1 +"/"+WHOISLITE_URI_PARSEDWHOIS;
        public static final String WHOISLITE_URI_PARSEDWHOIS_V2 = WHOISLITE_URI_V2 +"/"+WHOISLITE_URI_PARSEDWHOIS;
    }
    
    /**
     * Only the value "true" (ignoring case) enables this; a missing key falls back to false.
     */
    public static final Boolean HASH_STORAGE_ENABLED = Boolean.parseBoolean(COMPONENTS_PROPS.getProperty("hashstorage_enabled", "false"));
	public static final Boolean IS_EXTERNAL_CALLS_ALLOWED = Boolean.parseBoolean(CommonConstants.COMPONENTS_PROPS.getProperty("is_external_calls_allowed", "false"));
}
