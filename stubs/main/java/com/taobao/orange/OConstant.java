/*
 * Stand-in for the maker's remote-config SDK (com.taobao.orange): its environments, config
 * servers and index update modes.
 */
package com.taobao.orange;

public class OConstant {
    public enum ENV {
        ONLINE(0),
        PREPARE(1),
        TEST(2);

        private final int mEnvMode;

        ENV(int envMode) {
            mEnvMode = envMode;
        }

        public int getEnvMode() {
            return mEnvMode;
        }
    }

    public enum SERVER {
        YOUKU,
    }

    public enum UPDMODE {
        O_ALL,
    }
}
