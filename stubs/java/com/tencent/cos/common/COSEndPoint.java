// Stand-in for the COS (cloud object storage) SDK's COSEndPoint: the storage region uploads go to.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_GZ("gz");

    private final String region;

    COSEndPoint(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
