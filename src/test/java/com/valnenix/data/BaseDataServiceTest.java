/*
 * Points Define.BASEADDR at a loopback port with nothing listening, checks that a BaseDataService
 * call ends in NetConnectionException, and puts the old address back even when the call throws.
 */
package com.valnenix.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class BaseDataServiceTest {

	@Test(expected = NetConnectionException.class)
	public void callWhereNothingListensThrowsNetConnectionException() throws Exception {
		// Binding to port 0 and then closing the socket yields a free port that, for a short
		// while, nothing listens on.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = socket.getLocalPort();
		socket.close();
		String saved = Define.BASEADDR;
		Define.BASEADDR = "http://127.0.0.1:" + port + "/";
		try {
			BaseDataService.goodsNews();
		} finally {
			Define.BASEADDR = saved;
		}
	}
}
