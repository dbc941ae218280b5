/*
 * Turns a video's info into the string the player opens, either a direct URL or playlist text
 * built from segments. getUrl picks the source by play type. getM3u8 writes a header, then per
 * segment its length, the first-segment start and quality, an encryption marker, the URL and an
 * optional backup, then an end tag.
 */
package com.youku.playerservice;

import android.text.TextUtils;

import com.youku.player.util.Logger;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.playerservice.data.StreamSegItem;

import java.util.List;

/**
 * 播放地址处理
 */
public class DefaultDataSourceProcessor implements IDataSourceProcessor{
	private static final String TAG="DefaultDataSourceProcessor";
	@Override
	public String getUrl(SdkVideoInfo videoInfo) {
		String url = null;
		// Type 1 uses the current bit stream's segments and length, 2 the direct URL, and 3 the
		// video's own segment list and total milliseconds; any other type returns null.
		switch (videoInfo.getPlayVideoType()) {
		case 1:
			url = getM3u8(videoInfo,
					videoInfo.getCurrentBitStream().getStreamSegList(),
					videoInfo.getCurrentBitStream().getLength());
			break;
		case 2:
			url=videoInfo.getDirectUrl();
			break;
		case 3:
			url = getM3u8(videoInfo, 
					videoInfo.getStreamSegList(),
					videoInfo.getSegsTotalVideoMilliSeconds());
			break;
		default:
			break;
		}
		return url;
	}
	
	public static String getM3u8(SdkVideoInfo videoInfo,List<StreamSegItem> listSegs,long milliTotalSecs) {
		StringBuffer m3u8Sb = new StringBuffer();
		m3u8Sb.append("#PLSEXTM3U\n");
		m3u8Sb.append("#EXT-X-TARGETDURATION:");
		m3u8Sb.append(milliTotalSecs);
		m3u8Sb.append("\n");
		m3u8Sb.append("#EXT-X-VERSION:2\n");
		m3u8Sb.append("#EXT-X-DISCONTINUITY\n");
		// A null list counts as empty, leaving only the header and end tag.
		int streamSegListSize = listSegs == null ? 0 : listSegs.size();

		for (int segIdx = 0; segIdx < streamSegListSize; segIdx++) {
			StreamSegItem segItem = listSegs.get(segIdx);

			m3u8Sb.append("#EXTINF:");
			m3u8Sb.append(segItem.getVideoLength());

			String segUrl = "";
			if(videoInfo.isRTMP()){
				segUrl = segItem.getRTMPUrl()+"&yk_demand_type=rtmpe&fileSize="+segItem.getSize();
			}else{
				segUrl = segItem.getCDNUrl();
			}

			// 头跳
			if (segIdx == 0) {
				// Saved progress above 1000 wins; otherwise a positive header time is used when
				// head skipping is on and a head exists. For example, progress 500 with header
				// time 8000 gives START_TIME 8000.
				if (videoInfo.getProgress() > 1000) {
					// 记录播放
					m3u8Sb.append(" START_TIME ");
					m3u8Sb.append(videoInfo.getProgress());
				} else if (videoInfo.isSkipHeadTail()
						&& videoInfo.hasHead()) {
					if (videoInfo.getHeaderTime() > 0) {
						m3u8Sb.append(" START_TIME ");
						m3u8Sb.append(videoInfo.getHeaderTime());
					}
				}
				m3u8Sb.append(" HD ");
				m3u8Sb.append(videoInfo.getCurrentQuality());
			}

			int drmSkipCnt = videoInfo.getDrmSkipCnt();
			// Segments from index drmSkipCnt onward are marked encrypted unless getAD() is 1, and
			// -1 turns the marker off; for example, drmSkipCnt 2 marks the third segment on.
			if (segIdx >= drmSkipCnt && drmSkipCnt !=-1 &&  segItem.getAD() != 1) {
				m3u8Sb.append(" DRM_ENCRYPT ");
			}

			m3u8Sb.append("\n");

			m3u8Sb.append(segUrl);
			
			String curBackup = videoInfo.getBackup(segItem.getBackupUrlList());
			
			// A non-empty backup goes on the same line after a semicolon.
			if(!TextUtils.isEmpty(curBackup)){
				m3u8Sb.append(";");
				m3u8Sb.append(curBackup);
			}
			m3u8Sb.append("\n");
		}
		m3u8Sb.append("#EXT-X-ENDLIST\n");
		Logger.d(TAG,"构建m3u8列表stream type:" + videoInfo.getCurrentQuality()
				+ " vid:" + videoInfo.getVid());

		Logger.d(TAG,m3u8Sb.toString());
		return m3u8Sb.toString();
	}
}
