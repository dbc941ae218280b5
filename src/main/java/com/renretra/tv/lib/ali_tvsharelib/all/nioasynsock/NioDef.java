package com.renretra.tv.lib.ali_tvsharelib.all.nioasynsock;

class NioDef {
	interface INioDevListener {
		// called on nio thread
		void onNioOpComplete_nioThread(int nioOp, NioOpRet ret);
	}

	enum NioOpStat {
		none,
		unfinished,
		succ,
		failed,
	}

	/**
	 * Result of one nio op; data1/data2 hand the op's buffers back to the caller.
	 */
	static class NioOpRet {
		/**
		 * Starts as none until setOpResult or setOpUnfinished is called.
		 */
		private NioOpStat mOpStat = NioOpStat.none;
		public Object data1;
		public Object data2;

		public NioOpStat getOpStat() {
			return mOpStat;
		}

		public void setOpResult(boolean ok) {
			mOpStat = ok ? NioOpStat.succ : NioOpStat.failed;
		}

		public void setOpUnfinished() {
			mOpStat = NioOpStat.unfinished;
		}
	}
}
