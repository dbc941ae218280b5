package com.youku.phone.deviceinfo;

public final class R { //NOSONAR

    private R() {
        // not instance this class
    }

}
