/*
 * Wraps one FileInputStream for a file path. Any failure while opening is swallowed and leaves the
 * stream null, so available() and read() then return -1. Read errors also return -1. close() nulls
 * the stream, so a second close does nothing.
 */
package com.taobao.motou.common.photo;

import java.io.FileInputStream;
import java.io.IOException;

public class PhotoReader {
    private final String TAG = "PhotoReader";
    private FileInputStream mInputStream;
    private String mFileName;

    public PhotoReader(String fileName) {
        mFileName = fileName;
        try {
            mInputStream = new FileInputStream(fileName);
        } catch (Exception e) {
        }
    }

    public int available() throws IOException {
        return mInputStream != null ? mInputStream.available() : -1;
    }

    public int read(byte[] data) {
        if (mInputStream != null) {
            try {
                return mInputStream.read(data);
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public void close(){
        if (mInputStream != null) {
            try{
                mInputStream.close();
                // Nulling after a successful close makes later reads return -1 instead of touching
                // a closed stream.
                mInputStream = null;
            }catch(Exception e){
            }
        }
    }
}
