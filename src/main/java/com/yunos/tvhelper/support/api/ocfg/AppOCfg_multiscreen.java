/*
 * Stores multiscreen settings delivered as a Properties set, mostly raw JSON strings kept unparsed
 * for later readers, plus an int bucket and a danmaku flag. onUpdated replaces every public field
 * at once, falling back to the built-in DEFAULT_ constants for six keys and to fixed literals for
 * the rest. toString renders the settings as a readable dump. Until the first update the public
 * fields hold Java defaults (null, false, 0).
 */
package com.yunos.tvhelper.support.api.ocfg;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renretra.tv.lib.ali_tvsharelib.all.utils.JsonUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.OrangePublic;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class AppOCfg_multiscreen implements OrangePublic.IAppOCfg {

    /**
     * The non-empty branding defaults are each a JSON object with a cfgs array of candidate values
     * and a devs array whose entries give manu and sometimes model regular-expression strings
     * together with a nested bucket array.
     */
    private static final String DEFAULT_branding_pre_stop = "{\"cfgs\":[true,false],\"devs\":[{\"manu\":\"^www.yunos.com$\",\"model\":\".+@.+\",\"bucket\":[[0]]},{\"manu\":\"^www.yunos.com.*$\",\"bucket\":[[1]]},{\"manu\":\"^.+?$\",\"bucket\":[[0]]}]}";
    private static final String DEFAULT_branding_url_dlnaopt = "{\"cfgs\":[\"1\",\"2\"],\"devs\":[{\"manu\":\"^samsung electronics$\",\"bucket\":[[0]]},{\"manu\":\"^.+?$\",\"bucket\":[[1]]}]}";
    private static final String DEFAULT_branding_use_mp4 = "{\"cfgs\":[true,false],\"devs\":[{\"manu\":\"^(lg electronics.?|mstar|skyworthsri)$\",\"bucket\":[[0]]},{\"manu\":\"^samsung electronics$\",\"model\":\"^(ua32f5500|ua40es5500|ua40es6100|ua40f5500|ua40hu5900|ua40hu6000|ua40ju5900|ua46d6000|ua46es5500|ua46es6100|ua46f5500|ua46f6400|ua48hu5900|ua48hu6000|ua48ju5900|ua50hu7000|ua50js6900|ua55d6000|ua55d7000|ua55es6100|ua55es6700|ua55es7000|ua55es8000|ua55f6300|ua55f6400|ua55f7500|ua55f8000|ua55h6800|ua55hu5900|ua55hu6000|ua55hu7000|ua55hu7800|ua55hu8500|ua55hu9800|ua55js6900|ua55js9800|ua55ju5900|ua55ju6800|ua55ju7800|ua55ku6100|ua60es8000|ua60f6088|ua60f6300|ua60f6400|ua60f8000|ua60h6400|ua60h7000|ua65f8000|ua65f9000|ua65h6400|ua65h8800|ua65hu7800|ua65hu9800|ua65js9800|ua65ju5900|ua65ju6800|ua65ju7000|ua65ju7800|ua65ku6300|ua65mu7700|ua75f6400|ps60e550)$\",\"bucket\":[[0]]},{\"manu\":\"^sony corporation$\",\"model\":\"^((?!^mediarenderer$).)+$\",\"bucket\":[[0]]}]}";
    private static final String DEFAULT_branding_ignore_ut = "{\"cfgs\":[true,false],\"devs\":[{\"manu\":\"^tencent$\",\"model\":\"^.*qq音乐.*$\",\"bucket\":[[0]]}]}";
    private static final String DEFAULT_branding_dev_rank = "";
    /**
     * Default for the JNI settings: a flat JSON object whose values are strings, not JSON
     * booleans.
     */
    private static final String DEFAULT_multiscreen_jni_cfgs = "{\"discover_only_root\":\"false\",\"keepalive\":\"true\"}";

    public String branding_pre_stop;
    public String branding_url_dlnaopt;
    public String branding_use_mp4;
    public String branding_ignore_ut;
    public String branding_dev_rank;
    public boolean dop_enable_danmaku;
    public String branding_rchannel_type;
    public String cibn_install_items;
    public int tracking_bucket;
    public String multiscreen_jni_cfgs;

    public AppOCfg_multiscreen() {

    }

    /**
     * Reads the values from the object that SupportApiBu.api().orange().multiscreen() returns
     * rather than from this instance. Each string setting goes through JsonUtil.safeParseJsonObj,
     * and the int and boolean are printed as they are. Entries are joined with two line
     * separators, so a blank line separates them.
     */
    @NonNull
    @Override
    public String toString() {
        final AppOCfg_multiscreen orangeCfg = SupportApiBu.api().orange().multiscreen();

        final List<String> list = new LinkedList<>();
        list.add("branding_pre_stop: " + JsonUtil.safeParseJsonObj(orangeCfg.branding_pre_stop));
        list.add("branding_url_dlnaopt: " + JsonUtil.safeParseJsonObj(orangeCfg.branding_url_dlnaopt));
        list.add("branding_use_mp4: " + JsonUtil.safeParseJsonObj(orangeCfg.branding_use_mp4));
        list.add("branding_ignore_ut: " + JsonUtil.safeParseJsonObj(orangeCfg.branding_ignore_ut));
        list.add("branding_dev_rank: " + JsonUtil.safeParseJsonObj(orangeCfg.branding_dev_rank));
        list.add("dop_enable_danmaku: " + orangeCfg.dop_enable_danmaku);
        list.add("tracking_bucket: " + orangeCfg.tracking_bucket);
        list.add("branding_rchannel_type: " + JsonUtil.safeParseJsonObj(orangeCfg.branding_rchannel_type));
        list.add("cibn_install_items: " + JsonUtil.safeParseJsonObj(orangeCfg.cibn_install_items));
        list.add("multiscreen_jni_cfgs: " + JsonUtil.safeParseJsonObj(orangeCfg.multiscreen_jni_cfgs));

        return TextUtils.join(StrUtil.LINE_SEPARATOR + StrUtil.LINE_SEPARATOR, list);
    }

    @Override
    public void onUpdated(@NonNull Properties props) {
        // Each key is read independently, so a missing key resets only its own field to the
        // default while the others take the new values.
        branding_pre_stop = props.getProperty("branding_pre_stop", DEFAULT_branding_pre_stop);
        branding_url_dlnaopt = props.getProperty("branding_url_dlnaopt", DEFAULT_branding_url_dlnaopt);
        branding_use_mp4 = props.getProperty("branding_use_mp4", DEFAULT_branding_use_mp4);
        branding_ignore_ut = props.getProperty("branding_ignore_ut", DEFAULT_branding_ignore_ut);
        branding_dev_rank = props.getProperty("branding_dev_rank", DEFAULT_branding_dev_rank);
        tracking_bucket = StrUtil.safeParseInt(props.getProperty("tracking_bucket", "0"), 0);
        // The flag is true only when the parsed value is exactly 1; a missing key supplies "0",
        // and values such as "2" also give false.
        dop_enable_danmaku = 1 == StrUtil.safeParseInt(props.getProperty("dop_enable_danmaku", "0"), 0);
        branding_rchannel_type = props.getProperty("branding_rchannel_type", "");
        cibn_install_items = props.getProperty("cibn_install_items", "");
        multiscreen_jni_cfgs = props.getProperty("multiscreen_jni_cfgs", DEFAULT_multiscreen_jni_cfgs);
    }
}
