/*
 * Data holder for the list of regular plans found under data.REGULAR. Each entry has an id, a plan
 * type, a redisMoney amount and a ProductBean with rates, cycle, cycle unit, minimum amount and
 * repayment type. REGULARBean is the only class here that implements Parcelable, so single entries
 * can be placed in an Intent or Bundle. The outer classes and ProductBean cannot be parcelled.
 */
package com.dalvevel.MagicCard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RegularInvestBean {

    public DataBean data;
    public String code;
    public String message;
    public String url;

    public static class DataBean {

        public List<REGULARBean> REGULAR;

        /**
         * Android rebuilds parcelled instances through the static CREATOR field. A copy rebuilt
         * that way has a null planType and product, because only two fields are written.
         */
        public static class REGULARBean  implements Parcelable{

            public String id;
            public String planType;
            public ProductBean product;
            public double redisMoney;

            // Only id and redisMoney travel through the parcel
            protected REGULARBean(Parcel in) {
                // The reads must follow the order used in writeToParcel, the string first and then
                // the double. Changing only one side makes the values read back wrong.
                id = in.readString();
                redisMoney = in.readDouble();
            }

            /**
             * createFromParcel hands the Parcel to the protected constructor, and newArray gives
             * an empty typed array of the requested size.
             */
            public static final Parcelable.Creator<REGULARBean> CREATOR = new Parcelable.Creator<REGULARBean>() {
                @Override
                public REGULARBean createFromParcel(Parcel in) {
                    return new REGULARBean(in);
                }

                @Override
                public REGULARBean[] newArray(int size) {
                    return new REGULARBean[size];
                }
            };

            @Override
            public int describeContents() {
                // A return of 0 declares that the written contents hold no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeDouble(redisMoney);
            }

            public static class ProductBean {

                public double addInterestRate;
                public double compositeRate;
                public int cycle;
                public CycleUnitBean cycleUnit;
                public double minInvestAmount;
                public RepayTypeBean repayType;

                public static class CycleUnitBean {

                    public String value;
                }

                public static class RepayTypeBean {

                    public String value;
                }
            }
        }
    }
}
