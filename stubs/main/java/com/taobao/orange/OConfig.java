/*
 * Stand-in for the maker's remote-config SDK (com.taobao.orange): what the SDK is started with.
 * There is no server, so the settings are not kept.
 */
package com.taobao.orange;

public class OConfig {
    private OConfig() {
    }

    public static class Builder {
        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            return this;
        }

        public Builder setEnv(int env) {
            return this;
        }

        public Builder setServerType(int serverType) {
            return this;
        }

        public Builder setIndexUpdateMode(int indexUpdateMode) {
            return this;
        }

        public OConfig build() {
            return new OConfig();
        }
    }
}
