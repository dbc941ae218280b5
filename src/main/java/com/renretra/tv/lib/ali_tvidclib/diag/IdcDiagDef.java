package com.renretra.tv.lib.ali_tvidclib.diag;

/**
 * Data objects of the connection diagnosis.
 */
public class IdcDiagDef {
    /**
     * Base of the connection properties a diagnosis reports.
     */
    public static class ConnPropDo {
    }
}
