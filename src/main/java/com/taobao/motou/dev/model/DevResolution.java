/*
 * One selectable resolution: an index plus its display text. toString returns that text, so a list
 * of these shows the descriptions; DevSystemInfo sets the index to the array position.
 */
package com.taobao.motou.dev.model;

public class DevResolution {
    private int mResolution;
    private String mDes;

    public int getResolution() {
        return mResolution;
    }

    public String getDes() {
        return mDes;
    }

    public void setResolution(int res) {
        mResolution = res;
    }

    public void setDes(String des) {
        mDes = des;
    }

    @Override
    public String toString() {
        return mDes;
    }
}
