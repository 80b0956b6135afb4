// Stand-in for the company library com.colossus.common: Base64 text of bytes.
package com.colossus.common.util;

import android.util.Base64;

public class Base64Util {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
