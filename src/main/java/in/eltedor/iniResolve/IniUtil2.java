/*
 * Reads ini text line by line into an IneRule, keeping only the five section headers IneRule knows
 * and dropping lines that fail each section's checks. The current Leaf tracks which section the
 * following lines belong to, and a null Leaf means they are skipped. Rule lines are kept only in a
 * three-part "type,value,policy" form or as one two-part FINAL line; other sections keep key=value
 * pairs. Null or empty input gives null, and so does any exception while reading.
 */
package in.eltedor.iniResolve;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将 ini 文本解析为 IneRule，出错时返回 null
 */
public class IniUtil2 {
	private static String TAG = "IniUtil";

	public static IneRule parse(String iniString) {
		IneRule meRule = null;
		if (iniString != null && iniString.length() > 0) {
			BufferedReader bufReader = null;
			try {
				StringReader strReader = new StringReader(iniString);
				bufReader = new BufferedReader(strReader);
				meRule = new IneRule();
				String tempLine = null;
				Leaf leaf = null;
				// Only the first valid FINAL line in the whole text is kept; later ones are
				// ignored even if they appear in another Rule section.
				boolean canSetFinal = true;
				// Matched against the trimmed line, so a header must start with "[" and end with
				// "]" with nothing else around it.
				Pattern sectionPattern = Pattern.compile("^\\[.*\\]$");
				while ((tempLine = bufReader.readLine()) != null) {
					Matcher matcher = sectionPattern.matcher(tempLine.trim());
					if (matcher.find()) {
						String key = matcher.group();
						if (key.equals(IneRule.generalSection) 
								|| key.equals(IneRule.proxySection)
								|| key.equals(IneRule.proxyGroupSection)
								|| key.equals(IneRule.ruleSection)
								|| key.equals(IneRule.urlRewriteSection)) {

							leaf = new Leaf(key);
							meRule.setSection(key, leaf);
						} else {
							// An unknown header turns off collecting, so its body lines are
							// dropped until the next known header.
							leaf = null;
						}
					} else {
						if (leaf == null) {
							continue;
						}
						String validLine = tempLine.trim();

						// Comment lines starting with "#" and blank lines are skipped in every
						// section.
						if (validLine.startsWith("#") || validLine.length() <= 0) {
							continue;
						}

						//处理URL Rewrite
						if (IneRule.urlRewriteSection.equals(leaf.getName())) {
							leaf.lines.add(validLine);
						}

						// 处理 rule
						if (IneRule.ruleSection.equals(leaf.getName())) {
							// A rule such as "type,value,policy" splits into three parts; lines
							// with more or fewer commas fail both checks and are dropped, except a
							// two-part FINAL line. The stored line is the trimmed original, not
							// the trimmed parts.
							String[] rule = validLine.split(",");
							if (rule != null && rule.length == 3) {
								if ((rule[0].trim().equals(Leaf.DOMAIN)
										|| rule[0].trim().equals(Leaf.DOMAIN_SUFFIX)
										|| rule[0].trim().equals(Leaf.DOMAIN_KEYWORD) 
										|| rule[0].trim().equals(Leaf.GEOIP)
								        || rule[0].trim().equals(Leaf.IP_CIDR)) 
										&& (rule[2].trim().equals(Leaf.PROXY)
										|| rule[2].trim().equals(Leaf.DIRECT)
										|| rule[2].trim().equals(Leaf.REJECT))) {
									leaf.lines.add(validLine);
								}
							} else if (rule != null && rule.length == 2 && canSetFinal && rule[0].trim().equals(Leaf.FINAL)
									&& (rule[1].trim().equals(Leaf.PROXY) || rule[1].trim().equals(Leaf.DIRECT) || rule[1].trim().equals(Leaf.REJECT))) {
								leaf.finalLine = validLine;
								canSetFinal = false;
							}
						} else {
							// Every section other than Rule reaches this branch, URL Rewrite
							// included, so a URL Rewrite line containing "=" is also stored as an
							// option.
							if (validLine.contains("=")) {
								// Limit 2 splits at the first "=" only: "a = b=c" gives key "a"
								// and value "b=c". An empty value is dropped, and a repeated key
								// keeps the last value.
								String[] keyAndValue = validLine.split("=", 2);
								if (keyAndValue[1].trim().length() > 0) {
									leaf.options.put(keyAndValue[0].trim(), keyAndValue[1].trim());
								}
							}
						}

					}
				}
				bufReader.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure discards the partly built result, so callers get null, not a
				// half-filled rule.
				meRule = null;
			}
		}
		return meRule;
	}
}
