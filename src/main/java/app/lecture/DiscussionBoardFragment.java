/*
 * Shows a paged, sortable and searchable list of discussion topics for either a course or a group,
 * chosen by whether the groupId argument is above zero. Every list load goes through
 * TopicsLoadTask, which builds a GET URL from offset, sort, search and approval flag. It then
 * replaces the shared topics list on a "first" load or appends to it on "loadMore". The scroll
 * listener, search box, pending switch and filter callback all start such loads, while the
 * approve, delete and topic-info tasks edit the same list in place and notify the adapter. The
 * fragment arguments also hold state: onShowComments stores the opened topic there so onStart can
 * refresh that row when the screen comes back.
 */
package app.lecture;

import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;
import app.course.list.OptionsAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.schoox.discussion.Activity_Comments;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.NetworkClient;

import dh.CreateTopicDialog;
import dh.Topic;
import dh.TopicAdapter;
import dh.TopicParser;

import java.util.ArrayList;
import java.util.HashMap;

import filters.CurriculumItems;
import filters.CurriculumModel;
import filters.FilterFragment;
import filters.FilterOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for three things: row actions from TopicAdapter, newly created topics from
 * CreateTopicDialog, and sort choices from FilterFragment.
 */
public class DiscussionBoardFragment extends BaseFragment implements TopicAdapter.TopicActionListener, CreateTopicDialog.CreateTopicListener, FilterFragment.FilterListener {

    /**
     * Comes from the arguments at first, then from any load response that carries pendingTopics;
     * -1 hides the pending-approval row and any other value shows it.
     */
    private int pendingTopics = -1;
    /**
     * One list shared by the adapter and every task; tasks change it only in onPostExecute, on the
     * main thread, and then notify the adapter.
     */
    private ArrayList<Topic> topics;
    /**
     * Reads the fragment field at click time, after onCreateView has set it, and opens the create
     * dialog with this fragment as its listener.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CreateTopicDialog dialog = CreateTopicDialog.newInstance(getActivity(), fragment, courseId, groupId);
            dialog.show(fragment.getFragmentManager(), "new Dialog");
        }
    };
    private int groupId;
    private TopicAdapter adapter;
    /**
     * Set to this in onCreateView so anonymous listeners and inner tasks, where this means the
     * inner object, can hand the fragment to dialogs and adapters.
     */
    private DiscussionBoardFragment fragment;
    private RecyclerView topicsRecycler;
    private LinearLayoutManager layoutManager;
    private FloatingActionButton addButton;
    private int courseId;
    /**
     * Taken from the more flag of each load response, either at the top level or under general;
     * while false the scroll listener starts no further page.
     */
    boolean hasMore = false;
    private LinearLayout approvalLayout;
    private RelativeLayout pendingLayout;
    private boolean archived;
    private SwitchCompat pendingSwitch;
    private ProgressBar progressBar;
    private boolean groupCanCreate;
    private Button emptyState;
    /**
     * Length of the lectures array in the last response that had one; subtracted from the list
     * size to form the offset for course load-more requests.
     */
    private int lectureCount = 0;

    private LinearLayout listContainer;
    private RecyclerView sortList;
    private LinearLayout groupLayout;
    private ImageView sortButton;
    private EditText searchInput;
    private ArrayList<FilterOption> sortChips;
    private TextView pendingLabel;
    /**
     * Wall-clock milliseconds of the latest keystroke, compared by each delayed search runnable to
     * tell whether typing went on after it was scheduled.
     */
    public double lastSearchTime;
    /**
     * Sort state kept twice, as sortBy and direction fields and as a params map with keys sort and
     * sortBy; initFilter and onFilterApplied keep the two forms in step.
     */
    private CurriculumModel filter;
    private OptionsAdapter sortAdapter;
    /**
     * Text of the last debounced search; null until one has run, and read by sortAndSearch for
     * course requests as well as passed to group requests.
     */
    private String searchText;

