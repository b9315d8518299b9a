/*
 * Keeps response header fields by name in a map, with getters for common headers and a separate
 * "status" entry that toString prints first.
 */
package com.net.test;

import java.util.HashMap;
import java.util.Map;

public class Header {
    /**
     * Keys are case-sensitive, and setting an existing name replaces its earlier value.
     */
    private Map<String, String> headerMap;


    public Header() {
        super();
        headerMap = new HashMap<String, String>();
    }

    public void setHeader(String name, String value) {
        headerMap.put(name, value);
    }

    public String getHeader(String name) {
        return headerMap.get(name);
    }

    public String getStatus() {
        return headerMap.get("status");
    }

    public String getTransferEncoding() {
        return getHeader("Transfer-Encoding");
    }

    public String getContentEncoding() {
        return getHeader("Content-Encoding");
    }

    public String getContentLength() {
        return getHeader("Content-Length");
    }

    public void sentContentLenght(String value) {
        setHeader("Content-Length", value);
    }

    public String getContentType() {
        return getHeader("Content-Type");
    }

    public String getLocation() {
        return getHeader("Location");
    }

    @Override
    public String toString() {
        StringBuffer temp = new StringBuffer();
        // Status is written first even when absent, and then it shows as "null". The loop skips it
        // so it is not repeated, and the other lines follow HashMap order, which is unspecified.
        temp.append("status: " + headerMap.get("status") + "\n");
        for (String key : headerMap.keySet()) {
            if (!key.equals("status"))
                temp.append(key + ": " + headerMap.get(key) + "\n");
        }
        return temp.toString();
    }
}
