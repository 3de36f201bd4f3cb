/*
 * Gson maps the server's paged loan list into these public fields: data holds the page counters
 * and the rows, and each row nests the loan with its status and interest formula as name and value
 * pairs. A row crosses a Parcel as a single string, so writeToParcel and CREATOR must stay
 * symmetric: whatever Gson writes from the object is what fromJson restores on the other side.
 */
package com.dalvevel.MagicCard.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Paged list of direct-invest loans; a row is Parcelable so that it can be handed to the detail
 * screens, and travels whole (as its JSON form).
 */
public class DirectInvestBean {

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
         * Any field added here or in the nested classes travels with the row automatically,
         * because the whole object is serialized; a field Gson skips, such as a transient one,
         * arrives with its default value.
         */
        public static class RowsBean implements Parcelable {

            public String id;
            public String endDate;
            public double alreadyRaise;
            public IsNewBean isNew;
            public LoanBean loan;

            /**
             * A public no-argument constructor, which Gson calls when parsing before it fills the
             * fields.
             */
            public RowsBean() {
            }

            public static final Parcelable.Creator<RowsBean> CREATOR = new Parcelable.Creator<RowsBean>() {
                @Override
                public RowsBean createFromParcel(Parcel in) {
                    // Reads exactly the one string that writeToParcel wrote; if that string is
                    // null, fromJson returns null rather than an empty row.
                    return new Gson().fromJson(in.readString(), RowsBean.class);
                }

                @Override
                public RowsBean[] newArray(int size) {
                    return new RowsBean[size];
                }
            };

            @Override
            public int describeContents() {
                // 0 because the parcel holds only a string and no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // flags are ignored, and a new Gson is built on each call; the nested beans are
                // plain fields, so they are written inside the same JSON string.
                dest.writeString(new Gson().toJson(this));
            }

            public static class IsNewBean {

                public String name;
                public String value;
            }

            public static class LoanBean {

                public String name;
                public double rate;
                public int deadline;
                public double loanMoney;
                public StatusBean status;
                public InterestFormulaBean interestFormula;

                public static class StatusBean {

                    public String name;
                    public String value;
                }

                public static class InterestFormulaBean {

                    public String name;
                    public InterestTypeBean interestType;
                    public RepayTimeUnitBean repayTimeUnit;

                    public static class InterestTypeBean {

                        public String name;
                        public String value;
                    }

                    public static class RepayTimeUnitBean {

                        public String name;
                        public String value;
                    }
                }
            }
        }
    }
}
