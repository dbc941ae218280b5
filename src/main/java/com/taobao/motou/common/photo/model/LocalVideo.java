/*
 * LocalPhoto with a name, file size and duration for video files; it never sets its own type, so
 * isVideo stays false until setType(TYPE_VIDEO) is called.
 */
package com.taobao.motou.common.photo.model;

public class LocalVideo extends LocalPhoto {
    private int mDuration;
    private String mName;
    private long mSize;

    public void setName(String name){
        mName = name;
    }

    public void setFieSize(long fileSize){
        mSize = fileSize;
    }

    public void setDuration(int duration){
        mDuration = duration;
    }

    //=========================
    public String getName(){
        return mName;
    }

    public int getDruation(){
        return mDuration;
    }

    public long getFileSize(){
        return mSize;
    }
}
