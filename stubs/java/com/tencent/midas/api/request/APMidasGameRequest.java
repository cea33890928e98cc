// Stand-in for Midas's game-currency pay request (pay service).
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
    public String saveValue;
    public String reserv;
    private String unit;

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
