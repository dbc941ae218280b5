package com.renretra.tv.lib.ali_tvsharelib.all.appcfgs;

/**
 * Where Appcfgs reads its JSON from: an asset first, then a file.
 */
public class AppcfgsBuilder {
    /**
     * Package-private for reading within the package; mAssertName has no setter here.
     */
    String mAssertName;
    String mFilePath;

    public AppcfgsBuilder setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }
}
