package com.zoho.components.common.utils;

import com.zoho.components.common.constants.CommonConstants;
import com.zoho.components.common.constants.PatternConstants;
import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;
import com.zoho.components.httpclient.HttpGetClient;
import com.zoho.components.httpclient.constants.HttpResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to resolve public suffixes and domains of hosts using the public suffix list rules
 * (simple, wildcard and exception rules).
 */
public class PublicSuffixDomainsUtil {

    /**
     * Set of public suffixes.
     */
    private static final Set<String> PUBLIC_SUFFIX;
    /**
     * Set of public suffixes exceptions.
     */
    private static final Set<String> PUBLIC_SUFFIX_EXCEPTION;
    /**
     * Map of public suffixes start with wildcard(*) character.
     */
    private static final Map<String, Integer> WILDCARD_ENTRIES;

    static {

        Map<String, Integer> entries = new HashMap<>();
        Set<String> exceptions = new HashSet<>();
        Set<String> publicSuffixes = new HashSet<>();
        try {

            HashSet<String> suffixList = getPublicSuffixList();
            // The bundled file is used when the download yields no rules. The download returns an
            // empty set on failure.
            if (!AssertUtil.isValidSet(suffixList)) {
                suffixList = getOfflinePublicSuffixList();
            }

            if (AssertUtil.isValidSet(suffixList)) {
                for (String suffix : suffixList) {
                    if (suffix.startsWith("!")) {
                        exceptions.add(suffix.substring(1));
                    } else if (suffix.startsWith("*")) {

                        // Only leading "*" labels are counted. Example: "*.ck" is stored as "ck"
                        // with count 1. A later "*" stays literal in the key.
                        String[] labels = suffix.split("\\.");
                        int count = 0;

                        String entry = "";
                        boolean inLeadingWildcards = true;

                        for (int i = 0; i < labels.length; i++) {

                            if (inLeadingWildcards && labels[i].equals("*")) {
                                count = count + 1;
                            } else {
                                inLeadingWildcards = false;

                                if (AssertUtil.isValid(entry)) {
                                    entry += ".";
                                }
                                entry += labels[i];
                            }
                        }
                        entries.put(entry, count);
                    } else {
                        publicSuffixes.add(suffix);
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtil.logPlusDMail(PublicSuffixDomainsUtil.class, "static", Level.WARNING, "Exception ::: ", e);
        }

        PUBLIC_SUFFIX = new HashSet<>(publicSuffixes);
        PUBLIC_SUFFIX_EXCEPTION = new HashSet<>(exceptions);
        WILDCARD_ENTRIES = new HashMap<>(entries);
    }

    /**
     * Fetches list of public suffixes list from the URL {@code https://publicsuffix.org/list/public_suffix_list.dat}.
     * Returns empty list if external calls are not allowed or the request fails.
     *
     * @return {@link HashSet} of public suffixes list.
     */
    private static HashSet<String> getPublicSuffixList() {
        HashSet<String> suffixSet = new HashSet<>();
        try {
            // External calls can be disabled by a switch, and the bundled list is then used.
            if (!CommonConstants.IS_EXTERNAL_CALLS_ALLOWED) {
                return suffixSet;
            }
            String url = "https://publicsuffix.org/list/public_suffix_list.dat";
            HttpGetClient httpClient  = HttpGetClient.getInstance(url);
            HttpResult httpResult = httpClient.getHttpResponse();
            if(httpResult.getStatusCode() != 200) {
                return suffixSet;
            }
            String response = httpResult.getResponse();
            String[] results = response.split("\n");
            for (String line : results) {
                line = line.trim();
                // Blank lines and lines starting with "//" or "#" are skipped.
                if (AssertUtil.isValid(line) && !line.startsWith("//") && !line.startsWith("#")) {
                    suffixSet.add(line);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logPlusDMail(PublicSuffixDomainsUtil.class, "getPublicSuffixList", Level.WARNING, "Exception ::: ", e);
        } catch (Error er) {
            LoggerUtil.log(PublicSuffixDomainsUtil.class, "getPublicSuffixList", Level.WARNING, "Error ::: {0}", er);
        }

        return suffixSet;
    }

    /**
     * Get the public suffix list from file {@code public_suffix_list.txt} under resources.
     * Returns {@code null} if the file cannot be found.
     *
     * @return {@link HashSet} of Public Suffixes list present in file {@code public_suffix_list.txt}.
     */
    private static HashSet<String> getOfflinePublicSuffixList() {
        HashSet<String> domainSuffixList = new HashSet<>();
        BufferedReader reader = null;
        InputStream iStream = null;
        try {
            iStream = PublicSuffixDomainsUtil.class.getClassLoader().getResourceAsStream("public_suffix_list.txt");

            if (iStream == null) {
                LoggerUtil.log(PublicSuffixDomainsUtil.class, "getOfflinePublicSuffixList", Level.WARNING, "ERR_FETCHING_INPUT_STREAM_FROM_CLASSLOADER");
                // Returning null rather than an empty set means the rule sets stay empty.
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(iStream));

            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (AssertUtil.isValid(line) && !line.startsWith("//")) {
                    domainSuffixList.add(line);
                }
            }
        } catch (Exception e) {
            LoggerUtil.logPlusDMail(PublicSuffixDomainsUtil.class, "getOfflinePublicSuffixList", Level.WARNING, "Exception ::: ", e);
        } finally {
            JavaIOUtils.closeReader(reader);
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (Exception e) {
                /* Ignore */
            }
        }

        return domainSuffixList;
    }

    /**
     * Checks whether the suffix was part of the public suffixes list.
     *
     * @param val suffix of the URL.
     * @return true if suffix is a part of public suffixes, false otherwise.
     */
    private static boolean isSimpleRulePublicSuffix(String val) {
        return PUBLIC_SUFFIX.contains(val);
    }

    /**
     * Checks whether suffix present in the Public Suffixes exceptions list.
     *
     * @param val suffix of the URL.
     * @return true if suffix present public suffixes exceptions, false otherwise.
     */
    private static boolean isExceptionRuleHit(String val) {
        return PUBLIC_SUFFIX_EXCEPTION.contains(val);
    }

    /**
     * Fetched the public suffix from the URL by comparing URL suffixes with the public suffix exceptions list.
     *
     * @param val link of the URL.
     * @return suffix followed by stated public suffix of {@code null} if suffix not found for URL.
     */
    private static String getPublicSuffixByExceptionRule(String val) {

        String[] labels = val.split("\\.");

        for (int i = 0; i < labels.length; i++) {
            String publicSuffix = JavaTypesUtils.concatArrayFromIndex(labels, i, ".");
            if (isExceptionRuleHit(publicSuffix)) {
                return JavaTypesUtils.concatArrayFromIndex(labels, i + 1, ".");
            }
        }
        return null;
    }

    /**
     * Fetched the public suffix from the URL by comparing URL suffixes with the public suffixes list.
     *
     * @param val link of the URL.
     * @return suffix of URL if present in public suffixes list or @{code null} if suffix not found for URL.
     */
    private static String getPublicSuffixBySimpleRule(String val) {

        String[] labels = val.split("\\.");

        for (int i = 0; i < labels.length; i++) {
            String publicSuffix = JavaTypesUtils.concatArrayFromIndex(labels, i, ".");
            if (isSimpleRulePublicSuffix(publicSuffix)) {
                return publicSuffix;
            }
        }
        return null;
    }

    /**
     * Fetched the public suffix from the URL by comparing URL suffixes with the wildcard entries in the public suffixes list.
     *
     * @param val link of the URL.
     * @return suffix of URL if present in public suffixes list or @{code null} if suffix not found for URL.
     */
    private static String getPublicSuffixByWildcardRule(String val) {
        String resultSuffix = null;

        String[] labels = val.split("\\.");

        String publicSuffix = null;
        for (int i = labels.length - 1; i >= 0; i--) {
            if (i == labels.length - 1) {
                publicSuffix = labels[i];
            } else {
                publicSuffix = labels[i] + "." + publicSuffix;
            }
            if (WILDCARD_ENTRIES.containsKey(publicSuffix)) {
                int count = WILDCARD_ENTRIES.get(publicSuffix);
                String suffix = JavaTypesUtils.concatArray(labels, i - 1, count, ".", false);
                // publicSuffix itself stays the plain suffix for the next, longer lookup key.
                String wildcardSuffix = publicSuffix;
                if (AssertUtil.isValid(suffix)) {
                    wildcardSuffix = suffix + "." + publicSuffix;
                }

                if (resultSuffix == null || resultSuffix.length() < wildcardSuffix.length()) {
                    resultSuffix = wildcardSuffix;
                }
            }
        }
        return resultSuffix;
    }

    /**
     * Gets the public suffix for the link provided.
     *
     * @param uri link of the URL.
     * @return public suffix for the link specified or @{code null} if link not valid.
     */
    public static String getPublicSuffixTld(String uri) {

        if (!AssertUtil.isValid(uri)) {
            return null;
        }

        // An exception rule takes priority over both other kinds. Otherwise the longer of the
        // simple and wildcard matches is used.
        String publicSuffix = getPublicSuffixByExceptionRule(uri);
        if (AssertUtil.isValid(publicSuffix)) {
            return publicSuffix;
        }

        String simpleRulePublicSuffix = getPublicSuffixBySimpleRule(uri);
        String wildCardRulePublicSuffix = getPublicSuffixByWildcardRule(uri);
        if (!AssertUtil.isValid(simpleRulePublicSuffix)) {
            return wildCardRulePublicSuffix;
        } else if (!AssertUtil.isValid(wildCardRulePublicSuffix)) {
            return simpleRulePublicSuffix;
        }

        return simpleRulePublicSuffix.length() > wildCardRulePublicSuffix.length() ? simpleRulePublicSuffix : wildCardRulePublicSuffix;
    }

    /**
     * Gets domain host from the URL specified, with protocol, port and user name removed.
     *
     * @param domainUri link of a URL.
     * @return domain host of the URL or @{code null} if URL not valid.
     */
    public static String getDomainHost(String domainUri) {

        if (!AssertUtil.isValid(domainUri)) {
            return null;
        }

        // Only one trailing dot is stripped, before lowercasing and the URL cleanup steps.
        if (domainUri.endsWith(".")) {
            domainUri = domainUri.substring(0, domainUri.length() - 1);
        }

        domainUri = domainUri.toLowerCase();
        domainUri = URLUtil.cleanupUrl(domainUri);
        domainUri = URLUtil.removeDomainProtocol(domainUri);
        domainUri = URLUtil.removeDomainSuffixFromUrl(domainUri);
        domainUri = URLUtil.removeDomainPortFromUrl(domainUri);
        domainUri = URLUtil.removeUserNameFromDomain(domainUri);

        return domainUri;
    }

    /**
     * Returns domain for the URL specified.
     *
     * @param domainUri link of the URL.
     * @return {@link String} domain URL of the valid URL or @{code null} if URL invalid.
     */
    public static String getDomain(String domainUri) {

        domainUri = getDomainHost(domainUri);

        if (!AssertUtil.isValid(domainUri)) {
            return null;
        }

        // Skype URIs, IP addresses and hosts of at most two labels are returned without a suffix
        // lookup.
        if (domainUri.matches("skype:.*")) {
            return domainUri;
        }

        if (IPUtil.isValidIPAddress(domainUri)) {
            return domainUri;
        }

        String[] labels = domainUri.split(PatternConstants.REGEX.DOT.getValue());
        if (labels.length <= 2) {
            return domainUri;
        }

        String publicSuffix = getPublicSuffixTld(domainUri);
        if (AssertUtil.isValid(publicSuffix)) {
            // This keeps the public suffix plus one label. Example: "a.b.example.co.uk" has 5
            // labels and suffix "co.uk" has 2, so 5 - 2 - 1 = 2 and the result is "example.co.uk".
            // A suffix covering all labels gives index 0, the whole host.
            int parts = publicSuffix.split(PatternConstants.REGEX.DOT.getValue()).length;
            parts = labels.length - parts;
            parts = parts > 0 ? parts - 1 : parts;

            return JavaTypesUtils.concatArrayFromIndex(labels, parts, ".");
        }

        // With no known suffix, the last two labels are used.
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }
}
