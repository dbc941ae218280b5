/*
 * Mutable holder that a ServerGetInfoCallback returns from onSuccess for the HTTP server to read;
 * each field stays null, 0 or false until its setter runs.
 */
package com.youku.dlnadmc.api;

/**
 * What the embedded HTTP server needs to know about a file before it serves it.
 */
public class ServerFileInfo {
    private String contentType;
    /**
     * A long, so lengths beyond the int range fit.
     */
    private long fileLength;
    private boolean readable;
    private boolean directory;
    private long lastModified;

    public String getContentType() {
        return contentType;
    }

    /**
     * No check on the value; any String, including null, is stored.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
