/*
 * Reads datagrams from a socket set by the caller and passes each decoded message to the listener
 * until it is stopped or the socket fails.
 */
package com.evtatix.inesdk;

import com.evtatix.inesdk.monitor.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

class UdpReceiver extends Thread {
	private boolean running = true;
	public DatagramSocket socket = null;
	public MessageListener listener = null;
	public void stopReceiving()
	{
		running = false;
	}

	/**
	 * 停止接收并关闭socket，阻塞中的 receive 随即返回，线程结束、端口释放
	 */
	public void release()
	{
		stopReceiving();
		if (socket != null)
			socket.close();
	}
	
	@Override 
	public void run() {
		byte[] bytes = new byte[2000];
		DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
		if( socket == null )
			return;
		try
		{
			while(running)
			{
				socket.receive(packet);
				int length = packet.getLength();
				// Packets shorter than 5 bytes are skipped: 4 code bytes plus at least one more
				// byte are needed.
				if (length < 5)
					continue;
				// the first four bytes carry a little-endian message code
				int what = (bytes[0]&0x000000FF) | ((bytes[1]<<8)&0x0000FF00) | ((bytes[2]<<16)&0x00FF0000) |  ((bytes[3]<<24)&0xFF000000);
				if (length < bytes.length)
					bytes[length] = 0;
				// The text starts at offset 4 and leaves out the last received byte, so a 10-byte
				// packet decodes bytes 4 to 8.
				String data  = new String(bytes, 4, length - 4 - 1, "UTF-8");
				if( listener != null )
					listener.onMessage(what, data);
			}
		}
		catch (Exception e)
		{
			Logger.errorLog("haha 444", e.toString());
		}
		socket.close();
	}
}
