// Stand-in for GSDK's KartinRet (network-quality service): the result of one network check.
package com.tencent.gsdk;

public class KartinRet {
    /** Network quality from 1 (poor) to 5 (good); 0 when it could not be told. */
    public int network_star;
    /** Delay to the first hop in milliseconds; -1 when not measured. */
    public int jump_direct;
}
