package com.zoho.components.common.utils;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains TLD Details
 *
 */
public class TLDUtil {

	/**
	 * Static fields initialize in textual order. TLD_DETAILS must come first because
	 * TLD_CATEGORIES and the static block read it. CATEGORY_WISE_TLDS is built last, after the
	 * RDAP URLs have been merged in.
	 */
	private static final JSONObject TLD_DETAILS = getTLDDetails();
	private static final HashMap<String, String> TLD_CATEGORIES = genTLDCategories();
	private static final HashMap<String, HashSet<String>> CATEGORY_WISE_TLDS;

	static {
		// This runs a network fetch while the class loads. It only adds an "rdap" entry to TLDs
		// already present in TLD_DETAILS.
		updateRDAPservices();
		CATEGORY_WISE_TLDS = getCategoryWiseTlds();
	}

	private static JSONObject getTLDDetails() {
		JSONObject tldDetails = new JSONObject();
		BufferedReader reader = null;
		try {
			InputStream iStream = TLDUtil.class.getClassLoader().getResourceAsStream("tld_details.json");
			if(iStream != null) {
				reader = new BufferedReader(new InputStreamReader(iStream));
				String line;
				// Only the last non-blank line not starting with "//" survives, so the resource
				// must hold the whole JSON on one line.
				while((line = reader.readLine()) != null) {
					line = line.trim();
					if( AssertUtil.isValid(line) && !line.startsWith("//") ) {
						// Lowercasing the whole text makes every key and value lowercase. Lookups
						// therefore need a lowercase tld, and checks such as "yes" or "unknown"
						// compare against lowercase data.
						tldDetails = new JSONObject(line.toLowerCase());
					}
				}
			}
		} catch (Exception e) {
			// A missing resource or a parse failure leaves an empty object, or the last line that
			// did parse. Every getter then returns its not-present value.
			LoggerUtil.logPlusDMail(TLDUtil.class, "getTLDDetails", Level.WARNING, "Exception ::: ", e);
		} finally {
			JavaIOUtils.closeReader(reader);
		}
		return tldDetails;
	}

	/**
	 * Maps each TLD to the raw "categories" string of its "about" object. This key set is what
	 * isTLDPresent checks.
	 */
	private static HashMap<String, String> genTLDCategories() {
		HashMap<String, String> tldCat = new HashMap<>();
		try {
			if( JSONUtil.isValidJson(TLD_DETAILS) ) {
				TLD_DETAILS.keySet().forEach(tld -> {
					tldCat.put(tld, JSONUtil.getString(JSONUtil.getJSONObject(JSONUtil.getJSONObject(TLD_DETAILS, tld), "about"), "categories"));
				});
			}
		} catch (Exception e) {
			LoggerUtil.logPlusDMail(TLDUtil.class, "genTLDCategories", Level.WARNING, "Exception ::: ", e);
		}
		return tldCat;
	}

	/**
	 * Check if TLD present in TLD_DETAILS
	 * 
	 * @param tld
	 * @return {@link boolean} whether tld present or not
	 */
	private static boolean isTLDPresent(String tld) {
		// Presence is judged by the category map built at load time, which holds exactly the keys
		// TLD_DETAILS had then.
		return (JSONUtil.isValidJson(TLD_DETAILS) && TLD_CATEGORIES.containsKey(tld));
	}

