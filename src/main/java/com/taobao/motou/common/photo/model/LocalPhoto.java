/*
 * Mutable record for one local media file: a storage path, an optional thumbnail path, an id, and
 * a type flag that isVideo reads.
 */
package com.taobao.motou.common.photo.model;

public class LocalPhoto {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    protected String mPath;
    protected String mThumbPath;
    protected long mId;
    /**
     * Defaults to TYPE_IMAGE; setType stores any int unchecked, and isVideo is true only for
     * TYPE_VIDEO.
     */
    protected int mType = TYPE_IMAGE;

    public void setPath(String path){
        mPath = path;
    }

    public void setThumbPath(String thumbPath){
        mThumbPath = thumbPath;
    }

    public void setType(int fileType){
        mType = fileType;
    }

    public void setId(long id){
        mId = id;
    }

    /**
     * 获取图片的存储路径
     * @return
     */
    public String getPath(){
        return mPath;
    }

    /**
     * 获取图片的显示路径
     * @return
     */
    public String getThumbPath(){
        // May be null or empty; LocalPhotoDir.getThumbPath falls back to getPath in that case.
        return mThumbPath;
    }

    public long getId(){
        return mId;
    }

    public boolean isVideo(){
        return mType == TYPE_VIDEO;
    }
}
