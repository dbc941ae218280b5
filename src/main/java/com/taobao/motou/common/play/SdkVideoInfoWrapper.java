package com.taobao.motou.common.play;

import android.text.TextUtils;

import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.share.util.ListUtil;
import com.youku.playerservice.data.BitStream;
import com.youku.playerservice.data.SdkVideoInfo;
import com.youku.upsplayer.module.AudioLang;
import com.youku.upsplayer.module.Trial;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ups.api.UpsPublic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkVideoInfoWrapper {
    private SdkVideoInfo mSdkVideoInfo;
    private List<String> mLanguages = new ArrayList<String>();
    private List<String> mLanguageDes = new ArrayList<String>();
    private Map<String, String> mVidToLangCode = new HashMap<String, String>();
    private Map<String, String> mLangCodeToVid = new HashMap<String, String>();
    private String mCurLangCode;
    private Map<String, String> mLangDesToCode = new HashMap<String, String>();
    private Map<String, String> mLangDesToVid = new HashMap<String, String>();
    private Map<String, List<UpsPublic.Definition>> mLangToDefinition = new HashMap<String, List<UpsPublic.Definition>>();
    private Map<String, List<BitStream>> mLangToBitStream = new HashMap<String, List<BitStream>>();

    // 清晰度的排序等级，用于比较码流高低
    private final int DEFINETION_LC = 0;
    private final int DEFINETION_SD = 1;
    private final int DEFINETION_HD = 2;
    private final int DEFINETION_HD2 = 3;
    private final int DEFINETION_HD3 = 4;


    public SdkVideoInfoWrapper(SdkVideoInfo sdkVideoInfo) {
        this.mSdkVideoInfo = sdkVideoInfo;
        parseSdkVideoInfo(mSdkVideoInfo);
    }

    public SdkVideoInfo getSdkVideoInfo() {
        return this.mSdkVideoInfo;
    }

    public List<String> getLanguageDes() {
        return this.mLanguageDes;
    }

    public String getVidByLangDes(String dess) {
        return mLangDesToVid.get(dess);
    }

    public String getLangCodeByDes(String des) {
        return mLangDesToCode.get(des);
    }

    public String getLangCodeByVid(String vid) {
        String decodeVid = VideoUtils.getDecodeVid(vid);
        return mVidToLangCode.get(decodeVid);
    }

    public String getVidByLangCode(String code) {
        return mLangCodeToVid.get(code);
    }
    public Trial getTrial() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getTrial();
        }
        return null;
    }
    public String getTitle() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getTitle();
        }
        return "";
    }
    public String getVid() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getVid();
        }
        return "";
    }

    public String getShowId() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getShowId();
        }
        return "";
    }
    public String getShowName() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getShowName();
        }
        return "";
    }
    public int getDuration() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getDuration();
        }
        return 0;
    }
    public String getShowVideoType() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getShowVideoType();
        }
        return "";
    }
    public String getShowCategory() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getShowCategory();
        }
        return "";
    }
    public int getCid() {
        if (this.mSdkVideoInfo != null) {
            return this.mSdkVideoInfo.getCid();
        }
        return 0;
    }

    public List<UpsPublic.Definition> getDefinitions() {
        return this.mLangToDefinition.get(this.mCurLangCode);
    }

    public void setCurLangCode(String code) {
        this.mCurLangCode = code;
        List<BitStream> bitStreams = getBitStream(code);
        if (!ListUtil.isEmpty(bitStreams)) {
            if (mSdkVideoInfo != null) {
                BitStream curStream = mSdkVideoInfo.getCurrentBitStream();
                if (curStream != null) {
                    boolean set = false;
                    for (BitStream stream : bitStreams) {
                        if (curStream.getQualityType() == stream.getQualityType()) {
                            mSdkVideoInfo.setCurrentBitStream(stream);
                            set = true;
                            break;
                        }
                    }

                    // 之前播放的清晰度在该语言下找不到，则另选一个
                    if (!set) {
                        curStream = selectStream(bitStreams, curStream.getQualityType());
                        if (curStream != null) {
                            mSdkVideoInfo.setCurrentBitStream(curStream);
                        }
                    }
                }
            }
        }
    }

    public String getCurLangCode() {
        return this.mCurLangCode;
    }

    public boolean hasMultiLang() {
          return this.mSdkVideoInfo != null
                    && this.mSdkVideoInfo.getVideoInfo() != null
                    && this.mSdkVideoInfo.getVideoInfo().getDvd() != null
                    && this.mSdkVideoInfo.getVideoInfo().getDvd().audiolang != null
                    && this.mSdkVideoInfo.getVideoInfo().getDvd().audiolang.length > 1;
    }


    private BitStream selectStream(List<BitStream> bitStreams, int qualityType) {
        if (ListUtil.isEmpty(bitStreams)) {
            return null;
        }

        List<BitStream> cloneStreams = new ArrayList<BitStream>();
        cloneStreams.addAll(bitStreams);
        sortBitStream(cloneStreams);
        int quality = convertQuality(qualityType);
        BitStream preStream = null;
        BitStream nextStream = null;
        for (BitStream stream : bitStreams) {
            int tmp = convertQuality(stream.getQualityType());
            if (tmp < quality) {
                nextStream = stream;
                break;
            }
            preStream = stream;
        }

        BitStream ret = nextStream;
        if (ret == null) {
            ret = preStream;
        }

        return ret;
    }

    private int convertQuality(int quality) {
        int ret;
        if (UpsPublic.Definition.HD3.mQuality == quality) {
            ret = DEFINETION_HD3;
        } else if (UpsPublic.Definition.HD2.mQuality == quality) {
            ret = DEFINETION_HD2;
        } else if (UpsPublic.Definition.HD.mQuality == quality) {
            ret = DEFINETION_HD;
        } else if (UpsPublic.Definition.SD.mQuality == quality) {
            ret = DEFINETION_SD;
        } else if (UpsPublic.Definition.LC.mQuality == quality) {
            ret = DEFINETION_LC;
        } else {
            ret = -1;
        }
        return ret;
    }
    private void sortBitStream(List<BitStream> streams) {
        if (!ListUtil.isEmpty(streams)) {
            Collections.sort(streams, new Comparator<BitStream>() {
                @Override
                public int compare(BitStream lhs, BitStream rhs) {
                    return convertQuality(lhs.getQualityType()) - convertQuality(rhs.getQualityType());
                }
            });
        }

    }

    public List<BitStream> getBitStream(String code) {
        return this.mLangToBitStream.get(code);
    }

    public boolean containPlayStream(int quality) {
        boolean ret = false;
        List<BitStream> bitStreams = getBitStream(mCurLangCode);
        if (!ListUtil.isEmpty(bitStreams)) {
            for (BitStream stream : bitStreams) {
                if (stream.getQualityType() == quality) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    public String getDefaultLangDes() {
        String ret = "";
        String code = mCurLangCode;
        if (TextUtils.isEmpty(code)) {
            if (this.mSdkVideoInfo != null) {
                code = mSdkVideoInfo.getCurrentLanguageCode();
            }else {
                code = "";
            }
        }

        if (!TextUtils.isEmpty(code)) {
            for (String key : this.mLangDesToCode.keySet()) {
                if (code.equals(this.mLangDesToCode.get(key))) {
                    ret = key;
                    break;
                }
            }
        }

        return ret;
    }

    public int getHeaderTime() {
        if (mSdkVideoInfo != null && this.mSdkVideoInfo.hasHead()){
            if (skipHeadAndTail()){
                return mSdkVideoInfo.getHeaderTime();
            }
        }
        return 0;
    }

    public int getTailTime() {
        int tailTime = 0;
        if (mSdkVideoInfo != null && this.mSdkVideoInfo.hasTail()) {
            if (skipHeadAndTail()) {
                tailTime = this.mSdkVideoInfo.getTailTime();
            }
        }
        if (tailTime < 0) {
            tailTime = 0;
        }
        return tailTime;
    }

    private boolean skipHeadAndTail() {
        if (SupportApiBu.api().orange().motou().skipHeadAndTail) {
            DevBridgeManager.getInstance().getDeviceBridge().isSupport("com.youku.dop.player.skipTail", 1);
        }
        return false;
    }
    private void parseSdkVideoInfo(SdkVideoInfo sdkVideoInfo) {
        parseLanguage(sdkVideoInfo);
        parseLanguageDes(sdkVideoInfo);
    }

    private void parseLanguage(SdkVideoInfo sdkVideoInfo) {
        if (sdkVideoInfo != null) {
            List<BitStream> bitStreams = sdkVideoInfo.getBitStreamList();
            if (!ListUtil.isEmpty(bitStreams)) {
                for (BitStream stream : bitStreams) {
                    if (!TextUtils.isEmpty(stream.getAudioLang())) {
                        if (!mLanguages.contains(stream.getAudioLang())) {
                            mLanguages.add(stream.getAudioLang());
                            List<BitStream> tmp = new ArrayList<BitStream>();
                            tmp.add(stream);
                            mLangToBitStream.put(stream.getAudioLang(), tmp);
                        } else {
                            mLangToBitStream.get(stream.getAudioLang()).add(stream);
                        }
                    }
                }
            }
        }
    }
    private void parseLanguageDes(SdkVideoInfo sdkVideoInfo) {
        if (sdkVideoInfo != null
                && sdkVideoInfo.getVideoInfo() != null
                && sdkVideoInfo.getVideoInfo().getDvd() != null
                && sdkVideoInfo.getVideoInfo().getDvd().audiolang != null) {
            AudioLang[] langDess = sdkVideoInfo.getVideoInfo().getDvd().audiolang;
            for (String lang : mLanguages) {
                for (AudioLang audio : langDess) {
                    if (lang.equals(audio.langcode)) {
                        this.mLangDesToCode.put(audio.lang, lang);
                        this.mLangDesToVid.put(audio.lang, audio.vid);
                        this.mVidToLangCode.put(VideoUtils.getDecodeVid(audio.vid), lang);
                        this.mLangCodeToVid.put(lang, audio.vid);
                        mLanguageDes.add(audio.lang);
                        break;
                    }
                }
            }
        }
    }

}
