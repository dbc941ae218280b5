package com.yunos.tvhelper.ui.app.op;

import java.io.Serializable;

public class OpDef {

    /**
     * The UT parameters of an operation cell (UiAppDef.OpCellParam.ut).
     */
    public static class OpUtParam implements Serializable {
    }
}
