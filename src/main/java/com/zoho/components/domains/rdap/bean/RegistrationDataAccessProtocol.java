/*
 * Turns an RDAP JSON response for a domain into a bean holding its registration, expiry and update
 * dates, name servers, links, abuse contact and role-based contacts. The static parse hands the
 * response to the private Parser, whose constructor runs four extractors in a fixed order (events,
 * name servers, entities, links), each filling only its own fields. build then copies those field
 * references into the outer object, so the maps and sets are shared rather than duplicated. Domain
 * age and days to expiry are not stored; they are computed from the epoch milliseconds against the
 * current UTC time whenever getDomainAgeInDays, getDomainExpiryInDays, toJSON or toString is
 * called.
 */
package com.zoho.components.domains.rdap.bean;

import com.zoho.components.common.joda.api.JodaTimeApi;
import com.zoho.components.common.utils.AssertUtil;
import com.zoho.components.common.utils.JSONUtil;
import com.zoho.components.common.utils.JavaTypesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationDataAccessProtocol {
	
	/**
	 * Contact maps use the keys address, email, organization and phone as built by
	 * extractContactDetails; each stays null when no entity carries the matching role, and a later
	 * entity with the same role replaces an earlier one.
	 */
	private HashMap<String, String> administrativeContact;
	private HashMap<String, String> registrantContact;
	private HashMap<String, String> registrarDetails;
	private HashMap<String, String> technicalContact;
	
	private HashSet<String> nameServerSet;
	private HashSet<String> rdapLinks;
	
	/**
	 * Epoch milliseconds parsed from the matching event's date; null when the response had no such
	 * event.
	 */
	private Long creationDateinMillis;
	private Long exipiryDateinMillis;
	private Long updateDateinMillis;
	
	private String abuseContactEmail;
	private String abuseContactPhone;
	private String creationDate;
	private String exipiryDate;
	private String handle;
	private String organization;
	private String updateDate;
	private String whois;
	
	/**
	 * Assigns the parser's references directly, so later changes to a returned map or set are also
	 * seen through the parser.
	 */
	public RegistrationDataAccessProtocol(Parser parser){
		this.abuseContactEmail = parser.abuseContactEmail;
		this.abuseContactPhone = parser.abuseContactPhone;
		this.administrativeContact = parser.administrativeContact;
		this.creationDate = parser.creationDate;
		this.creationDateinMillis = parser.creationDateinMillis;
		this.exipiryDate = parser.exipiryDate;
		this.exipiryDateinMillis = parser.exipiryDateinMillis;
		this.handle = parser.handle;
		this.nameServerSet = parser.nameServerSet;
		this.organization = parser.organization;
		this.rdapLinks = parser.rdapLinks;
		this.registrantContact = parser.registrantContact;
		this.registrarDetails = parser.registrarDetails;
		this.technicalContact = parser.technicalContact;
		this.updateDate = parser.updateDate;
		this.updateDateinMillis = parser.updateDateinMillis;
		this.whois = parser.whois;
	}
	
	/**
	 * Whole days until expiry, truncated: an expiry 36 hours ahead gives 129,600,000 ms, which
	 * toDays turns into 1. Expiry at or before now gives -1, so -1 also covers an already expired
	 * domain.
	 */
	public long getDomainExpiryInDays(){
		
		long todaysTimeInMillis = JodaTimeApi.getCurrentTimeInUTC();
		
		try {
			// A null exipiryDateinMillis is unboxed here and throws NullPointerException, which
			// the catch turns into -1, the same value as a past expiry.
			if(this.exipiryDateinMillis <= todaysTimeInMillis) {
				return -1;
			}
			
			long difference = this.exipiryDateinMillis-todaysTimeInMillis;
			return TimeUnit.MILLISECONDS.toDays(difference);
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Mirror of getDomainExpiryInDays counting forward from registration; a creation time at or
	 * after now, or a null creation time through the unboxing exception, yields -1.
	 */
	public long getDomainAgeInDays(){
		
		long todaysTimeInMillis = JodaTimeApi.getCurrentTimeInUTC();
		
		try {
			if(this.creationDateinMillis >= todaysTimeInMillis) {
				return -1;
			}
			
			long difference = todaysTimeInMillis-this.creationDateinMillis;
			return TimeUnit.MILLISECONDS.toDays(difference);
		}
		catch (Exception e) {
			return -1;
		}
	}

	public Long getExipiryDateinMillis() {
		return exipiryDateinMillis;
	}

	/**
	 * Replacing the expiry changes what getDomainExpiryInDays, toJSON and toString report, since
	 * they read this field on each call.
	 */
	public void setExipiryDateinMillis(Long exipiryDateinMillis) {
		this.exipiryDateinMillis = exipiryDateinMillis;
	}

	public HashMap<String, String> getAdministrativeContact() {
		return administrativeContact;
	}

	public HashMap<String, String> getRegistrantContact() {
		return registrantContact;
	}

	public HashMap<String, String> getRegistrarDetails() {
		return registrarDetails;
	}

	public HashMap<String, String> getTechnicalContact() {
		return technicalContact;
	}
	
	public HashSet<String> getNameServerSet() {
		return nameServerSet;
	}

	public HashSet<String> getRdapLinks() {
		return rdapLinks;
	}

	public Long getCreationDateinMillis() {
		return creationDateinMillis;
	}

	public Long getUpdateDateinMillis() {
		return updateDateinMillis;
	}

	public String getAbuseContactEmail() {
		return abuseContactEmail;
	}

	public String getAbuseContactPhone() {
		return abuseContactPhone;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getExipiryDate() {
		return exipiryDate;
	}

	public String getHandle() {
		return handle;
	}

	public String getOrganization() {
		return organization;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getWhois() {
		return whois;
	}
	
	/**
	 * org.json's put removes the key when the value is null, so absent dates, handle, organization
	 * or abuse details simply do not appear in the output. The two day counts are recomputed here,
	 * so two calls can differ across a day boundary.
	 */
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		
		json.put("abuseContactEmail", abuseContactEmail);
		json.put("abuseContactPhone", abuseContactPhone);
		json.put("creationDate", creationDate);
		json.put("creationDateinMillis", creationDateinMillis);
		json.put("exipiryDate", exipiryDate);
		json.put("exipiryDateinMillis", exipiryDateinMillis);
		json.put("updateDate", updateDate);
		json.put("updateDateinMillis", updateDateinMillis);
		json.put("handle", handle);
		json.put("organization", organization);
		json.put("whois", whois);
		json.put("domainAgeInDays", getDomainAgeInDays());
		json.put("domainExpiryInDays", getDomainExpiryInDays());
		
		json.put("nameServerSet", new JSONArray(nameServerSet));
		json.put("rdapLinks", new JSONArray(rdapLinks));
		
		// Contact objects are added only for roles that were found, so consumers must treat these
		// keys as optional.
		if(this.administrativeContact != null) {
			json.put("administrativeContact", new JSONObject(this.administrativeContact));
		}
		if(this.registrantContact != null) {
			json.put("registrantContact", new JSONObject(this.registrantContact));
		}
		if(this.registrarDetails != null) {
			json.put("registrarDetails", new JSONObject(this.registrarDetails));
		}
		if(this.technicalContact != null) {
			json.put("technicalContact", new JSONObject(this.technicalContact));
		}
		return json;
	}
	
	@Override
	public String toString() {
		// Also calls both day methods, so the text depends on the moment it is built.
		return "RDAP [administrativeContact=" + administrativeContact + ", registrantContact=" + registrantContact
				+ ", registrarDetails=" + registrarDetails + ", technicalContact=" + technicalContact
				+ ", nameServerSet=" + nameServerSet + ", rdapLinks=" + rdapLinks + ", creationDateinMillis="
				+ creationDateinMillis + ", exipiryDateinMillis=" + exipiryDateinMillis + ", updateDateinMillis="
				+ updateDateinMillis + ", abuseContactEmail=" + abuseContactEmail + ", abuseContactPhone="
				+ abuseContactPhone + ", creationDate=" + creationDate + ", exipiryDate=" + exipiryDate + ", handle="
				+ handle + ", organization=" + organization + ", updateDate=" + updateDate + ", whois=" + whois
				+ ", domainAgeinDays=" + getDomainAgeInDays() + ", domainExpiryInDays=" + getDomainExpiryInDays() + "]";
	}
	
	/**
	 * Holds the same fields as the outer class; they are filled only during construction, then
	 * handed over unchanged by build.
	 */
	private static class Parser{

		private HashMap<String, String> administrativeContact;
		private HashMap<String, String> registrantContact;
		private HashMap<String, String> registrarDetails;
		private HashMap<String, String> technicalContact;
		
		private HashSet<String> nameServerSet;
		private HashSet<String> rdapLinks;
		
		private Long creationDateinMillis;
		private Long exipiryDateinMillis;
		private Long updateDateinMillis;
		
		private String abuseContactEmail;
		private String abuseContactPhone;
		private String creationDate;
		private String exipiryDate;
		private String handle;
		private String organization;
		private String updateDate;
		private String whois;
		
		public static Parser getInstance(JSONObject rdapResponse){
			return new Parser(rdapResponse);
		}
		
		/**
		 * Each extractor writes a disjoint set of fields, so their order does not change the
		 * result.
		 */
		private Parser(JSONObject rdapResponse){
			extractEvents(rdapResponse);
			
			extractNameServers(rdapResponse);
			
			extractAbuseDetails(rdapResponse);
			
			extractRdapLinks(rdapResponse);
		}
		
		/**
		 * Only the actions registration, expiration and last changed are recognised,
		 * case-insensitively; other actions are skipped. If two events share an action, the later
		 * one in the array wins, for both the raw string and its milliseconds.
		 */
		private void extractEvents(JSONObject rdapResponse){
			
			if(!JSONUtil.isValidJson(rdapResponse) || !rdapResponse.has("events")) {
				return;
			}
			
			JSONArray events = JSONUtil.getJSONArray(rdapResponse, "events");
			for(int i =0; i<events.length(); i++) {
				JSONObject event = JSONUtil.getJSONObject(events, i);
				String eventAction = JSONUtil.getString(event, "eventAction");
				String eventDate = JSONUtil.getString(event, "eventDate");
				
				if(eventAction.equalsIgnoreCase("registration")) {
					this.creationDate = eventDate;
					// The raw date string is kept as received for display, while the milliseconds
					// drive the day calculations.
					this.creationDateinMillis = JodaTimeApi.getMillisFromrawDateTime(eventDate);
				}
				else if(eventAction.equalsIgnoreCase("expiration")) {
					this.exipiryDate = eventDate;
					this.exipiryDateinMillis = JodaTimeApi.getMillisFromrawDateTime(eventDate);
				}
				else if(eventAction.equalsIgnoreCase("last changed")) {
					this.updateDate = eventDate;
					this.updateDateinMillis = JodaTimeApi.getMillisFromrawDateTime(eventDate);
				}
			}
		}
		
		/**
		 * Name servers are lower-cased before insertion so case variants collapse:
		 * "NS1.Example.COM" and "ns1.example.com" give a single entry.
		 */
		private void extractNameServers(JSONObject rdapResponse){
			
			if(!JSONUtil.isValidJson(rdapResponse) || !rdapResponse.has("nameservers")) {
				return;
			}
			// The set is created only after the nameservers key is known to exist; without that
			// key the field is never assigned and stays null.
			if(!AssertUtil.isValidSet(nameServerSet)) {
				this.nameServerSet = new HashSet<>();
			}
			
			JSONArray nameservers = JSONUtil.getJSONArray(rdapResponse, "nameservers");
			if(!JSONUtil.isValidJson(nameservers)){
				return;
			}
			
			for(int i =0; i<nameservers.length(); i++) {
				JSONObject nameserver = JSONUtil.getJSONObject(nameservers, i);
				nameServerSet.add(nameserver.getString("ldhName").toLowerCase());
			}
		}
		
		/**
		 * Walks the top-level entities and tests each role on its own, so an entity listing both
		 * registrar and abuse fills registrarDetails and is also searched for abuse contacts. Role
		 * matching uses exact, case-sensitive string comparison on the roles list.
		 */
		private void extractAbuseDetails(JSONObject rdapResponse){
			
			if(!JSONUtil.isValidJson(rdapResponse) || !rdapResponse.has("entities")) {
				return;
			}
			JSONArray entities = JSONUtil.getJSONArray(rdapResponse, "entities");
			
			for (int i =0; i<entities.length(); i++) {
				JSONObject entity = JSONUtil.getJSONObject(entities, i);
			
				JSONArray roles = entity.optJSONArray("roles");
				
				if(JSONUtil.isValidJson(roles)) {
					
					if(roles.toList().contains("abuse")) {
						
						// Abuse email and phone are taken from the nested entities of an
						// abuse-role entity, not from the entity itself; when several carry email
						// or tel, the last one read wins.
						JSONArray innerEntities = entity.optJSONArray("entities");
						
						if(JSONUtil.isValidJson(innerEntities)) {
						
							for(int j = 0; j<innerEntities.length(); j++) {
								JSONObject innerEntity = JSONUtil.getJSONObject(innerEntities, j);
								// In jCard form vcardArray is a pair whose second element is the
								// property list, hence index 1.
								JSONArray vcardArray = innerEntity.getJSONArray("vcardArray").getJSONArray(1);
								
								for(int k = 0; k<vcardArray.length(); k++) {
									JSONArray vcardElement = vcardArray.getJSONArray(k);
									
									// Element 3 holds the property value; it is lower-cased, so
									// phone numbers with letters or extensions are stored in lower
									// case as well.
									if(JSONUtil.getString(vcardElement, 0).equals("email")) {
										abuseContactEmail = JSONUtil.getString(vcardElement, 3).toLowerCase();
									}
									else if(JSONUtil.getString(vcardElement, 0).equals("tel")) {
										abuseContactPhone = JSONUtil.getString(vcardElement, 3).toLowerCase();
									}
								}
							}
						}
					}
					
					if(roles.toList().contains("administrative")){
						administrativeContact = extractContactDetails(entity);
					}
					
					if(roles.toList().contains("registrant")){
						registrantContact = extractContactDetails(entity);
					}
					
					if(roles.toList().contains("technical")){
						technicalContact = extractContactDetails(entity);
					}
					
					if(roles.toList().contains("registrar")){
						registrarDetails = extractContactDetails(entity);
					}
				}
				
			}
		}
		
		/**
		 * Returns an empty map when the entity has no vcardArray; properties other than adr,
		 * email, org and tel are ignored, and a repeated property overwrites the earlier value.
		 */
		private HashMap<String , String> extractContactDetails(JSONObject entity){
			
			JSONArray vcardArray = entity.optJSONArray("vcardArray");
			HashMap<String, String> contactDetails = new HashMap<>();
			
			if(JSONUtil.isValidJson(vcardArray)) {
				JSONArray vcard = JSONUtil.getJSONArray(vcardArray, 1);
				
				for (int i = 0; i<vcard.length(); i++) {
					// each vCard property is [name, parameters, type, value]
					JSONArray vcardElement = JSONUtil.getJSONArray(vcard, i);
					String field = JSONUtil.getString(vcardElement, 0);
					
					switch (field) {
						case "adr":
							String address = "";
							if(JSONUtil.isValidJson(JSONUtil.getJSONArray(vcardElement, 3))){
								
								// The adr value is an array of address components, joined with ",
								// ". While the result is still empty, the next component replaces
								// it instead of being appended. A component may itself be an
								// array, such as two street lines, whose parts are joined too.
								Iterator<Object> itr = JSONUtil.getJSONArray(vcardElement, 3).iterator();
								while(itr.hasNext()){
									 Object component = itr.next();
									 // Example: components ["", "Main St", "Springfield"] leave
									 // the address empty after the first, replace it with "Main
									 // St", then append to give "Main St, Springfield", which is
									 // lower-cased when stored.
									 String componentText = component instanceof JSONArray ? String.join(", ", JavaTypesUtils.jsonToSet((JSONArray) component)) : String.valueOf(component);
									 if(!AssertUtil.isValid(address)) {
										 address = componentText;
									 }
									 else {
										 address = address.concat(", "+componentText);
									 }
								  }
							}
							// The address key is always written for an adr property, even as an
							// empty string when there was no usable component array.
							contactDetails.put("address", address.toLowerCase());
							
							break;
							
						case "email":
							// A missing or blank value is stored as "NA", which is not lower-cased
							// and so stays distinguishable from real lower-cased values; org and
							// tel below follow the same rule.
							contactDetails.put("email",  AssertUtil.isValid(JSONUtil.getString(vcardElement, 3)) ? JSONUtil.getString(vcardElement, 3).toLowerCase() : "NA" );
							break;
							
						case "org":
							contactDetails.put("organization", AssertUtil.isValid(JSONUtil.getString(vcardElement, 3)) ? JSONUtil.getString(vcardElement, 3).toLowerCase() : "NA" );
							break;
							
						case "tel":
							contactDetails.put("phone",  AssertUtil.isValid(JSONUtil.getString(vcardElement, 3)) ? JSONUtil.getString(vcardElement, 3).toLowerCase() : "NA" );
							break;
	
						default:
							break;
					}
				}
			}
			
			return contactDetails;
		}
		
		/**
		 * Collects the href of every link; optString yields an empty string for a link without
		 * href, and duplicates collapse in the set.
		 */
		private void extractRdapLinks(JSONObject rdapResponse){
			if(!AssertUtil.isValidSet(this.rdapLinks)){
				this.rdapLinks = new HashSet<>();
			}
			
			JSONArray links = JSONUtil.getJSONArray(rdapResponse, "links");
			
			if(JSONUtil.isValidJson(links)) {
				for(int i =0; i<links.length(); i++) {
					JSONObject link = links.getJSONObject(i);
					rdapLinks.add(link.optString("href"));
				}
			}
		}
		
		/**
		 * Wraps the parsed fields in the outer bean without copying its collections.
		 */
		public RegistrationDataAccessProtocol build(){
			return new RegistrationDataAccessProtocol(this);
		}
	}
	
	/**
	 * Public entry point: parsing happens entirely inside Parser's constructor, so the returned
	 * bean is complete and the parser is not kept.
	 */
	public static RegistrationDataAccessProtocol parse(JSONObject rdapResponse){
		Parser parser = Parser.getInstance(rdapResponse);
		return parser.build();
	}
}
