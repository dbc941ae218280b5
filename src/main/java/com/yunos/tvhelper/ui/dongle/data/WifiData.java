/*
 * Plain data holder for one Wi‑Fi network row: its name, lock flag and signal level.
 */
package com.yunos.tvhelper.ui.dongle.data;

public class WifiData {
	public String ssid;

	/**
	 * wifi加密标识，1代表需要，0，代表不需要
	 */
	public int secure;

	/**
	 * wifi的信号强度，1，2，3表示
	 */
	public int rate;
}
