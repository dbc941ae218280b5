/*
 * Names the seven titlebar slots. Each constant carries the layout view id that TitlebarFragment
 * uses as both a child-fragment container and a margin target.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import com.yunos.tvhelper.ui.app.R;

public class TitlebarDef {

    public enum TitlebarRoomId {
        CENTER(R.id.titlebar_center),
        LEFT_1(R.id.titlebar_left_1),
        LEFT_2(R.id.titlebar_left_2),
        LEFT_3(R.id.titlebar_left_3),
        RIGHT_1(R.id.titlebar_right_1),
        RIGHT_2(R.id.titlebar_right_2),
        RIGHT_3(R.id.titlebar_right_3),;

        TitlebarRoomId(int id) {
            mViewId = id;
        }
        public int mViewId;
    }
}
