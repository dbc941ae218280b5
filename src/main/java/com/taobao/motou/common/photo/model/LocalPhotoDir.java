/*
 * Groups LocalPhoto entries under one directory name for listing. Photos are appended in call
 * order to one internal list, and the directory's cover path comes from the first photo added.
 */
package com.taobao.motou.common.photo.model;

import android.text.TextUtils;

import com.taobao.motou.common.util.Utils;
import com.taobao.motou.share.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalPhotoDir {

    public static final String VIDEO_DIR_NAME = "video_dir_name";

    private List<LocalPhoto> mLocalPhotos = new ArrayList<>();
    // dir目录名
    private String mDirName;
    private String mDisplayName;

    //=========================
    /**
     * 添加图片
     * @param localPhoto
     */
    public void addPhoto(LocalPhoto localPhoto){
        mLocalPhotos.add(localPhoto);
    }

    /**
     * 设置文件路径
     * @param dirName
     */
    public void setDirName(String dirName){
        mDirName = dirName;
    }

    //=========================
    /**
     * 获取目录名称
     *
     * @return
     */
    public String getDirName(){
        return mDirName;
    }

    /**
     * 显示的目录名称
     * @return
     */
    public String getDisplayName(){
        // Computed from mDirName on every call through Utils.getDisplayName.
        return Utils.getDisplayName(mDirName);
    }

    /**
     * 获取多少张图片
     * @return
     */
    public int getCount(){
        return ListUtil.getListCount(mLocalPhotos);
    }

    /**
     * 获取所有的图片链表，不能进行修改操作
     * @return
     */
    public List<LocalPhoto> getItems(){
        // Returns the live backing list, so any change a caller makes alters this directory's
        // contents and count.
        return mLocalPhotos;
    }

    /**
     * 获取对应的图片，注意，对应图片不能修改
     * @param index
     * @return
     */
    public LocalPhoto getItem(int index){
        // Out-of-range indexes, including negatives, yield null instead of throwing.
        if(index >= 0 && index < getCount()){
            return mLocalPhotos.get(index);
        } else {
            return null;
        }
    }

    /**
     * 获取文件夹中某个图片用于显示的地址
     * @return
     */
    public String getThumbPath(){
        String thumbPath = "";
        // Only the first photo is consulted: its thumbnail path if non-empty, else its storage
        // path; an empty directory yields "".
        if(!ListUtil.isEmpty(mLocalPhotos)){
            thumbPath = mLocalPhotos.get(0).getThumbPath();
            if(TextUtils.isEmpty(thumbPath)){
                thumbPath = mLocalPhotos.get(0).getPath();
            }
        }

        return thumbPath;
    }
}
