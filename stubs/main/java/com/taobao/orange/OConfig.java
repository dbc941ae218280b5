/*
 * Stand-in for the maker's remote-config SDK (com.taobao.orange): what the SDK is started with.
 */
package com.taobao.orange;

public class OConfig {
    public final String appKey;
    public final String appVersion;
    public final int env;
    public final int serverType;
    public final int indexUpdateMode;

    private OConfig(Builder b) {
        appKey = b.mAppKey;
        appVersion = b.mAppVersion;
        env = b.mEnv;
        serverType = b.mServerType;
        indexUpdateMode = b.mIndexUpdateMode;
    }

    public static class Builder {
        private String mAppKey;
        private String mAppVersion;
        private int mEnv;
        private int mServerType;
        private int mIndexUpdateMode;

        public Builder setAppKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder setEnv(int env) {
            mEnv = env;
            return this;
        }

        public Builder setServerType(int serverType) {
            mServerType = serverType;
            return this;
        }

        public Builder setIndexUpdateMode(int indexUpdateMode) {
            mIndexUpdateMode = indexUpdateMode;
            return this;
        }

        public OConfig build() {
            return new OConfig(this);
        }
    }
}
