/*
 * Callback for decoded UDP messages, each made of a numeric code and its text payload.
 */
package com.evtatix.inesdk;

public interface MessageListener {
	public void onMessage(int what, String data);
}