    /**
     * Defaults to newest update first; the params map mirrors the fields so the filter screen and
     * the sort chips start from the same choice.
     */
    private void initFilter() {
        filter = new CurriculumModel();
        filter.setSortDirection("DESC");
        filter.setSortBy("update_date");
        HashMap<String, String> map = new HashMap<>();
        map.put("sort", "DESC");
        map.put("sortBy", "update_date");
        filter.setParams(map);
    }

    /**
     * Packs all inputs into arguments, which onCreateView reads back; a pendingTopics of -1 means
     * the pending-approval row starts hidden.
     */
    public static DiscussionBoardFragment newInstance(int courseId, int groupId, boolean groupCanCreateDiscussion, boolean isArchived, int pendingTopics) {

        DiscussionBoardFragment fragment = new DiscussionBoardFragment();

        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("groupId", groupId);
        args.putBoolean("groupCanCreateDiscussion", groupCanCreateDiscussion);
        args.putBoolean("isArchived", isArchived);
        args.putInt("pendingTopics", pendingTopics);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);

        // Runs after onCreateView, so filter and progressBar already exist. A group board loads
        // with the default sort and no search, a course board with the plain course request; both
        // start at offset 0 in first mode.
        if (getArguments().getInt("groupId") > 0)
            new TopicsLoadTask(groupId, filter.getSortBy(), filter.getSortDirection(), null, "first").execute();
        else
            new TopicsLoadTask(courseId, "first").execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.discussion_board_screen, null);
        fragment = this;

        // Reads back the five values that newInstance packed into the arguments.
        this.courseId = (Integer) getArguments().get("courseId");
        this.groupId = (Integer) getArguments().get("groupId");
        this.groupCanCreate = (boolean) getArguments().get("groupCanCreateDiscussion");
        this.archived = (Boolean) getArguments().get("isArchived");
        this.pendingTopics = (Integer) getArguments().get("pendingTopics");

        listContainer = view.findViewById(ViewIds.list_container);
        sortList = view.findViewById(ViewIds.sort_list);
        groupLayout = view.findViewById(ViewIds.group_layout);
        sortButton = view.findViewById(ViewIds.sort_button);
        sortButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableIds.bg_sort_button));
        searchInput = view.findViewById(ViewIds.search_input);
        searchInput.setHint(AppUtils.translate("Search"));
        // Must run here, since onActivityCreated and every load listener read filter.
        initFilter();

        topicsRecycler = view.findViewById(ViewIds.topicsRecycler);
        addButton = view.findViewById(ViewIds.addButton);
        addButton.setOnClickListener(addClickListener);
        if (groupCanCreate) addButton.setVisibility(View.VISIBLE);
        else addButton.setVisibility(View.GONE);
        progressBar = view.findViewById(ViewIds.progressBar1);
        // The list stays hidden and the spinner visible until the first load answers and
        // onPostExecute picks list or empty state.
        topicsRecycler.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getContext());
        topicsRecycler.setLayoutManager(layoutManager);
        progressBar.setVisibility(View.VISIBLE);

        emptyState = view.findViewById(ViewIds.emptyState);
        emptyState.setText(AppUtils.translate("No Discussions to show"));
        emptyState.setTypeface(AppUtils.typeface);
        emptyState.setVisibility(View.GONE);

        topics = new ArrayList<>();
        // Both flags are true only on course boards; every place that rebuilds the adapter passes
        // the same pair.
        adapter = new TopicAdapter(getContext(), topics, this, (groupId <= 0), (groupId <= 0));

        approvalLayout = view.findViewById(ViewIds.approvalLayout2);
        // A clickable view consumes the touches that reach it, so when the archived banner shows
        // it takes taps itself.
        approvalLayout.setClickable(true);
        approvalLayout.setVisibility(this.archived ? View.VISIBLE : View.GONE);


        if (groupId > 0) groupLayout.setVisibility(View.VISIBLE);
        else groupLayout.setVisibility(View.GONE);

        pendingLayout = view.findViewById(ViewIds.layout_pending);
        // The pending row needs a known count and a course board; a later load response can still
        // change its visibility.
        if (this.pendingTopics != -1 && groupId <= 0) pendingLayout.setVisibility(View.VISIBLE);
        else pendingLayout.setVisibility(View.GONE);
        pendingLabel = view.findViewById(ViewIds.display_name);
        pendingLabel.setText(AppUtils.translate("Show discussions pending approval"));
        pendingSwitch = view.findViewById(ViewIds.switch_compat);
        // Stays locked until a load finishes; TopicsLoadTask.onPostExecute unlocks it, so the user
        // cannot toggle again while a request is in flight.
        pendingSwitch.setClickable(false);
        pendingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Toggling always reloads from offset 0 as a course request, with onlyApproval
                // taken from the new switch state.
                topicsRecycler.setVisibility(View.GONE);
                emptyState.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                pendingSwitch.setClickable(false);
                new TopicsLoadTask(courseId, isChecked, "first").execute();
            }
        });

        topicsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Starts a page load when the last visible row is within five of the end. Example:
                // 20 items with row 15 last visible gives 20 <= 20, so a load starts; the adapter
                // loading flag blocks a second one until onPostExecute clears it.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (hasMore && (totalItemCount <= (lastVisibleItem + 5)) && !adapter.isLoading()) {
                    adapter.setLoading(true);
                    // Group offsets use the full list size; course offsets leave out lectureCount,
                    // so 25 rows with 5 lectures ask for offset 20.
                    if (groupId > 0)
                        new TopicsLoadTask(topics.size(), groupId, "loadMore", filter.getSortBy(), filter.getSortDirection(), searchText).execute();
                    else
                        new TopicsLoadTask(topics.size() - lectureCount, courseId, pendingSwitch.isChecked(), "loadMore").execute();
                }
            }
        });

        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void onTextChanged(final CharSequence text, int start, int before, int count) {
                                                   // The spinner shows on each keystroke; the
                                                   // first-mode load that follows hides it in every
                                                   // outcome.
                                                   progressBar.setVisibility(View.VISIBLE);

                                                   lastSearchTime = System.currentTimeMillis();
                                                   // search only after typing has paused for 2 seconds
                                                   new Handler().postDelayed(new Runnable() {
                                                       public void run() {
                                                           // Each keystroke schedules its own check, and only
                                                           // the check two seconds after the last keystroke
                                                           // goes on. Example: keys at 0 ms and 1500 ms; the
                                                           // check at 2000 sees 1500 > 0 and returns, the check
                                                           // at 3500 sees 1500 > 1500 false and searches.
                                                           if (lastSearchTime > (System.currentTimeMillis() - 2000)) return;
                                                           // Kept in the field so later pages, sort changes and
                                                           // course URLs built by sortAndSearch reuse the same
                                                           // text.
                                                           searchText = text.toString();
                                                           // Group boards reload through the group path and
                                                           // course boards through the course path.
                                                           if (groupId > 0)
                                                               new TopicsLoadTask(groupId, filter.getSortBy(), filter.getSortDirection(), searchText, "first").execute();
                                                           else
                                                               new TopicsLoadTask(courseId, pendingSwitch.isChecked(), "first").execute();
                                                       }
                                                   }, 2000);
                                               }

                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {

                                               }
                                           }
        );

        sortButton.setVisibility(View.VISIBLE);
        AppUtils.applyThemeColor(sortButton, AppUtils.getThemeColor());
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the filter screen with the current model and a freshly built list of the
                // six sort choices; the user's choice returns through onFilterApplied.
                showFragment(FilterFragment.newInstance(filter, new ArrayList<>(buildSortOptions()), "", "", ""));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Topic updateTopic = null;
        // The updateTopic argument is set by onShowComments, so returning from the comments screen
        // refetches just that topic. The argument stays in place, so each later start refetches
        // the same topic again.
        if (getArguments().getSerializable("updateTopic") != null) {

            updateTopic = (Topic) getArguments().getSerializable("updateTopic");
            String url = AppUtils.baseUrl;
            // Group topics are fetched by discussion id; course topics with a lecture by lecture
            // id, other course topics by discussion id.
            if (groupId > 0) {
                url += "mobile/discussionBoard.php?action=get_topic_info_group&groupId=" + groupId + "&discussionId=" + updateTopic.getDiscussionId();
            } else if (updateTopic.getLectureId() > 0) {
                url += "mobile/discussionBoard.php?action=get_topic_info&courseId=" + courseId + "&lectureId=" + updateTopic.getLectureId();
            } else {
                url += "mobile/discussionBoard.php?action=get_topic_info&courseId=" + courseId + "&discussionId=" + updateTopic.getDiscussionId();
            }
            new TopicInfoTask(updateTopic).execute(url);
        }
    }

    @Override
    public void onPostSubmitted() {

        // Not cancelable, so only the OK button closes the notice.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(AppUtils.translate("Your discussion board post request has been received"))
                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();

    }

    @Override
    public void onShowComments(int position) {
        // Passes the row's ids, title, info and read-only flag to the comments screen; courseId
        // comes from the arguments, groupId from the field.
        Intent intent = new Intent(getContext(), Activity_Comments.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", getArguments().getInt("courseId"));
        bundle.putInt("lectureId", topics.get(position).getLectureId());
        bundle.putInt("groupId", groupId);
        bundle.putInt("discussionId", topics.get(position).getDiscussionId());
        bundle.putString("topicTitle", topics.get(position).getTitle());
        bundle.putString("topicInfo", topics.get(position).getInfo());
        bundle.putBoolean("readOnly", topics.get(position).isReadOnly());
        intent.putExtras(bundle);
        getContext().startActivity(intent);

        // Stored after launching so onStart can refresh this row once the comments screen closes.
        getArguments().putSerializable("updateTopic", topics.get(position));
    }


    // send approve action to API
    protected class ApproveTopicTask extends AsyncTask<String, Void, String> {

        /**
         * Ids captured when the user confirmed; onPostExecute matches rows by discussionId, not by
         * position.
         */
        private int discussionId;
        private int courseId;

        ApproveTopicTask(int discussionId, int courseId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;
            try {
                NetworkClient networkClient = NetworkClient.INSTANCE;
                String url = AppUtils.baseUrl + "course/card/actions/actions.php?";
                HashMap<String, Object> map = new HashMap<>();
                map.put("action", "approveDiscussion");
                map.put("discussionId", String.valueOf(discussionId));
                map.put("cid", String.valueOf(courseId));
                // POST with the map as request parameters to the card actions endpoint; a
                // NullPointerException on the way is logged and leaves response null.
                response = networkClient.doPostRequest(url, 1, map, null, true);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
            // An empty body is treated the same as no response and ends in the generic error
            // message.
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showGenericError(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Null here stands for a failed request or an empty body, both reported with the
            // generic error.
            if (result == null) {
                AppUtils.showGenericError(getActivity());
                return;
            }

            try {

                JSONObject jo = new JSONObject(result);
                // Only status 200 changes the list; any other status leaves it as is with no
                // message.
                if (jo.has("status") && jo.optInt("status", 0) == 200) {

                    // remove approved discussion from list
                    for (int i = 0; i < topics.size(); i++) {

                        if (topics.get(i).getDiscussionId() == discussionId) {

                            // Only the first row with this discussion id is removed; the empty
                            // state replaces the list once no rows remain.
                            topics.remove(i);
                            adapter.notifyDataSetChanged();

                            if (topics.size() == 0) {
                                topicsRecycler.setVisibility(View.GONE);

                                emptyState.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(getActivity());
            }

        }
    }

    // send delete from approval queue action to API
    protected class DeleteApprovalTopicTask extends AsyncTask<String, Void, String> {

        private int discussionId;
        private int courseId;

        DeleteApprovalTopicTask(int discussionId, int courseId) {
            this.discussionId = discussionId;
            this.courseId = courseId;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = null;
            try {
                NetworkClient networkClient = NetworkClient.INSTANCE;
                String url = AppUtils.baseUrl + "course/card/actions/actions.php?";
                HashMap<String, Object> map = new HashMap<>();
                map.put("action", "deleteDiscussion");
                map.put("discussionId", String.valueOf(discussionId));
                // Same endpoint and flow as ApproveTopicTask, but with the deleteDiscussion action
                // and fromApproval set to 1.
                map.put("fromApproval", "1");
                map.put("cid", String.valueOf(courseId));
                response = networkClient.doPostRequest(url, 1, map, null, true);
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.showGenericError(getActivity());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                AppUtils.showGenericError(getActivity());
                return;
            }

            try {
                JSONObject jo = new JSONObject(result);
                // Success handling matches ApproveTopicTask: the first matching row goes, and the
                // empty state shows when the list empties.
                if (jo.has("status") && jo.optInt("status", 0) == 200) {

                    // remove deleted discussion from list
                    for (int i = 0; i < topics.size(); i++) {
                        if (topics.get(i).getDiscussionId() == discussionId) {

                            topics.remove(i);

                            adapter.notifyDataSetChanged();

                            if (topics.size() == 0) {
                                topicsRecycler.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(getActivity());
            }

        }
    }

    protected class TopicsLoadTask extends AsyncTask<String, Void, String> {

        /**
         * Appended to once in doInBackground; an AsyncTask instance executes only once, so each
         * instance builds one URL.
         */
        StringBuilder url = new StringBuilder();
        /**
         * Left at zero by every constructor that takes no offset, which selects the first-page
         * branch in doInBackground.
         */
        private int offset;
        private int courseId;
        private String mode;
        /**
         * Only the course constructors set this; for group tasks it stays false.
         */
        private boolean onlyApproval;
        private int groupId;
        private String sortBy;
        private String direction;
        private String search;


        /**
         * Five constructors match the call sites: course first page, course first page by approval
         * state, group first page with sort and search, and the course and group load-more forms
         * with an offset.
         */
        public TopicsLoadTask(int courseId, String mode) {
            this.courseId = courseId;
            this.mode = mode;
        }

        public TopicsLoadTask(int courseId, boolean onlyApproval, String mode) {
            this.courseId = courseId;
            this.onlyApproval = onlyApproval;
            this.mode = mode;
        }

        public TopicsLoadTask(int groupId, String sortBy, String direction, String search, String mode) {
            this.groupId = groupId;
            this.sortBy = sortBy;
            this.direction = direction;
            this.search = search;
            this.mode = mode;

        }

        public TopicsLoadTask(int offset, int courseId, boolean onlyApproval, String mode) {
            this.offset = offset;
            this.courseId = courseId;
            this.onlyApproval = onlyApproval;
            this.mode = mode;
        }

        public TopicsLoadTask(int offset, int groupId, String mode, String sortBy, String direction, String search) {
            this.offset = offset;
            this.groupId = groupId;
            this.mode = mode;
            this.sortBy = sortBy;
            this.direction = direction;
            this.search = search;
        }

        @Override
        protected String doInBackground(String... params) {

            // Builds the query by appending to offset=. Example: offset 20 for group 7 sorted by
            // update_date DESC gives
            // offset=20&action=get_topics_group&groupId=7&sortBy=update_date&direction=DESC, plus
            // an encoded search when one is set.
            url.append(AppUtils.baseUrl + "mobile/discussionBoard.php?offset=");

            if (offset > 0) {
                if (groupId > 0) {
                    url.append(offset + "&action=get_topics_group&groupId=" + groupId + "&sortBy=" + sortBy + "&direction=" + direction);
                    if (search != null && !search.isEmpty())
                        url.append("&search=" + Uri.encode(search));
                } else
                    url.append(offset + "&action=get_topics&courseId=" + courseId + "&onlyApproval=" + onlyApproval + sortAndSearch());
            } else {
                // On the first page the approval flag is checked before groupId; course branches
                // take sort and search from the fragment's current filter and searchText through
                // sortAndSearch, not from task fields.
                if (onlyApproval) {
                    url.append("0&action=get_topics&courseId=" + courseId + "&onlyApproval=" + onlyApproval + sortAndSearch());
                } else {
                    if (groupId > 0) {
                        url.append("0&action=get_topics_group&groupId=" + groupId + "&sortBy=" + sortBy + "&direction=" + direction);
                        if (search != null && !search.isEmpty())
                            url.append("&search=" + Uri.encode(search));
                    } else {
                        url.append("0&action=get_topics&courseId=" + courseId + sortAndSearch());
                    }
                }
            }
            // Runs off the main thread; the raw body, or null, goes to onPostExecute.
            return NetworkClient.INSTANCE.doGetRequest(url.toString(), true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Unlocks the pending switch whatever the outcome of the request.
            pendingSwitch.setClickable(true);
            if (result == null) {
                // request failed: the spinner goes and the next scroll may try again
                AppUtils.showGenericError(getActivity());
                adapter.setLoading(false);
                progressBar.setVisibility(View.GONE);
                return;
            }

            try {
                JSONObject jo = new JSONObject(result);
                // Metadata is read first; a JSON error here is only logged, and topic parsing
                // below still runs on the same text.
                if (jo.has("pendingTopics")) {
                    pendingTopics = jo.optInt("pendingTopics", -1);
                    pendingLayout.setVisibility(pendingTopics != -1 ? View.VISIBLE : View.GONE);
                }
                if (jo.has("more"))
                    hasMore = jo.optBoolean("more", false);
                // A more flag under general overrides the top-level one when both are present.
                if (jo.has("general")) {
                    JSONObject jobj = new JSONObject(result).getJSONObject("general");
                    if (jobj.has("more")) hasMore = jobj.optBoolean("more", false);
                }
                if (jo.has("lectures")) {
                    // When the response has no lectures array the previous count is kept.
                    lectureCount = jo.getJSONArray("lectures").length();
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            adapter.setLoading(false);

            // First mode replaces the whole list; any other mode appends a page to it.
            if (mode.equals("first")) {
                ArrayList<Topic> newTopics = TopicParser.parseTopics(result);
                // Null means the body did not parse into topics, so an error shows along with the
                // empty state; an empty page shows the empty state alone.
                if (newTopics == null) {
                    AppUtils.showGenericError(getActivity());
                    hasMore = false;
                    topicsRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                } else if (newTopics.isEmpty()) {
                    hasMore = false;
                    topicsRecycler.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                } else {

                    topics.clear();
                    topics.addAll(newTopics);
                    // A new adapter is built and attached on each first load, using the fragment
                    // field since this here is the task.
                    adapter = new TopicAdapter(getContext(), topics, fragment, (groupId <= 0), (groupId <= 0));
                    adapter.setLoading(false);
                    topicsRecycler.setAdapter(adapter);

                    progressBar.setVisibility(View.GONE);
                    topicsRecycler.setVisibility(View.VISIBLE);
                    emptyState.setVisibility(View.GONE);
                }

            } else {
                // Append mode: an empty or unparsable page ends paging by clearing hasMore.
                ArrayList<Topic> newTopics = TopicParser.parseTopics(result);
                if (newTopics != null && newTopics.size() > 0) {
                    topics.addAll(newTopics);
                    hasMore = !(newTopics.size() == 0);
                } else hasMore = false;
                adapter.notifyDataSetChanged();
            }

            // Sort chips are refreshed only on group boards.
            if (groupId > 0)
                refreshSortChips();

        }
    }

    /**
     * Fetches one topic from the URL built in onStart and swaps the fresh copy into the shared
     * list.
     */
    protected class TopicInfoTask extends AsyncTask<String, Void, String> {

        private Topic topic;

        TopicInfoTask(Topic topic) {

            this.topic = topic;
        }

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];// the first param is the request url
            return NetworkClient.INSTANCE.doGetRequest(url, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                AppUtils.showGenericError(getActivity());
                return;
            }

            try {
                JSONObject jo = new JSONObject(result);
                JSONObject infoJo = jo.getJSONObject("info");
                Topic updatedTopic = TopicParser.parseTopic(infoJo);

                // Matches on both lecture id and discussion id and replaces each match at the same
                // index, so list order is kept.
                for (int i = 0; i < topics.size(); i++) {
                    if (topics.get(i).getLectureId() == updatedTopic.getLectureId() &&
                            topics.get(i).getDiscussionId() == updatedTopic.getDiscussionId()) {
                        topics.remove(i);
                        topics.add(i, updatedTopic);
                    }
                }
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                // Any failure, including a missing info object, is logged and shown as a generic
                // error.
                AppUtils.logException(e);
                AppUtils.showGenericError(getActivity());
            }
        }
    }

    @Override
    public void onApproveTopic(final int position) {
        // The discussion id is read from the current list position only when the user confirms.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new ApproveTopicTask(topics.get(position).getDiscussionId(), getArguments().getInt("courseId")).execute();

                    }
                })
                .setNegativeButton(AppUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onDeleteApprovalTopic(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same confirm flow as onApproveTopic, but running the approval-queue
                        // delete.
                        new DeleteApprovalTopicTask(topics.get(position).getDiscussionId(), getArguments().getInt("courseId")).execute();
                    }
                })
                .setNegativeButton(AppUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void onDeleteTopic(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // post remove topic

                        String url;
                        // Body is JSON: group boards send delete_topic_group with groupId, course
                        // boards delete_topic with courseId, both with discussionId.
                        JSONObject jo = new JSONObject();

                        try {

                            if (groupId > 0) {

                                jo.put("action", "delete_topic_group");
                                jo.put("groupId", groupId);
                                jo.put("discussionId", topics.get(position).getDiscussionId());

                            } else {

                                jo.put("action", "delete_topic");
                                jo.put("courseId", getArguments().getInt("courseId"));
                                jo.put("discussionId", topics.get(position).getDiscussionId());
                            }

                            url = AppUtils.baseUrl + "mobile/discussionBoard.php";
                            // Params go in the order url, JSON body, discussion id as text;
                            // DeleteTopicTask reads them by that index.
                            new DeleteTopicTask().execute(url, jo.toString(), Integer.toString(topics.get(position).getDiscussionId()));

                        } catch (JSONException e) {
                            AppUtils.logException(e);
                        }

                    }
                })
                .setNegativeButton(AppUtils.translate("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    // send delete topic action to API
    protected class DeleteTopicTask extends AsyncTask<String, Void, String> {

        /**
         * Parsed from the third param in doInBackground and used in onPostExecute to find the rows
         * to drop.
         */
        private int discussionId;

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];// the first param is the base url
            String json = params[1];// the second param is the data to send
            discussionId = Integer.parseInt(params[2]);
            // the post request
            return NetworkClient.INSTANCE.doPostRequest(url, 0, null, json, true);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppUtils.log(result);
            if (result == null) {
                AppUtils.showGenericError(getActivity());
                return;
            }

            try {
                JSONObject jo = new JSONObject(result);
                // Success here means result equals success, unlike the approval tasks, which check
                // status 200.
                if (jo.has("result") && jo.getString("result").equals("success")) {

                    // remove deleted discussion from list
                    for (int i = 0; i < topics.size(); i++) {
                        // For each matching row found, a local updateGroupCard broadcast goes out
                        // before the row is removed.
                        if (topics.get(i).getDiscussionId() == discussionId) {
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("updateGroupCard"));
                            topics.remove(i);
                            adapter.notifyDataSetChanged();
                            if (topics.size() == 0) {
                                topicsRecycler.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
                AppUtils.showGenericError(getActivity());
            }

        }
    }

    @Override
    public void onTopicAdded(Topic addedTopic) {
        // New topics are not added while the list shows only discussions pending approval.
        if (pendingSwitch.isChecked()) return;
        // The new topic goes before the first row without a lecture, so lecture topics stay on
        // top. Example: lecture ids [3, 5, 0, 0] put it at index 2.
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getLectureId() == 0) {
                topics.add(i, addedTopic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // With no such row it is appended at the end, and the adapter is attached in case the list
        // was empty or hidden.
        topics.add(topics.size(), addedTopic);
        if (adapter == null)
            adapter = new TopicAdapter(getContext(), topics, this, (groupId <= 0), (groupId <= 0));
        topicsRecycler.setAdapter(adapter);
        // Marks the appended row as new for the adapter; the list is never empty here, so the
        // position is the last index.
        adapter.setNewItemPosition(topics.size() > 0 ? topics.size() - 1 : 0);
        adapter.notifyDataSetChanged();
        topicsRecycler.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
    }

    /**
     * One sorting group keyed sort with six options: alphabetical, update date and creation date,
     * each in ASC and DESC, where the key names the sort field and the value the direction.
     */
    private ArrayList<CurriculumItems> buildSortOptions() {
        ArrayList<CurriculumItems> sortOptions = new ArrayList<>();

        CurriculumItems sortItem = new CurriculumItems();
        sortItem.setKey("sort");
        sortItem.setType("sorting");
        ArrayList<FilterOption> options = new ArrayList<>();
        FilterOption optionAsc = new FilterOption();
        optionAsc.setKey("alphabetical");
        optionAsc.setLabel(AppUtils.translate("Alphabetical"));
        optionAsc.setValue("ASC");

        FilterOption optionDesc = new FilterOption();
        optionDesc.setKey("alphabetical");
        optionDesc.setLabel(AppUtils.translate("Alphabetical"));
        optionDesc.setValue("DESC");

        FilterOption optionUpdateAsc = new FilterOption();
        optionUpdateAsc.setKey("update_date");
        optionUpdateAsc.setLabel(AppUtils.translate("Update Date"));
        optionUpdateAsc.setValue("ASC");
        FilterOption optionUpdateDesc = new FilterOption();
        optionUpdateDesc.setKey("update_date");
        optionUpdateDesc.setLabel(AppUtils.translate("Update Date"));
        optionUpdateDesc.setValue("DESC");

        FilterOption optionCreateAsc = new FilterOption();
        optionCreateAsc.setKey("creation_date");
        optionCreateAsc.setLabel(AppUtils.translate("Creation Date"));
        optionCreateAsc.setValue("ASC");
        FilterOption optionCreateDesc = new FilterOption();
        optionCreateDesc.setKey("creation_date");
        optionCreateDesc.setLabel(AppUtils.translate("Creation Date"));
        optionCreateDesc.setValue("DESC");

        options.add(optionAsc);
        options.add(optionDesc);

        options.add(optionUpdateAsc);
        options.add(optionUpdateDesc);
        options.add(optionCreateAsc);
        options.add(optionCreateDesc);

        sortItem.setOptions(options);
        sortOptions.add(sortItem);
        return sortOptions;
    }

    @Override
    public void onFilterApplied(CurriculumModel model, ArrayList<CurriculumItems> list) {
        // The filter screen reports choices in the params map; copying them into the fields keeps
        // getSortBy and getSortDirection, which every request reads, in step.
        if (model.getParams().containsKey("sort"))
            model.setSortDirection(model.getParams().get("sort"));
        if (model.getParams().containsKey("sortBy"))
            model.setSortBy(model.getParams().get("sortBy"));
        filter = model;

        // Reloads from offset 0 and keeps the current search text.
        if (groupId > 0)
            new TopicsLoadTask(groupId, filter.getSortBy(), filter.getSortDirection(), searchText, "first").execute();
        else
            new TopicsLoadTask(courseId, pendingSwitch.isChecked(), "first").execute();
    }

    /** The current sort and search as parameters of the course request. */
    private String sortAndSearch() {
        String query = "&sortBy=" + filter.getSortBy() + "&direction=" + filter.getSortDirection();
        // Example: update_date, DESC and search text a b give
        // &sortBy=update_date&direction=DESC&search=a%20b; with no search text the last part is
        // left off.
        return searchText == null || searchText.isEmpty() ? query : query + "&search=" + Uri.encode(searchText);
    }

    private void refreshSortChips() {
        // Builds chips from the chosen params against the same option list the filter screen
        // shows.
        sortChips = CurriculumItems.buildOptions(filter.getParams(), buildSortOptions());

        if (sortChips != null && !sortChips.isEmpty()) {
            // The adapter and horizontal layout are set up only once; later calls just swap in the
            // new chips.
            if (sortAdapter == null) {
                sortAdapter = new OptionsAdapter();
                LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                sortList.setNestedScrollingEnabled(false);
                sortList.setLayoutManager(lm);
                sortList.setAdapter(sortAdapter);
            }
            sortAdapter.setItems(sortChips);
            // The chip strip shows only while there is at least one chip.
            listContainer.setVisibility(View.VISIBLE);
        } else
            listContainer.setVisibility(View.GONE);
    }
}
