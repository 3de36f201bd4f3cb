/*
 * Part of the lender server stand-in: the home tab's banner pictures and the setting its
 * investments tile shows while nothing is invested. The notices are content nodes (MeRoutes'
 * nodes/list, category "notices"; AccountRoutes' nodes/* for one).
 */
package lender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    /** One picture of a picture group (type, outId), shown in seqNum order; url is the page it opens. */
    static class Picture {
        String id;
        String type;
        String outId;
        int seqNum;
        String pictureUrl;
        String title;
        String url;
    }

    static void register(LenderServer s) {
        s.open("POST", "pictures/list", c -> {
            List<Picture> group = new ArrayList<>();
            for (Picture p : s.state().pictures) {
                if (p.type.equals(c.param("type")) && p.outId.equals(c.param("outId"))) {
                    group.add(p);
                }
            }
            final int order = "-1".equals(c.param("sortOrder")) ? -1 : 1;
            group.sort((a, b) -> order * Integer.compare(a.seqNum, b.seqNum));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Picture p : group) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", p.id);
                row.put("pictureUrl", p.pictureUrl);
                row.put("title", p.title);
                row.put("url", p.url);
                rows.add(row);
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });
        s.open("GET", "configs/max_current_fee", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", s.state().maxCurrentFee.get("name"));
            data.put("value", s.state().maxCurrentFee.get("value"));
            return LenderServer.ok(data);
        });
    }
}
