package com.yunos.tvhelper.idc.biz.main;

public class IdcDef {
    /**
     * What a module availability announcement tells of a module: version, id on the connection
     * and extra properties.
     */
    public static class IdcModuleProp {
        public int mVer;
        /**
         * The id that VConnData packets carry to reach this module.
         */
        public int mID;
        public String mExtProp;

        @Override
        public String toString() {
            return "[ver: " + mVer + ", id: " + mID + ", ext prop: " + mExtProp + "]";
        }
    }
}