	/**
	 * Get Intended Usage details of the TLD
	 * 
	 * @param tld
	 * @return {@link String} intended usage
	 */
	public static String getIntendedUsage(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			// These are org.json getJSONObject and getString calls. A known TLD lacking "about" or
			// the key throws JSONException instead of returning null.
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("about").getString("intended usage");
		}
	}

	/**
	 * Get Target market details of the TLD
	 * 
	 * @param tld
	 * @return {@link String} target market details
	 */
	public static String getTargetMarket(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("about").getString("target market");
		}
	}

	/**
	 * Get Category details of the TLD
	 * 
	 * @param tld
	 * @return {@link String} categories
	 */
	public static String getCategory(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return TLD_CATEGORIES.get(tld);
		}
	}

	/**
	 * Get Type details of the TLD
	 * 
	 * @param tld
	 * @return {@link String} TLD Type
	 */
	public static String getType(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("about").getString("type");
		}
	}

	/**
	 * Get Domain Level details of the TLD.
	 * 
	 * @param tld
	 * @return {@link String} domain level
	 */
	public static String getLevel(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("about").getString("domain level");
		}
	}

	/**
	 * Get Entity details of the TLD.
	 * 
	 * @param tld
	 * @return {@link String} elaboration
	 */
	public static String getElaboration(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("about").getString("entity/country");
		}
	}

	/**
	 * Get Default Name servers details of the TLD.
	 * 
	 * @param tld
	 * @return {@link JSONArray} array of name servers
	 */
	public static JSONArray getDefaultNS(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONArray("nameservers");
		}
	}

	/**
	 * Get DNSSEC is supported or not details of the TLD.
	 * 
	 * @param tld
	 * @return {@link boolean} whether dnssec supported
	 */
	public static Boolean isDNSSECSupported(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			// Any value other than "yes" gives false, and an unknown TLD gives null.
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("dnssec supported").equalsIgnoreCase("yes");
		}
	}

	/**
	 * Get Local presence required or not details of the TLD.
	 * 
	 * @param tld
	 * @return {@link boolean} whether local presence required
	 */
	public static Boolean isLocalPressenceRequired(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("local presence required").equalsIgnoreCase("yes");
		}
	}

	/**
	 * Get Premium Domains availability details of the TLD.
	 * 
	 * @param tld
	 * @return {@link boolean} whether premium domains available
	 */
	public static boolean isPremiumDomains(String tld) {
		// Unlike the other policy getters, an unknown TLD gives false here, not null.
		if( !isTLDPresent(tld) ) {
			return false;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("premium domains").equalsIgnoreCase("registrations");//other option will be like there is a list of premium domains of the tld.
		}
	}

	/**
	 * Get Registration year details of the TLD.
	 * 
	 * @param tld
	 * @return {@link Integer} no years of minimum registration
	 */
	public static Integer getMinRegistrationYears(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			// A blank value or "-" gives 0. Anything else goes to Integer.parseInt, so "2" gives 2
			// and a non-numeric value throws NumberFormatException.
			return AssertUtil.isValid(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("minimum registration years") ) && !JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("minimum registration years").equalsIgnoreCase("-") ? Integer.parseInt(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("minimum registration years")) : 0;
		}
	}

	/**
	 * Get renewal period details of the TLD.
	 * 
	 * @param tld
	 * @return {@link Integer} no years of minimum renewal
	 */
	public static Integer getMinRenewalYears(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return AssertUtil.isValid(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("minimum renewal years") ) && !JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("minimum renewal years").equalsIgnoreCase("-") ? Integer.parseInt(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("minimum renewal years")) : 0;
		}
	}

	/**
	 * Get Maximum registration years details of the TLD.
	 * 
	 * @param tld
	 * @return {@link Integer} no years of maximum registration
	 */
	public static Integer getMaxRegistrationYears(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return AssertUtil.isValid(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("maximum registration years") ) && !JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("maximum registration years").equalsIgnoreCase("-") ? Integer.parseInt(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("maximum registration years")) : 0;
		}
	}

	/**
	 * Get Restriction details of the TLD
	 * 
	 * @param tld
	 * @return {@link String} restrictions details
	 */
	public static String getRestrictions(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("policy").getString("restrictions");
		}
	}

	/**
	 * Get Registry details of the TLD.
	 * 
	 * @param tld
	 * @return {@link JSONObject} registry details
	 */
	public static JSONObject getRegistryDetails(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("registry");
		}
	}

	/**
	 * Get Minimum registerable character details of the TLD.
	 * 
	 * @param tld
	 * @return {@link Integer} no of minimum characters that can be registered
	 */
	public static Integer getMinRegisterableChar(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			// "unknown" maps to 0. The data is lowercased at load, so this equalsIgnoreCase and
			// the equals in getMaxRegisterableChar behave alike.
			return !JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("domain syntax").getString("minimum registerable characters").equalsIgnoreCase("unknown") ? Integer.parseInt(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("domain syntax").getString("minimum registerable characters")) : 0;
		}
	}

	/**
	 * Get Maximum registerable character details of the TLD.
	 * 
	 * @param tld
	 * @return {@link Integer} no of maximum characters that can be registered
	 */
	public static Integer getMaxRegisterableChar(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return !JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("domain syntax").getString("maximum registerable characters").equals("unknown") ? Integer.parseInt(JSONUtil.getJSONObject(TLD_DETAILS, tld).getJSONObject("domain syntax").getString("maximum registerable characters")) : 0;
		}
	}

	/**
	 * Returns null for an unknown TLD, but "" for a known TLD that has no RDAP entry.
	 */
	public static String getRDAPServerDetails(String tld) {
		if( !isTLDPresent(tld) ) {
			return null;
		}else {
			return JSONUtil.getJSONObject(TLD_DETAILS, tld).has("rdap") ? JSONUtil.getJSONObject(TLD_DETAILS, tld).getString("rdap") : "";
		}
	}

	/**
	 * A blank URL is stored as "". TLDs absent from tld_details.json are ignored, so the IANA list
	 * never adds new TLDs.
	 */
	public static void addRDAP(String tld, String rdapDns) {
		if( !AssertUtil.isValid(rdapDns) ) {
			rdapDns = "";
		}
		if(!JSONUtil.keyHasInJSONObject(TLD_DETAILS, tld)) {
			return;
		}
		JSONUtil.getJSONObject(TLD_DETAILS, tld).put("rdap", rdapDns);
	}

	private static JSONObject genRDAPDns() {
		JSONObject resultObject = new JSONObject();
		try {
			String url = "https://data.iana.org/rdap/dns.json";
			HttpGetClient httpClient = HttpGetClient.getInstance(url);
			HttpResult httpResult = httpClient.getHttpResponse();
			// Any non-200 status uses the bundled rdapzones.json. A 200 with an empty body yields
			// an empty object with no fallback.
			if(httpResult.getStatusCode() != 200) {
				// fall back to the bundled copy of the RDAP zones
				return getOfflineJsonObjects("rdapzones.json");
			}
			String response = httpResult.getResponse();
			if(AssertUtil.isValid(response)) {
				resultObject = new JSONObject(response);
			}
		} catch (Exception e) {
			// Failures such as a network error also fall back to the bundled copy.
			resultObject = getOfflineJsonObjects("rdapzones.json");
			LoggerUtil.logPlusDMail(TLDUtil.class, "genRDAPDns", Level.WARNING, "Exception ::: ", e);
		}
		return resultObject;
	}

	/**
	 * Keeps the last non-blank line not starting with "//" and lowercases it, as getTLDDetails
	 * does; the live IANA response is not lowercased. A missing resource makes the reader
	 * constructor throw, which ends in an empty object.
	 */
	private static JSONObject getOfflineJsonObjects(String resourceName) {
		JSONObject resultObject = new JSONObject();
		BufferedReader reader = null;
		try {
			InputStream iStream = TLDUtil.class.getClassLoader().getResourceAsStream(resourceName);
			reader = new BufferedReader(new InputStreamReader(iStream));
			String line;
			while( (line = reader.readLine()) != null ) {
				line = line.trim();
				if( AssertUtil.isValid(line) && !line.startsWith("//") ) {
					resultObject = new JSONObject(line.toLowerCase());
				}
			}
		} catch (Exception e) {
			LoggerUtil.logPlusDMail(TLDUtil.class, "getOfflineJsonObjects", Level.WARNING, "Exception ::: ", e);
		} finally {
			JavaIOUtils.closeReader(reader);
		}
		return resultObject;
	}

	private static void updateRDAPservices() {
		JSONObject rdapZone = genRDAPDns();
		if( JSONUtil.isValidJson(rdapZone) ) {
			String rdapUrl, tld;
			for(int ii=0; ii<JSONUtil.getJSONArray(rdapZone, "services").length(); ii++) {
				// Each service is shaped [[tlds...], [urls...]]. Only the first URL is used, with
				// "domain/" appended, so a base ending in "/" becomes ".../domain/".
				rdapUrl = JSONUtil.getJSONArray(rdapZone, "services").getJSONArray(ii).getJSONArray(1).getString(0) + "domain/";
				tld = "";
				// Every TLD in one entry gets the same URL. A TLD listed in several entries keeps
				// the URL from the last one.
				if(JSONUtil.getJSONArray(rdapZone, "services").getJSONArray(ii).getJSONArray(0).length() > 1) {
					for(int jj=0; jj<JSONUtil.getJSONArray(rdapZone, "services").getJSONArray(ii).getJSONArray(0).length(); jj++) {
						tld = JSONUtil.getJSONArray(rdapZone, "services").getJSONArray(ii).getJSONArray(0).getString(jj);
						addRDAP(tld, rdapUrl);
					}
				}else {
					tld = JSONUtil.getJSONArray(rdapZone, "services").getJSONArray(ii).getJSONArray(0).getString(0);
					addRDAP(tld, rdapUrl);
				}
			}
		}
	}

	/**
	 * Returns null, not an empty map, when no categories were loaded; the callers guard with
	 * isValidMap.
	 */
	private static HashMap<String, HashSet<String>> getCategoryWiseTlds() {
		if(!AssertUtil.isValidMap(TLD_CATEGORIES)) {
			return null;
		}
		HashMap<String, HashSet<String>> categoryWiseTldMap = new HashMap<>();
		// Inverts TLD_CATEGORIES, keying on the whole category string without splitting it.
		// Example: {"com":"generic","net":"generic"} gives {"generic":["com","net"]}.
		for(Map.Entry<String, String> entry: TLD_CATEGORIES.entrySet()) {
			HashSet<String> tlds;
			if(categoryWiseTldMap.containsKey(entry.getValue())) {
				tlds = categoryWiseTldMap.get(entry.getValue());
			}else {
				tlds = new HashSet<>();
			}
			tlds.add(entry.getKey());
			categoryWiseTldMap.put(entry.getValue(), tlds);
		}
		return categoryWiseTldMap;
	}

	public static HashSet<String> getTldsFromCategory(String category){
		if( AssertUtil.isValidMap(CATEGORY_WISE_TLDS) && CATEGORY_WISE_TLDS.containsKey(category) ) {
			// The returned set is the shared index entry, so changing it alters later results.
			return CATEGORY_WISE_TLDS.get(category);
		}
		return new HashSet<>();
	}

	public static HashSet<String> getSimilarTlds(String tld) {
		if(AssertUtil.isValidMap(TLD_CATEGORIES) && AssertUtil.isValidMap(CATEGORY_WISE_TLDS) && isTLDPresent(tld)) {
			// The result includes tld itself. An unknown tld, like an upper-case one, gives an
			// empty set.
			return CATEGORY_WISE_TLDS.get(getCategory(tld));
		}
		return new HashSet<String>();
	}
}
