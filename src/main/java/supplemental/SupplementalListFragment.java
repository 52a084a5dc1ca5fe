/*
 * Builds a plain ListView and starts a background request for the materials. On success it keeps
 * each material's JSON object and shows its title, and a tap opens that material's title and url
 * in the web viewer. newInstance sets only courseId, so the per-lecture list needs lectureId added
 * to the arguments by the caller.
 */
package supplemental;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

/**
 * A course's supplemental materials (or one lecture's, with the argument "lectureId"), loaded from
 * the server; tapping one opens it in the web viewer.
 */
public class SupplementalListFragment extends Fragment {
  ListView list;
  /**
   * Kept in the same order as the adapter's titles, so a list position indexes the material
   * directly.
   */
  final List<JSONObject> materials = new ArrayList<>();

  public static SupplementalListFragment newInstance(int courseId) {
    SupplementalListFragment fragment = new SupplementalListFragment();
    Bundle args = new Bundle();
    args.putInt("courseId", courseId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    list = new ListView(requireContext());
    list.setOnItemClickListener((parent, view, position, id) -> open(materials.get(position)));
    load();
    return list;
  }

  @SuppressWarnings("deprecation")
  private void load() {
    Bundle args = requireArguments();
    // courseId defaults to 0 when missing. lectureId is appended only when that argument is
    // present.
    String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_supplemental_materials&courseId=" + args.getInt("courseId")
        + (args.containsKey("lectureId") ? "&lectureId=" + args.getInt("lectureId") : "");
    new NetworkClient.NetworkTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        JSONArray items = response.optJSONArray("materials");
        List<String> titles = new ArrayList<>();
        // Cleared first, so a repeated load replaces the list rather than extending it.
        materials.clear();
        for (int i = 0; items != null && i < items.length(); i++) {
          materials.add(items.optJSONObject(i));
          titles.add(items.optJSONObject(i).optString("title"));
        }
        // An empty reply shows one translated placeholder row instead of an empty list.
        if (titles.isEmpty()) titles.add(AppUtils.translate("No supplemental materials"));
        // The reply arrives later, so the adapter is set only while the fragment is attached.
        // Otherwise the result is dropped.
        if (isAdded()) list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
      }

      @Override
      public void onFailure(String reason) {
        if (isAdded()) AppUtils.showToast(requireContext(), reason);
      }
    }) {
      @Override
      public String performRequest(Void... params) {
        return NetworkClient.INSTANCE.doGetRequest(url, true);
      }
    }.execute();
  }

  private void open(JSONObject material) {
    // A null material opens nothing.
    if (material == null) return;
    Bundle bundle = new Bundle();
    // The title goes under nolecture and the link under url in the viewer's extras.
    bundle.putString("nolecture", material.optString("title"));
    bundle.putString("url", material.optString("url"));
    startActivity(new Intent(requireContext(), WebsiteViewLollipop.class).putExtras(bundle));
  }
}
