// Backend stand-in (a small replacement for the app's real server, which can't be had here): the pages and pictures the app opens.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the app's web views open and its screens load as pictures, from the stand-in's own address:
 * the files under stubs/server/static (the agreement templates, and the pictures the seed names),
 * a package's agreement built from the package and the store signing it, and the pictures
 * uploaded (kept in the table uploads by keep).
 *
 * Tables: meals (agentLinkUrl names a package's agreement page), merchants, uploads (uploadId,
 * type, imgPath, smallImgPath: the addresses of the picture, size, img: its bytes in Base64).
 */
public final class PageApi {
    private PageApi() {
    }

    static final String DIR = "stubs/server/static/";
    /** The picture a screen loads for a picture field left empty. */
    static final String PLACEHOLDER = "/static/picture/grey.png";

    public static void register() {
        Backend.on("/static", PageApi::page);
        Backend.on("/upload", PageApi::upload);
    }

    /**
     * GET static/{path}: the file under stubs/server/static, else the agreement of the package
     * (?feeId) whose agentLinkUrl is path, for the store (?storeId) that signs it.
     */
    static JSONObject page(Request req) throws Exception {
        String path = String.join("/", req.tail);
        File f = Backend.file(DIR + path);
        if (f.isFile()) {
            return req.send(path.endsWith(".png") ? "image/png" : "text/html;charset=UTF-8", Files.readAllBytes(f.toPath()));
        }
        JSONObject meal = Backend.row("meals", "feeId", req.value("feeId"), "agentLinkUrl", path);
        JSONObject store = MerchantApi.merchant(req.value("storeId"));
        if (meal == null || store == null) {
            return Backend.fail(0, "no such page: " + path);
        }
        StringBuilder items = new StringBuilder();
        for (String list : new String[] {"feeDetails", "mealSysDetails"}) {
            JSONArray a = meal.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) {
                items.append("<li>").append(a.optString(i)).append("</li>");
            }
        }
        String title = meal.optString("feeName") + "套餐入驻协议";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>商户：" + store.optString("merchantName") + "（" + store.optString("cpAccount") + "）</p><p>地址："
                + store.optString("address") + store.optString("street") + "</p><p>套餐：" + meal.optString("feeDetail") + "，费用"
                + meal.optString("payMoney") + "元</p><ul>" + items + "</ul></body></html>";
        return req.send("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** GET upload/{kind}/{id}.png (or _s.png, the small one): a picture kept by keep. */
    static JSONObject upload(Request req) {
        String address = Backend.address() + req.path;
        for (JSONObject u : Backend.table("uploads")) {
            if (address.equals(u.optString("imgPath")) || address.equals(u.optString("smallImgPath"))) {
                return req.send("image/png", Base64.getDecoder().decode(u.optString("img")));
            }
        }
        return Backend.fail(0, "no such picture: " + req.path);
    }

    /** Keeps an uploaded picture of a kind in uploads; returns its row, whose imgPath and smallImgPath serve it. */
    static JSONObject keep(Object kind, byte[] bytes) {
        int id = Backend.nextId("uploads", "uploadId");
        String path = Backend.address() + "/upload/" + kind + "/" + id;
        return Backend.insert("uploads", Backend.obj("uploadId", id, "type", kind, "imgPath", path + ".png",
                "smallImgPath", path + "_s.png", "size", bytes.length, "img", Base64.getEncoder().encodeToString(bytes)));
    }
}
