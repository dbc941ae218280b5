package com.youku.playerservice;

import com.youku.uplayer.OnCdnSwitchListener;
import com.youku.uplayer.OnConnectDelayListener;
import com.youku.uplayer.OnCpuUsageListener;
import com.youku.uplayer.OnDropVideoFramesListener;
import com.youku.uplayer.OnHttp302DelayListener;
import com.youku.uplayer.OnInfoListener;
import com.youku.uplayer.OnIsInitialListener;
import com.youku.uplayer.OnNetworkErrorListener;
import com.youku.uplayer.OnPreLoadPlayListener;
import com.youku.uplayer.OnVideoCurrentIndexUpdateListener;
import com.youku.uplayer.OnVideoIndexUpdateListener;
import com.youku.uplayer.OnVideoRealIpUpdateListener;

/**
 * 外层自定义监听，用户可以进行需要的监听进行重写，如不需要则不必理会
 */
public interface PlayStatisticListener
	extends OnNetworkErrorListener,
			OnIsInitialListener,
			OnVideoIndexUpdateListener,
			OnVideoRealIpUpdateListener,
			OnInfoListener,
			OnConnectDelayListener,
			OnHttp302DelayListener,
			OnDropVideoFramesListener,
			OnPreLoadPlayListener,
			OnVideoCurrentIndexUpdateListener,
			OnCdnSwitchListener,
			OnCpuUsageListener {
}
