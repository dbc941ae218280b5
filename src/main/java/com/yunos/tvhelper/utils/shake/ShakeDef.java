/*
 * Callback interface that ShakeBiz calls once per enabled shake detection.
 */
package com.yunos.tvhelper.utils.shake;

public class ShakeDef {

    public interface IOnShakeListener {

        void onShaking();
    }
}
