package com.tencent.honor_img;

/**
 * One row of the honor picture list: one or two pictures of the same day, with that day's date
 * split for the header and the previous row's date, so a header shows only on a day's first row.
 */
public class HonorImageItemBean {
    /** "yyyy-MM-dd" of the row, and of the row before it ("" for the first row). */
    public String imageDate;
    public String frontImageDate;
    /** "MM-dd" and "yyyy" of imageDate. */
    public String monDayStr;
    public String yearStr;
    public HonorPicInfo firstItemBean;
    /** The second picture of the day, or null. */
    public HonorPicInfo secendItemBean;
}
