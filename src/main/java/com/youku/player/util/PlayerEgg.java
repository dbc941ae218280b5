/*
 * Provides one shared player-settings object whose accessors return fixed values: no loading of
 * native libraries from the SD card, the default decode type and no H.265, while initData does
 * nothing.
 */
package com.youku.player.util;

import android.os.Build;

public class PlayerEgg {
	private PlayerEgg() {}
	
	public static PlayerEgg getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private static class SingletonHolder {
		private static final PlayerEgg INSTANCE = new PlayerEgg();
	}
	
	/**
	 * SDK使用何种播放器解码模式
	 */
	private String mPlayerDecode = "player_decode_default";
	 
	/**
	 * SDK是否允许从SD卡中加载.so库
	 */
	public boolean isLoadSoFromSD() {
		return false;
	}
	
	public void initData() {
	}
	
	public String getPlayerDecodeType() {
		return "player_decode_default";
	}
	
	public boolean isUseH265(){
		return false;
	}
	
	private static boolean hasGingerbread() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}
}
