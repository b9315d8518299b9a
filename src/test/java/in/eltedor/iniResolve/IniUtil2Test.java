/*
 * Feeds IniUtil2.parse small rule texts and checks the IneRule it builds: which rule lines
 * survive, that only the first FINAL line is kept, that an unknown section is dropped without
 * leaking its options into [General], that a lone FINAL line is written back by toString, and that
 * empty or null text gives null.
 */
package in.eltedor.iniResolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules file the VPN service hands to the engine (VpnNotifyService parses it with IniUtil2). */
public class IniUtil2Test {

    @Test
    public void keepsValidRulesAndTheFirstFinalOnly() {
        // Of the three rule lines only the DOMAIN-SUFFIX one is kept, and the indented option and
        // the # line do not stop the [General] parse.
        IneRule rule = IniUtil2.parse("[General]\n dns-server = 1.1.1.1\n# note\n"
                + "[Rule]\nDOMAIN-SUFFIX,example.com,PROXY\nDOMAIN,bad.com,ALLOW\nIP-CIDR,10.0.0.0/8,DIRECT,extra\n"
                + "FINAL,DIRECT\nFINAL,PROXY\n[Unknown]\nkey=value\n");
        assertEquals("1.1.1.1", rule.getSection(IneRule.generalSection).options.get("dns-server"));
        Leaf rules = rule.getSection(IneRule.ruleSection);
        assertEquals(1, rules.lines.size());
        assertEquals("DOMAIN-SUFFIX,example.com,PROXY", rules.lines.get(0));
        assertEquals("FINAL,DIRECT", rules.finalLine);
        assertTrue(rule.hasFinalRule());
        assertNull(rule.getSection("[Unknown]"));
    }

    @Test
    public void anEmptyOptionOrAnUnknownSectionLeavesTheGeneralDnsAlone() {
        // The dns-server under [Unknown] must not overwrite the General value, and the empty
        // bypass-tun option must not end the section.
        IneRule rule = IniUtil2.parse("[General]\nbypass-tun =\ndns-server = 1.1.1.1\n[Unknown]\ndns-server = 9.9.9.9\n");
        assertEquals("1.1.1.1", rule.getSection(IneRule.generalSection).getDnsServer());
        assertNull(IniUtil2.parse("[General]\ndns-server =\n").getSection(IneRule.generalSection).getDnsServer());
    }

    @Test
    public void aRuleSectionWithOnlyAFinalRuleWritesIt() {
        assertEquals("[Rule]\nFINAL,DIRECT\n", IniUtil2.parse("[Rule]\nFINAL,DIRECT\n").toString());
    }

    @Test
    public void emptyTextGivesNoRule() {
        assertNull(IniUtil2.parse(""));
        assertNull(IniUtil2.parse(null));
    }
}
