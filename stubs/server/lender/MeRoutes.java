/*
 * Part of the lender server stand-in: the me tab's profile (nickname and photo), the avatar
 * upload, the FAQ list, the customer-service phone, and the depository's pages for signing
 * auto-bid and auto-transfer and for resetting the depository password. The about page is a content node served
 * by AccountRoutes' nodes/*.
 */
package lender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MeRoutes {

    static void register(LenderServer s) {
        s.user("PUT", "users/selective/*", c -> {
            if (!c.user.userId.equals(c.var(0))) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "用户不存在");
            }
            if (c.param("nickname") != null) {
                c.user.nickname = c.param("nickname");
            }
            if (c.param("photo") != null) {
                c.user.photo = c.param("photo");
            }
            return LenderServer.ok("");
        });
        s.user("POST", "file/upload", c -> {
            byte[] file = filePart(c);
            if (file == null || file.length == 0) {
                throw LenderServer.Reply.fail("VALIDATE_FAIL", "请选择文件");
            }
            String path = "/upload/" + c.user.userId + "_" + (s.state().uploads.size() + 1) + extension(c);
            s.state().uploads.put(path, file);
            return LenderServer.ok(path);
        });
        s.open("POST", "nodes/list", c -> {
            String category = c.param("category_term_id");
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> e : s.state().nodes.entrySet()) {
                if (category != null && category.equals(e.getValue().get("category"))) {
                    Map<String, String> row = new LinkedHashMap<>(e.getValue());
                    row.put("id", e.getKey());
                    rows.add(row);
                }
            }
            final int order = "-1".equals(c.param("sortOrder")) ? -1 : 1;
            rows.sort(new Comparator<Map<String, String>>() {
                @Override
                public int compare(Map<String, String> a, Map<String, String> b) {
                    return order * Integer.compare(seq(a), seq(b));
                }
            });
            // the notice list pages with pageNum (20 to a page); the FAQ asks for no page: the first 20
            if (c.param("pageNum") != null) {
                c.params.put("curPage", c.param("pageNum"));
            }
            return LenderServer.ok(LenderServer.page(rows, c));
        });
        s.user("GET", "mkUserAccounts/signAutoInvestPage", c -> signPage(s, c, "signAutoInvest"));
        s.user("GET", "mkUserAccounts/businessAuth", c -> signPage(s, c, "businessAuth"));
        s.user("GET", "mkUserAccounts/resetJushiPassword", c -> signPage(s, c, "resetJushiPassword"));
        s.user("GET", "pages/signAutoInvest", c -> {
            c.user.autoInvest = true;
            throw LenderServer.Reply.redirect(c.param("success_url"));
        });
        s.user("GET", "pages/businessAuth", c -> {
            c.user.autotransfer = true;
            throw LenderServer.Reply.redirect(c.param("success_url"));
        });
        // the password is set on the depository's own page: nothing for this server to keep
        s.user("GET", "pages/resetJushiPassword", c -> {
            throw LenderServer.Reply.redirect(c.param("success_url"));
        });
        s.open("GET", "configs/customer_service_phone", c -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("value", s.state().servicePhone);
            return LenderServer.ok(data);
        });
    }

    /** The depository's page for the user: only with a depository account. */
    private static Map<String, Object> signPage(LenderServer s, LenderServer.Call c, String page) throws LenderServer.Reply {
        if (c.user.depositAccount.isEmpty()) {
            throw LenderServer.Reply.fail("NO_ACCOUNT", "请先开通存管账户");
        }
        return AccountRoutes.page(s, page, c.param("success_url"));
    }

    private static int seq(Map<String, String> node) {
        try {
            return Integer.parseInt(node.get("seqNum"));
        } catch (RuntimeException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** The bytes of the multipart body's file part (the first part with a filename). */
    private static byte[] filePart(LenderServer.Call c) {
        if (c.contentType == null || !c.contentType.startsWith("multipart/") || !c.contentType.contains("boundary=")) {
            return null;
        }
        String boundary = c.contentType.substring(c.contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = c.body;
        // headers and boundaries are ASCII: ISO-8859-1 maps bytes to chars one to one
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = 0;
        while ((at = text.indexOf("--" + boundary, at)) >= 0) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (headersEnd < 0) {
                return null;
            }
            String headers = text.substring(at, headersEnd);
            int next = text.indexOf("\r\n--" + boundary, headersEnd);
            if (next < 0) {
                return null;
            }
            if (headers.contains("filename=")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static String extension(LenderServer.Call c) {
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        int f = text.indexOf("filename=\"");
        if (f >= 0) {
            String name = text.substring(f + 10, text.indexOf('"', f + 10));
            if (name.lastIndexOf('.') >= 0) {
                return name.substring(name.lastIndexOf('.')).toLowerCase();
            }
        }
        return ".jpg";
    }
}
