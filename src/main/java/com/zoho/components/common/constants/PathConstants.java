package com.zoho.components.common.constants;

import java.io.File;
import java.net.URI;

/**
 * Contains common Path constants
 *
 */
public class PathConstants
{
    public static final String COMPONENTS_PATH;

    // common constants
    public static final String COMMON_PROPS_PATH;
    public static final String REDIS_FILTER_PROPS_PATH;
    
    // zimage-scanner resources home directory path
    public static final String ZIMAGE_SCANNER_PATH;

    // stopwords file path
    public static final String TEXTUTIL_PATH;
    
	// zoho analytics resources file path
    public static final String ZOHOANALYTICS_PATH;
    
    public static final String SOCIAL_NETWORK_DOMAINS;
    public static final String ASN_IPV4;
    
    // tld domains categories 
    public static final String TLD_CATEGORY_PATH;
    public static final String ZOHO_DESK_CONFIG;

    static
    {
        // Server home is the parent of the classpath root, e.g. root /srv/app/classes/ gives
        // /srv/app. The root's URL is read as a file, so "%20" becomes a space again.
        String path = new File( URI.create( PathConstants.class.getClassLoader().getResource( "" ).toString() ) ).getPath();
        String serverHome = (new File(path)).getParentFile().getAbsolutePath();
        // Ends with a separator so file names below append directly.
        COMPONENTS_PATH = serverHome + File.separator + "conf" + File.separator + "components" + File.separator;
        COMMON_PROPS_PATH = COMPONENTS_PATH + "common.properties";
        REDIS_FILTER_PROPS_PATH = COMPONENTS_PATH + "redis_bloom.properties";
        // The "../" is kept unresolved, so this points beside the server home.
        ZIMAGE_SCANNER_PATH = serverHome + File.separator + "../util/zscanner/";
        TEXTUTIL_PATH = serverHome + File.separator + "conf/as/stopwords.txt";
        ZOHOANALYTICS_PATH = COMPONENTS_PATH + "zohoanalytics.properties";
        SOCIAL_NETWORK_DOMAINS = COMPONENTS_PATH + "social-networking-domains.txt";
        ASN_IPV4 = COMPONENTS_PATH + "asn-details.csv";
        TLD_CATEGORY_PATH = COMPONENTS_PATH + "tld_details.json";
        ZOHO_DESK_CONFIG = COMPONENTS_PATH + "zohodesk.properties";
    }

}
