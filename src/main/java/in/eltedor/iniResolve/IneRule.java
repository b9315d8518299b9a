/*
 * Holds the parsed ini sections, keyed by their bracketed header such as "[Rule]", and writes them
 * back as one text in a fixed section order. Parsing code fills the map through setSection, and
 * setFinal can add or replace the FINAL policy line in the Rule section.
 */
package in.eltedor.iniResolve;

import java.util.HashMap;
import java.util.Map;

public class IneRule {
	public static String generalSection = "[General]";
	public static String proxySection = "[Proxy]";
	public static String proxyGroupSection = "[Proxy Group]";
	public static String ruleSection = "[Rule]";
	public static String urlRewriteSection = "[URL Rewrite]";
	
	/**
	 * Key is the full bracketed header text; putting the same key again replaces the earlier Leaf.
	 */
	Map<String, Leaf> sections;
	
	public IneRule(){
		sections = new HashMap<String, Leaf>();
	}
	
	public void setSection(String key, Leaf leaf){
		this.sections.put(key, leaf);
	}
	
	public Leaf getSection(String key) {
		// An empty map gives null, the same as a header that was never set.
		return ((sections != null) && (sections.size() > 0)) ? sections.get(key) : null;
	}
	
	public boolean hasFinalRule(){
		Leaf ruleLeaf = this.sections.get(IneRule.ruleSection);
		if(ruleLeaf != null){
			return (ruleLeaf.finalLine != null);
		}
		return false;
	}
	
	/**
	 * Only the three accepted policies are written; any other value leaves the sections untouched
	 * and returns false, and a null policy throws NullPointerException. The three removals leave
	 * at most one FINAL entry in lines, and the new one is appended after all other rule lines.
	 */
	public boolean setFinal(String policy){
		if(policy.equals(Leaf.PROXY) || policy.equals(Leaf.DIRECT) || policy.equals(Leaf.REJECT)){
			Leaf ruleLeaf = getSection(IneRule.ruleSection);
			if(ruleLeaf != null){
				ruleLeaf.lines.remove(Leaf.FINAL+","+Leaf.PROXY);
				ruleLeaf.lines.remove(Leaf.FINAL+","+Leaf.DIRECT);
				ruleLeaf.lines.remove(Leaf.FINAL+","+Leaf.REJECT);
				ruleLeaf.lines.add(Leaf.FINAL+","+policy);
			} else {
				// When no Rule section exists yet, one is created that holds just the FINAL line.
				ruleLeaf = new Leaf(IneRule.ruleSection);
				ruleLeaf.lines.add(Leaf.FINAL+","+policy);
				setSection(IneRule.ruleSection, ruleLeaf);
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		// Output order is always General, Proxy, Proxy Group, Rule, URL Rewrite, whatever order
		// the sections were added in; entries under any other key are not written.
		StringBuffer result = new StringBuffer();
		
		Leaf generalLeaf = sections.get(IneRule.generalSection);
		if(generalLeaf != null) result.append(generalLeaf.toString());
		
		Leaf proxyLeaf = sections.get(IneRule.proxySection);
		if(proxyLeaf != null) result.append(proxyLeaf.toString());
		
		Leaf proxyGroupLeaf = sections.get(IneRule.proxyGroupSection);
		if(proxyGroupLeaf != null) result.append(proxyGroupLeaf.toString());
		
		Leaf ruleLeaf = sections.get(IneRule.ruleSection);
		if(ruleLeaf != null) result.append(ruleLeaf.toString());
		
		Leaf urlRewriteLeaf = sections.get(IneRule.urlRewriteSection);
		if(urlRewriteLeaf != null) result.append(urlRewriteLeaf.toString());
		
		return result.toString();
	}
}
