/*
 * Builds a paged list reply. Status, message and a more flag come from the top level of the JSON,
 * and the items are produced by LectureItem.listFromJson applied to the whole response object. Any
 * exception is logged and yields null.
 */
package app.course.list;

import java.util.ArrayList;

import org.json.JSONObject;

import core.schoox.utils.ApiResponse;
import core.schoox.utils.AppUtils;
import lectures.LectureItem;

public class CurriculumListResponse extends ApiResponse {
    private ArrayList items;
    private boolean hasMore;


    public ArrayList getItems() {
        return items;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }


    public static CurriculumListResponse fromJson(JSONObject response) {
        try {

            if (response == null) {
                return null;
            }

            CurriculumListResponse r = new CurriculumListResponse();
            // The result is marked as not being an error up front, before any field is read.
            r.setError(false);
            r.setStatus(response.optInt("status", 0));
            r.setMessage(response.optString("message", ""));
            // more defaults to false, so a reply without it is treated as the last page.
            r.setHasMore(response.optBoolean("more", false));

            ArrayList arr = LectureItem.listFromJson(response);

            r.setItems(arr);

            return r;

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}
