/*
 * Data holder for a list of question entries, each with its title, subtitle, body, id and
 * timestamps as strings. Unlike most beans here, it has no url field and no paging counters.
 */
package com.dalvevel.MagicCard.bean;

import java.util.List;

public class QuestionBean {

    public DataBean data;
    public String code;
    public String message;

    public static class DataBean {

        public List<RowsBean> rows;

        public static class RowsBean {

            public String createTime;
            public String id;
            public String subtitle;
            public String title;
            public String updateTime;
            public String body;
        }
    }
}
