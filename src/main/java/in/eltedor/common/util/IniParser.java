/*
 * Parses an INI-style file when constructed, storing each [section] as its own Properties so that
 * getValue can later fetch a key by section and name. Lines are trimmed and read in order: a
 * header starts a new section, and a line containing '=' adds a key to the current section. All
 * other lines, and key lines before the first header, are ignored. A repeated section name
 * replaces the earlier section's entries.
 */
package in.eltedor.common.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class IniParser {
	
	/**
	 * Maps each section name to its Properties. A second header with the same name puts a new,
	 * empty Properties under that name, so the earlier entries are lost.
	 */
	private Map sections = new HashMap();// ini文件的内容，因为要读不同的section,所以把它设置为sections形式
	private String currentSection;// 当前正在使用的section名
	private Properties currentProperties;// 当前正在使用的section的属性容器
	
	/**
	 * iniFileName是ini文件路径
	 * @param iniFileName configFile
	 * @throws IOException
	 */
	public IniParser(String iniFileName) throws IOException
	{
		// 通过一个缓冲器来读文件
		BufferedReader reader = new BufferedReader(new FileReader(iniFileName));
		readLines(reader);// 调用本类的readLines()方法
		reader.close();
	}
	
	/**
	 * 把缓冲器中的内容一行行解析，配到各个sections里去
	 * @param reader
	 * @throws IOException
	 */
	private void readLines(BufferedReader reader) throws IOException {
		String line;
		// 先把文件从头开始读到尾：）
		while ((line = reader.readLine()) != null) {
			// 每读一行，解析一下
			parseLine(line);
		}
	}
	
	/**
	 * 行解析
	 * @param line
	 */
	private void parseLine(String line) {
		line=line.trim();//剪去行左右的空格
		// 如果匹配section的模式就新建一个section
		if (line.matches("\\[.*\\]")) {
			// Strips the brackets, so "[net]" gives "net". A trailing comment such as "[net] x"
			// does not match the header pattern and is not a header.
			currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
			currentProperties = new Properties();
			sections.put(currentSection, currentProperties);
		}
		else if (line.matches(".*=.*")) {
			// 如果是'='键值对，就放到现在这个section里去
			// 只有在sections开始后才会继续处理
			if (currentProperties != null) {
				// Splits at the first '=', so "k=a=b" stores name "k" with value "a=b". Name and
				// value are not trimmed, so "k = v" stores "k " and " v".
				int i = line.indexOf('=');
				String name = line.substring(0, i);
				String value = line.substring(i + 1);
				currentProperties.setProperty(name, value);
			}
		}
	}
	
	/**
	 * Returns null when the section is unknown or the key is absent from it.
	 */
	public String getValue(String sectionName, String key) {
		// 得到指定的section的属性容器
		Properties prop = (Properties) sections.get(sectionName);
		if (prop == null) {
			return null;
		}
		//没有值就返回null
		return prop.getProperty(key);
	}
	

}
