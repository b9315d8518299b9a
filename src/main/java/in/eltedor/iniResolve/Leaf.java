/*
 * Holds one named section of an INI-style config: key-value options, plain rule lines and one
 * separate final rule line. getDnsServer reads the first comma-separated entry of the dns-server
 * option. toString writes the section back as text, with the section name on the first line.
 */
package in.eltedor.iniResolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leaf {
	public String name;

	public Map<String, String> options;// key-value

	public List<String> lines;// not key-value

	public String finalLine;// 末尾的终极规则只允许一条

	public static final String DNS_SERVER_KEY = "dns-server";

	public static final String BYPASS_TUN_KEY = "bypass-tun";

	// rule name;
	public static final String DOMAIN = "DOMAIN";

	public static final String DOMAIN_SUFFIX = "DOMAIN-SUFFIX";

	public static final String DOMAIN_KEYWORD = "DOMAIN-KEYWORD";

	public static final String GEOIP = "GEOIP";

	public static final String IP_CIDR = "IP-CIDR";


	public static final String FINAL = "FINAL";

	// proxy policy
	public static final String PROXY = "PROXY";

	public static final String DIRECT = "DIRECT";

	public static final String REJECT = "REJECT";


	public Leaf(String name) {
		this.name = name;
		this.options = new HashMap<String, String>();
		this.lines = new ArrayList<String>();
		this.finalLine = null;
	}

	public String getName() {
		return name;
	}

	public String getDnsServer() {
		if (options != null && options.size() > 0) {
			String dnsServer = options.get(DNS_SERVER_KEY);
			if (dnsServer != null) {
				String result = dnsServer.trim();
				if (result.contains(",")) {
					result = (result.split(","))[0].trim();
				}
				return result;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append(name);
		result.append("\n");
		// Sections whose name matches IneRule's rule or URL-rewrite section print their lines, and
		// any options are left out. Every other section prints only its options.
		if (name.equals(IneRule.ruleSection) || name.equals(IneRule.urlRewriteSection)) {
			if (lines != null && lines.size() > 0) {
				for (String ruleLine : lines) {
					result.append(ruleLine);
					result.append("\n");
				}
			}
			// The final line is printed last, and only when it starts with "FINAL". Any other
			// value is left out of the output.
			if (finalLine != null && finalLine.startsWith(Leaf.FINAL)) {
				result.append(finalLine);
				result.append("\n");
			}
		} else {
			if (options != null && options.size() > 0) {
				// HashMap gives no fixed iteration order, so options may be written in a different
				// order than they were added.
				for (String key : options.keySet()) {
					result.append(key+" = "+options.get(key));
					result.append("\n");
				}
			}
		}
		return result.toString();
	}
}
