package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

import java.nio.ByteBuffer;

/**
 * The public callbacks of the async socket layer; NioDef stays package-private.
 */
public class AsynSockPublic {
	/**
	 * Called on the thread that created the socket; data is the caller's buffer, not flipped.
	 */
	public interface ITcpSockListener {
		/**
		 * bSucOrFail is true on success.
		 */
		void onConnect(AsynTcpSock self, boolean bSucOrFail);

		void onSend(AsynTcpSock self, boolean bSucOrFail, ByteBuffer data);

		void onRecv(AsynTcpSock self, boolean bSucOrFail, ByteBuffer data);
	}
}
