/*
 * A form dialog that validates a title, builds a JSON request and posts it on a background
 * AsyncTask. The reply then goes to the listener given to newInstance. groupId decides the target:
 * a positive groupId posts a group topic, otherwise the topic goes to the course. The activity,
 * listener and ids are plain fields set by newInstance.
 */
package dh;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

/**
 * The new-topic form: title (required) and text, posted to the board. The listener gets the
 * published topic, or onPostSubmitted when the board holds posts for approval.
 */
public class CreateTopicDialog extends DialogFragment {

  public interface CreateTopicListener {
    void onTopicAdded(Topic topic);

    void onPostSubmitted();
  }

  private Activity activity;
  private CreateTopicListener listener;
  private int courseId;
  private int groupId;
  private EditText titleInput;
  private EditText textInput;

  public static CreateTopicDialog newInstance(Activity activity, CreateTopicListener listener, int courseId, int groupId) {
    CreateTopicDialog dialog = new CreateTopicDialog();
    dialog.activity = activity;
    dialog.listener = listener;
    dialog.courseId = courseId;
    dialog.groupId = groupId;
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.create_topic_dialog, container, false);
    titleInput = view.findViewById(ViewIds.new_topic_title);
    textInput = view.findViewById(ViewIds.new_topic_text);
    titleInput.setHint(AppUtils.translate("Title"));
    textInput.setHint(AppUtils.translate("Text"));
    Button post = view.findViewById(ViewIds.new_topic_post);
    post.setText(AppUtils.translate("Post"));
    post.setOnClickListener(v -> post());
    return view;
  }

  private void post() {
    String title = titleInput.getText().toString().trim();
    // Only a title that is blank after trimming is rejected. The text may be empty and is then
    // sent as an empty string.
    if (title.isEmpty()) {
      titleInput.setError(AppUtils.translate("Please enter a title"));
      return;
    }
    try {
      JSONObject jo = new JSONObject();
      // groupId > 0 wins, so a dialog with both ids set posts to the group. For example, courseId
      // 7 with groupId 0 sends action "create_topic" with courseId 7.
      if (groupId > 0) jo.put("action", "create_topic_group").put("groupId", groupId);
      else jo.put("action", "create_topic").put("courseId", courseId);
      jo.put("title", title).put("info", textInput.getText().toString().trim());
      new CreateTopicTask().execute(AppUtils.baseUrl + "mobile/discussionBoard.php", jo.toString());
    } catch (JSONException e) {
      AppUtils.logException(e);
    }
  }

  @SuppressWarnings("deprecation")
  private class CreateTopicTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
      // Runs off the main thread. params[0] is the URL and params[1] is the JSON body built in
      // post.
      return NetworkClient.INSTANCE.doPostRequest(params[0], 0, null, params[1], true);
    }

    @Override
    protected void onPostExecute(String result) {
      try {
        // A null or malformed reply ends in the catch, as does a reply with no "pending" result
        // and no "topic" object. The catch shows the generic error and leaves the dialog open for
        // another try.
        JSONObject jo = new JSONObject(result);
        if ("pending".equals(jo.optString("result"))) listener.onPostSubmitted();
        else listener.onTopicAdded(TopicParser.parseTopic(jo.getJSONObject("topic")));
        // Dismissal is allowed to lose state because the reply can arrive after the host has saved
        // its state.
        dismissAllowingStateLoss();
      } catch (JSONException | NullPointerException e) {
        AppUtils.showGenericError(activity);
      }
    }
  }
}
