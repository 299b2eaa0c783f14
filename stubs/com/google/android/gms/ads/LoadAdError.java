// Replacement for com.google.android.gms.ads.LoadAdError: the error every ad load reports here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
