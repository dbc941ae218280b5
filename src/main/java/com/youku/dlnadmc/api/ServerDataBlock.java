package com.youku.dlnadmc.api;

/**
 * One block read for the embedded HTTP server: the first length bytes of data.
 */
public class ServerDataBlock {
    /**
     * May be less than data.length. A length of 0 ends the file, as ServerReadCallback describes.
     */
    private int length;
    private byte[] data;

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
