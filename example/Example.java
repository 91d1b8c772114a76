/*
 * Runs a handful of library calls and prints each result: private-range checks on two IPv4
 * addresses, cleanup of a URL with a doubled scheme, a key made from a number and turned back,
 * email checks against the TLD list, and the registrable domain and TLD kinds of a host.
 */
import com.zoho.components.common.utils.DomainUtil;
import com.zoho.components.common.utils.IPUtil;
import com.zoho.components.common.utils.KeyGenerator;
import com.zoho.components.common.utils.PublicSuffixDomainsUtil;
import com.zoho.components.common.utils.URLUtil;

/**
 * A few calls of the library; see README.md for the command that runs it.
 */
public class Example {
	public static void main(String[] args) {
		System.out.println("10.1.2.3 is private: " + IPUtil.isPrivateIP("10.1.2.3"));
		System.out.println("8.8.8.8 is private: " + IPUtil.isPrivateIP("8.8.8.8"));
		System.out.println("cleaned URL: " + URLUtil.cleanupUrl("http://https://www.example.com/"));

		// The salt and the minimum key length, 4; calling getUniqueValue on this same generator
		// turns the key back into 12345, as KeyGeneratorTest checks for other numbers.
		KeyGenerator keyGenerator = new KeyGenerator("example-salt", 4);
		String key = keyGenerator.getUniqueKey(12345L);
		System.out.println("key of 12345: " + key + ", back to " + keyGenerator.getUniqueValue(key));

		System.out.println("someone@example.com is valid: " + DomainUtil.isValidEmailAddress("someone@example.com"));
		System.out.println("someone@example.notatld is valid: " + DomainUtil.isValidEmailAddress("someone@example.notatld"));
		System.out.println("registrable domain: " + PublicSuffixDomainsUtil.getDomain("https://user@www.example.co.uk:8080/path?q=1"));
		System.out.println("uk is a country-code TLD: " + DomainUtil.isCtryCodeTld("uk") + ", edu is restricted as " + DomainUtil.getRestrictedTldType("edu"));
	}
}
