package com.dalvevel.MagicCard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One page of the user's interest coupons for regular investments. coupon.value is a rate fraction
 * (0.02 is 2%) for a term of leastDays to mostDays; isUse.name is "N" until used.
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
         * Parcelable so that a chosen row can travel back to the invest screen in a Bundle.
         */
        public static class RowsBean implements Parcelable {

            public String id;
            public String generateTime;
            public String endDate;
            public CouponBean coupon;
            public SourceBean source;
            public IsUseBean isUse;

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

            public RowsBean() {
            }

            // The nested objects travel as their fields, each behind a presence flag; the read
            // order mirrors writeToParcel.
            protected RowsBean(Parcel in) {
                id = in.readString();
                generateTime = in.readString();
                endDate = in.readString();
                if (in.readInt() == 1) {
                    coupon = new CouponBean();
                    coupon.value = in.readDouble();
                    coupon.leastDays = in.readInt();
                    coupon.mostDays = in.readInt();
                }
                if (in.readInt() == 1) {
                    source = new SourceBean();
                    source.name = in.readString();
                    source.value = in.readString();
                }
                if (in.readInt() == 1) {
                    isUse = new IsUseBean();
                    isUse.name = in.readString();
                    isUse.value = in.readString();
                }
            }

            public static final Creator<RowsBean> CREATOR = new Creator<RowsBean>() {
                @Override
                public RowsBean createFromParcel(Parcel in) {
                    return new RowsBean(in);
                }

                @Override
                public RowsBean[] newArray(int size) {
                    return new RowsBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(generateTime);
                dest.writeString(endDate);
                dest.writeInt(coupon == null ? 0 : 1);
                if (coupon != null) {
                    dest.writeDouble(coupon.value);
                    dest.writeInt(coupon.leastDays);
                    dest.writeInt(coupon.mostDays);
                }
                dest.writeInt(source == null ? 0 : 1);
                if (source != null) {
                    dest.writeString(source.name);
                    dest.writeString(source.value);
                }
                dest.writeInt(isUse == null ? 0 : 1);
                if (isUse != null) {
                    dest.writeString(isUse.name);
                    dest.writeString(isUse.value);
                }
            }
        }
    }
}
