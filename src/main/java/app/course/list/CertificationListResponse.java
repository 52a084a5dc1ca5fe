/*
 * Builds a certification list page from an API reply. Status and message come from the top level,
 * and the items and loadMore flag come from its data object. Any parse failure is logged and
 * yields null.
 */
package app.course.list;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CertificationListResponse extends ApiResponse {

    private ArrayList items;
    private boolean loadMore;

    public static CertificationListResponse fromJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        CertificationListResponse response = new CertificationListResponse();
        response.setError(false);

        try {
            response.setStatus(jsonObject.optInt("status", 0));
            response.setMessage(jsonObject.optString("message", ""));

            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");

                // items is read as text and parsed again by CertificationItem.parseList. A data
                // object lacking items throws, which makes the whole response null; without data,
                // items stays null.
                response.setItems(CertificationItem.parseList(dataObject.getString("items")));
                response.setLoadMore(dataObject.optBoolean("loadMore", false));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return response;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

}
