// Stand-in for GSDK's GHObserver (network-quality service): hears the result of QueryKartin.
package com.tencent.gsdk;

public interface GHObserver {
    void OnQueryKartinNotify(KartinRet kartinRet);
}
