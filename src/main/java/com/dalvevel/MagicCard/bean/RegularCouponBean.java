/*
 * Gson maps the paged coupon reply into public fields; each row nests the coupon's value and day
 * bounds, its source and its use state as name and value pairs. The Parcelable row is packed and
 * unpacked as one Gson string, so the writer and CREATOR have to stay in step.
 */
package com.dalvevel.MagicCard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Paged interest coupons of the user; a row is Parcelable so that the chosen one can be returned as a fragment result, and
 * travels whole (as its JSON form).
 */
public class RegularCouponBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public int size;
        public int maxPage;
        public int curPage;
        public int start;
        public int totalRecords;
        public int limit;
        public List<RowsBean> rows;

        /**
         * Fields added to the row or to its nested beans are carried automatically, since the
         * whole object goes through Gson; a transient field would come back with its default
         * value.
         */
        public static class RowsBean implements Parcelable {

            public String id;
            public String generateTime;
            public String endDate;
            public CouponBean coupon;
            public SourceBean source;
            public IsUseBean isUse;

            /**
             * Gson calls this public no-argument constructor when parsing, before it sets the
             * fields.
             */
            public RowsBean() {
            }

            public static final Parcelable.Creator<RowsBean> CREATOR = new Parcelable.Creator<RowsBean>() {
                @Override
                public RowsBean createFromParcel(Parcel in) {
                    // Reads the single string that writeToParcel wrote; a null string makes
                    // fromJson return null.
                    return new Gson().fromJson(in.readString(), RowsBean.class);
                }

                @Override
                public RowsBean[] newArray(int size) {
                    return new RowsBean[size];
                }
            };

            @Override
            public int describeContents() {
                // The parcel carries only a string and no file descriptors, hence 0.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // flags are not used, and a fresh Gson is created on each write.
                dest.writeString(new Gson().toJson(this));
            }

            public static class CouponBean {

                public double value;
                public int leastDays;
                public int mostDays;
            }

            public static class SourceBean {

                public String name;
                public String value;
            }

            public static class IsUseBean {

                public String name;
                public String value;
            }
        }
    }
}
