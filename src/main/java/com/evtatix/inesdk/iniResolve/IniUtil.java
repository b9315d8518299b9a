/*
 * Builds rule-file text in ini form. createProxyGroupRuleFile takes caller rule text and appends a
 * [Proxy] section and a [Proxy Group] section that holds one select group. ruleMapToFile turns a
 * map of match to policy into [General] and [Rule] sections. Both methods only build strings and
 * do not write files.
 */
package com.evtatix.inesdk.iniResolve;

import com.evtatix.inesdk.sdkEntity.Line;
import com.evtatix.inesdk.sdkEntity.ModuleFields;

import java.util.List;
import java.util.Map;

/**
 * 生成交给引擎的规则文件（ini 格式：[General] [Proxy] [Proxy Group] [Rule]）
 */
public class IniUtil {

	private static final String FINAL = "FINAL";

	/**
	 * 用户规则 + 线路：每条线路写成 [Proxy] 中的一个代理（共用加密key与加密方式），
	 * 全部代理组成 [Proxy Group] 中的 PROXY 组
	 */
	public static StringBuilder createProxyGroupRuleFile(String rule, List<Line> lines, String enKey, String enType) {
		StringBuilder sb = new StringBuilder();
		// Caller rule text is copied first and gets a trailing newline if it lacks one, so
		// "[Proxy]" always starts on its own line.
		if (rule != null && rule.length() > 0) {
			sb.append(rule);
			if (!rule.endsWith("\n")) {
				sb.append("\n");
			}
		}
		StringBuilder group = new StringBuilder("PROXY = select");
		sb.append("[Proxy]\n");
		// With null or empty lines, the group line stays "PROXY = select" with no members.
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				Line line = lines.get(i);
				String name = (line.getName() == null || line.getName().length() == 0)
						? "line" + (i + 1) : line.getName();
				sb.append(name).append(" = custom,").append(line.getIp()).append(",").append(line.getPort())
						.append(",").append(enType).append(",").append(enKey).append("\n");
				group.append(", ").append(name);
			}
		}
		sb.append("[Proxy Group]\n");
		sb.append(group).append("\n");
		return sb;
	}

	/**
	 * 规则表（匹配项 -> 策略）转为规则文件，FINAL 规则放在最后；规则表为空时返回 null
	 */
	public static String ruleMapToFile(Map<String, String> rule, ModuleFields mf) {
		if (rule == null || rule.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[General]\n");
		if (mf != null && mf.getGeneral() != null) {
			for (Map.Entry<String, String> option : mf.getGeneral().entrySet()) {
				sb.append(option.getKey()).append(" = ").append(option.getValue()).append("\n");
			}
		}
		sb.append("[Rule]\n");
		String finalPolicy = null;
		// Other rules keep the map's iteration order, while the FINAL entry is held back and
		// written last.
		for (Map.Entry<String, String> entry : rule.entrySet()) {
			if (FINAL.equals(entry.getKey())) {
				finalPolicy = entry.getValue();
			} else {
				sb.append(entry.getKey()).append(",").append(entry.getValue()).append("\n");
			}
		}
		if (finalPolicy != null) {
			sb.append(FINAL).append(",").append(finalPolicy).append("\n");
		}
		return sb.toString();
	}
}
