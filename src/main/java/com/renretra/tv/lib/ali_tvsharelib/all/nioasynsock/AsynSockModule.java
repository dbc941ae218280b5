package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

/**
 * Life cycle of the async socket layer: one nio thread for all sockets.
 */
public class AsynSockModule {
	public static void initModule() {
		NioMgr.createInst();
	}

	public static void freeModule() {
		NioMgr.freeInstIf();
	}

	// per-op logs of the nio devices
	static boolean fullLog() {
		return false;
	}
}
