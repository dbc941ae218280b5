/*
 * Response that reports player state: duration, progress, speed, volume, status and media URI. Its
 * validation defers to the base, so it always passes.
 */
package com.renretra.lib.dlnaopenplatform.biz;

import com.renretra.lib.dlnaopenplatform.DopComDef;

public class DopGetPlayerInfoResp extends DopComDef.BaseDopResp {

    public int mDuration;   // 视频总时长
    public int mProg;         // 播放进度
    public int mSpeed;
    public int mVolume;     // 声音大小
    public String mStat;        // 播放状态
    public String mUri;         // 媒体地址

    @Override
    public boolean checkValid() {
        return super.checkValid();
    }
}
