/*
 * Owns the process-wide set of LegoBundle instances. LegoApp.init calls createInst. load then
 * picks the bundle class list for the current process from a JSON asset, builds each bundle by
 * reflection, and drives it through create and start. freeInstIf stops and destroys the bundles in
 * reverse load order. Bundles live both in a name map for getBundle and in a list that records
 * load order for teardown.
 */
package com.yunos.lego;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class LegoBundles {
    private static LegoBundles mInst = null;
    private HashMap<String, LegoBundle> mBundles;
    private LinkedList<String> mBundleClsList;

    private String tag() {
        return LogEx.tag(this);
    }

    static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new LegoBundles();
    }

    static void freeInstIf() {
        if (null != mInst) {
            LegoBundles tmp = mInst;
            // mInst is cleared before teardown, so while bundles stop and destroy, haveInst()
            // returns false and getInst() fails its assertion.
            mInst = null;
            tmp.closeObj();
        }
    }

    static LegoBundles getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    static boolean haveInst() {
        return null == mInst ? false : true;
    }

    private LegoBundles() {
        LogEx.i(tag(), "hit");

        mBundles = new HashMap<>();
        mBundleClsList = new LinkedList<>();
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
        unloadAll();
    }

    void load(String assetsFile) {
        AssertEx.logic(StrUtil.isValidStr(assetsFile));

        LogEx.i(tag(), "hit, load from: " + assetsFile);
        List<String> stringList = null;

        // The process name selects the bundle list; when it cannot be read, the package name is
        // used instead.
        String procName = ProcUtil.getMyProcName();
        if (!StrUtil.isValidStr(procName)) {
            LogEx.e(tag(), "get proc name failed, use default");
            procName = LegoApp.ctx().getPackageName();
            if (!StrUtil.isValidStr(procName)) {
                LogEx.e(tag(), "get proc name failed, getPackageName return null");
                LogEx.i(tag(), "done");
                return;
            }
        }

        // do/while(false) lets each failure break out to the single "done" log.
        do {
            String ret = StrUtil.readStringFromAssets(LegoApp.ctx(), assetsFile);
            if (!StrUtil.isValidStr(ret)) {
                LogEx.e(tag(), "failed to read asset");
                break;
            }

            Map<String, List<String>> map = null;
            try {
                // Expected shape: an object whose keys are process names joined by "|" and whose
                // values are lists of bundle class names.
                map = JSON.parseObject(ret, new TypeReference<Map<String, List<String>>>() {});
            } catch (JSONException e) {
                LogEx.e(tag(), "json parse failed: " + e.toString());
            }
            if (null == map || map.isEmpty()) {
                LogEx.e(tag(), "parse json failed");
                break;
            }

            for (Map.Entry<String, List<String>> item : map.entrySet()) {
                // The first key whose pipe-split names contain procName wins, e.g.
                // "com.app|com.app:remote" matches process "com.app:remote".
                if (StrUtil.isValidStr(item.getKey())
                        && Arrays.asList(TextUtils.split(item.getKey(), "\\|")).contains(procName)) {
                    stringList = item.getValue();
                    break;
                }
            }

            if (null == stringList) {
                LogEx.w(tag(), "no preset bundle for process: " + procName);
                break;
            }

            // Bundles from an earlier load are kept, so listing one of them again fails the
            // duplicate assertion.
            loadBundles(stringList);
        } while (false);

        LogEx.i(tag(), "done");
    }

    LegoBundle getBundle(String name) {
        AssertEx.logic(StrUtil.isValidStr(name));
        LegoBundle ret = mBundles.get(name);
        AssertEx.logic("bundle not existed: " + name, ret != null);
        return ret;
    }

    private void loadBundles(List<String> bundleClsList) {
        AssertEx.logic(bundleClsList != null);

        // phase 1:construct
        for (String bundleCls : bundleClsList) {
            // A class name that is already loaded, whether in this call or an earlier one, fails
            // the assertion.
            AssertEx.logic("duplicated bundle: " + bundleCls, !mBundles.containsKey(bundleCls));

            LegoBundle tmp = createOneBundle(bundleCls);
            AssertEx.logic("create bundle failed: " + bundleCls, tmp != null);

            // Records load order, which unloadAll replays backwards.
            mBundles.put(bundleCls, tmp);
            mBundleClsList.add(bundleCls);

            // call LegoBundle.onBundleCreate
            tmp.onBundleCreate();
        }

        // phase 2:start
        for (String name : bundleClsList) {
            // Starting begins only after every listed bundle exists and has run onBundleCreate,
            // e.g. [A, B] runs create A, create B, start A, start B.
            mBundles.get(name).onBundleStart();
        }
    }

    @Nullable
    private LegoBundle createOneBundle(String bundleCls) {
        AssertEx.logic(StrUtil.isValidStr(bundleCls));
        LogEx.i(tag(), "create bundle: " + bundleCls);

        try {
            // Uses the application class loader; asSubclass throws ClassCastException when the
            // class is not a LegoBundle.
            Class<? extends LegoBundle> aClass = LegoApp.ctx().getClassLoader().loadClass(bundleCls)
                    .asSubclass(LegoBundle.class);
            Constructor<? extends LegoBundle> constructor = aClass.getDeclaredConstructor();
            // Lets a non-public no-argument constructor be used.
            constructor.setAccessible(true);

            return constructor.newInstance();
        } catch (ClassNotFoundException e) {
            LogEx.e(tag(), bundleCls + ", " + e.toString());
        } catch (NoSuchMethodException e) {
            LogEx.e(tag(), bundleCls + ", " + e.toString());
        } catch (InstantiationException e) {
            LogEx.e(tag(), bundleCls + ", " + e.toString());
        } catch (IllegalAccessException e) {
            LogEx.e(tag(), bundleCls + ", " + e.toString());
        } catch (InvocationTargetException e) {
            // An exception thrown by the bundle's own constructor arrives here wrapped.
            LogEx.e(tag(), bundleCls + ", " + e.toString());
        } catch (ClassCastException e) {
            LogEx.e(tag(), bundleCls + ", " + e.toString());
        }

        // Every caught reflection failure yields null, which loadBundles turns into an assertion
        // failure.
        return null;
    }

    private void unloadAll() {
        LogEx.i(tag(), "hit");

        // Copied to an array because the loop below removes names from the list.
        String[] names = mBundleClsList.toArray(new String[0]);

        LogEx.i(tag(), "will stop bundle");
        // All bundles stop before any is destroyed, last loaded first: A, B, C stop as C, B, A.
        for (int i = names.length - 1; i >= 0; --i) {
            mBundles.get(names[i]).onBundleStop();
        }

        LogEx.i(tag(), "will destroy bundle");
        // Destroyed in the same reverse order, and each one is removed from both collections.
        for (int i = names.length - 1; i >= 0; --i) {
            mBundles.get(names[i]).onBundleDestroy();

            mBundles.remove(names[i]);
            mBundleClsList.remove(names[i]);
        }

        AssertEx.logic(mBundles.isEmpty() && mBundleClsList.isEmpty());

        LogEx.i(tag(), "done");
    }
}
