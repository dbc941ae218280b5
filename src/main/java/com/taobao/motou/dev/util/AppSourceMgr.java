/*
 * Maps a played media URL, optionally with a client display name, to an entry of the ClientApp
 * table, which holds the label, icon resource and site number for that source. getClientName walks
 * the enum in declaration order and stops at the first entry whose keyword is a substring of the
 * URL or whose display name equals the meta info, so entry order settles overlaps. When only the
 * catch-all entry matched, a URL starting with the remotely configured guide play URL is
 * attributed to YOUKU.
 */
package com.taobao.motou.dev.util;

import android.text.TextUtils;

import com.taobao.motou.dev.R;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;

public class AppSourceMgr {

    /**
     * Each keyword is searched as a plain substring anywhere in the URL, not parsed as a host, so
     * a value such as "type=pplive" matches a query parameter.
     */
    private static final String BAIDU_VIDEO = "baidu.com";
    private static final String DOUYU_LIVE = "douyucdn.cn";
    private static final String HUAWEI_VIDEO = "hicloud.com";
    private static final String HUYA_LIVE = "huya.com";
    private static final String IQIYI_VIDEO = "iqiyi.com";
    private static final String LETV_VIDEO = "lecloud.com";
    private static final String META_TENCENTVIDEO = "TencentVideo";
    private static final String MGTV_VIDEO = "hifuntv.com";
    private static final String MGTV_VIDEO_I = "mgtv.com";
    private static final String MIGU_AIKAN = "aikan.miguvideo.com";
    private static final String MIGU_VIDEO = "gslbmgspvod.miguvideo.com";
    private static final String PP_TIYU_LIVE = "type=pplive";
    private static final String PP_VIDEO = "type=ppvod";
    private static final String SOHU1_VIDEO = "com.sohu.sohuvideo";
    private static final String SOHU2_VIDEO = "EC678963-0F87-4A62-BA96-AC9F17457D99";
    private static final String TECENT_VIDEO = "qq.com";
    private static final String TIANYI_VIDEO = "tv189.cn";
    private static final String YOUKU_VIDEO = "youku.com";

    /**
     * Declaration order is the lookup priority in getClientName; inserting an entry above another
     * whose keyword it overlaps changes which one is returned.
     */
    public enum ClientApp {

        YOUKU(YOUKU_VIDEO, "", "优酷", R.drawable.youku, 14),
        TECENT(TECENT_VIDEO, META_TENCENTVIDEO, "腾讯视频", R.drawable.tencent, 27),
        LETV(LETV_VIDEO, "", "乐视视频", R.drawable.leshi, 17),
        IQIYI(IQIYI_VIDEO, "", "爱奇艺", R.drawable.aqiyi, 19),
        HUAWEI(HUAWEI_VIDEO, "", "华为视频", R.drawable.huawei, 0),
        MGTV(MGTV_VIDEO, "", "芒果TV", R.drawable.mangguo, 24),
        MGTV_I(MGTV_VIDEO_I, "", "咪咕视频", R.drawable.miguvideo, 0),
        MIGU(MIGU_VIDEO, "", "咪咕视频", R.drawable.miguvideo, 0),
        MIGUAIKAN(MIGU_AIKAN, "", "咪咕爱看", R.drawable.miguaikan, 0),
        HUYALIVE(HUYA_LIVE, "", "虎牙直播", R.drawable.huya, 0),
        PPTIYULIVE(PP_TIYU_LIVE, "", "PP体育", R.drawable.pptiyu, 0),
        PPVIDEO(PP_VIDEO, "", "PP视频", R.drawable.ppvideo, 0),
        DOUYULIVE(DOUYU_LIVE, "", "斗鱼直播", R.drawable.douyu, 0),
        TIANYIVIDEO(TIANYI_VIDEO, "", "天翼资讯", R.drawable.tianyizixun, 0),
        BAIDUVIDEO(BAIDU_VIDEO, "", "百度网盘", R.drawable.baiduwangpan, 0),
        SOHU1VIDEO(SOHU1_VIDEO, "", "搜狐视频", R.drawable.souhu, 0),
        SOHU2VIDEO(SOHU2_VIDEO, "", "搜狐视频", R.drawable.souhu, 0),
        HANJUTV("hanjutv.com", "", "韩剧TV", R.drawable.hanju, 0),
        TAIJUTV("taijutv.com", "", "泰剧TV", R.drawable.taiju, 0),
        TAIJUDAQUAN("taijudaquan.com", "", "泰剧大全", R.drawable.taijudaquan, 0),
        RIJUTV("rijutv.com", "", "日剧TV", R.drawable.riju, 0),
        KDS91("91kds", "", "91看电视", R.drawable.kds91, 0),

        PANDATV("panda.tv", "", "熊猫直播", R.drawable.pandatv, 0),

        /**
         * An empty keyword is contained in every string, so for any valid URL the scan stops here
         * at the latest and H5CAST_UNKNOWN is never reached by URL matching.
         */
        UNKNOWN("", "", "外部视频", R.drawable.appdefault, 0),
        H5CAST_UNKNOWN("", "", "未知", R.drawable.appdefault, 0);

        ClientApp(String mClientKeyword, String mMetaKey, String mClientName, int mResId, int site) {
            this.mClientKeyword = mClientKeyword;
            this.mMetaKey = mMetaKey;
            this.mClientName = mClientName;
            this.mResId = mResId;
            this.mSite = site;
        }

        public String mClientKeyword;
        public String mMetaKey;
        public String mClientName;
        public int mResId;
        public int mSite;
    }

    public static ClientApp getClientName(String clientUrl) {
        return getClientName(null, clientUrl);
    }

    /**
     * Returns UNKNOWN without scanning when StrUtil.isValidStr rejects the URL, even if the meta
     * info would match a display name.
     */
    public static ClientApp getClientName(String clientMetaInfo, String clientUrl) {
        ClientApp clientName = ClientApp.UNKNOWN;

        if (StrUtil.isValidStr(clientUrl)) {
            for (ClientApp app : ClientApp.values()) {
                // Meta info is compared with the display name, not mMetaKey, and per entry, so an
                // earlier URL keyword match beats a later name match: a URL containing "qq.com"
                // with meta info naming a later entry still yields TECENT.
                if ((!TextUtils.isEmpty(clientMetaInfo) && clientMetaInfo.equals(app.mClientName)) || clientUrl.contains(app.mClientKeyword)) {
                    clientName = app;
                    break;
                }
            }
        }

        if (clientName == ClientApp.UNKNOWN && StrUtil.isValidStr(clientUrl)) {// 没有找到应用
            // Reached only when the scan ended on UNKNOWN; the prefix is read from remote
            // configuration on every call.
            if (clientUrl.startsWith(SupportApiBu.api().orange().motou().guidePlayUrl)) {
                // h5 播放可以匹配上优酷
                clientName = ClientApp.YOUKU;
            }
        }

        return clientName;
    }
}
