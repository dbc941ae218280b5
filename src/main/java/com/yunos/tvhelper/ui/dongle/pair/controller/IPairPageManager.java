/*
 * Declares how the pairing screens are driven: moveToState switches to one of the State pages with
 * the shared PairData, and gotoPair starts pairing with it.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller;

import com.yunos.tvhelper.ui.dongle.PairData;

public interface IPairPageManager {

    void moveToState(State state, PairData pairData);

    void gotoPair(PairData pairData);

    public enum State {
        pair_setting_ble,
        pair_setting_wifi,
        pair_invalid_wifi,
        pair_input,
        pair_input_new,
        pair_hotel_fail,
        pair_action,
        pair_result_succeed,
        pair_result_fail
    }
}
