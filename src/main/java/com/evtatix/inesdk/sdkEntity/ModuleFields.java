/*
 * Json-backed holder of [General] options; a null map makes IniUtil write an empty [General]
 * section.
 */
package com.evtatix.inesdk.sdkEntity;

import java.util.Map;

/**
 * 模块配置（Json，保存在 "module_config"）：写入规则文件 [General] 段的选项
 */
public class ModuleFields {
	private Map<String, String> general;

	public Map<String, String> getGeneral() {
		return general;
	}
}
