package com.net.test;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * One page (or resource) under test: its URL split into protocol, server, port and path, the
 * response header and body, and the addresses already resolved for the hosts it loads from.
 * A URL without a scheme (a resource path such as "/css/a.css") is taken as an http path.
 */
public class HtmlPage {
	private String url;
	private String protocl;
	private String server;
	private int port;
	private String path;
	private String fileName;
	private String host;
	private Header header;
	private byte[] content;
	private Map<String, InetAddress> dns = new HashMap<String, InetAddress>();

	public HtmlPage(String url) {
		this.url = url;
		String rest = url;
		int schemeEnd = url.indexOf("://");
		// The check is > 0, so text starting with "://" is handled as a scheme-less path.
		if (schemeEnd > 0) {
			protocl = url.substring(0, schemeEnd).toLowerCase();
			rest = url.substring(schemeEnd + 3);
			int pathStart = rest.indexOf('/');
			String authority = pathStart >= 0 ? rest.substring(0, pathStart) : rest;
			rest = pathStart >= 0 ? rest.substring(pathStart) : "/";
			int colon = authority.lastIndexOf(':');
			// A port that is not numeric makes parseInt throw out of the constructor.
			if (colon > 0) {
				server = authority.substring(0, colon);
				port = Integer.parseInt(authority.substring(colon + 1));
			} else {
				server = authority;
				port = "https".equals(protocl) ? 443 : 80;
			}
		} else {
			// Without a scheme, server stays null and the path gets a leading "/" if it lacks one.
			protocl = "http";
			port = 80;
			if (!rest.startsWith("/")) {
				rest = "/" + rest;
			}
		}
		path = rest;
		// The file name is the last path segment without the query, "index.html" for a bare path.
		String noQuery = path.indexOf('?') >= 0 ? path.substring(0, path.indexOf('?')) : path;
		// "/css/a.css?v=2" gives "a.css", and "/dir/" gives "index.html".
		fileName = noQuery.substring(noQuery.lastIndexOf('/') + 1);
		if (fileName.length() == 0) {
			fileName = "index.html";
		}
	}

	public String getUrl() {
		return url;
	}

	public String getProtocl() {
		return protocl;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The resolved address of the server.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public void setDns(String server, InetAddress address) {
		// A later address for the same server replaces the earlier one.
		dns.put(server, address);
	}

	/**
	 * Null when the host has not been resolved for this page yet.
	 */
	public InetAddress getDns(String server) {
		return dns.get(server);
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public byte[] getByteContent() {
		return content;
	}

	/**
	 * The body decoded with the charset named in the Content-Type header, UTF-8 when none is named.
	 */
	public String getContent() {
		if (content == null) {
			return null;
		}
		String charset = "UTF-8";
		String type = header == null ? null : header.getContentType();
		if (type != null && type.toLowerCase().contains("charset=")) {
			// "text/html; charset=GBK; x" gives "GBK". An unsupported name falls back to the
			// platform default charset below.
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
		}
		try {
			return new String(content, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(content);
		}
	}
}
