/*
 * Shows a paged list of polls for a group, or standalone polls when no group id was given.
 * onActivityCreated starts the first fetch and registers for poll-update broadcasts. LoadPollsTask
 * fetches a page off the main thread and appends the parsed QuizSummary items to the polls list
 * the adapter also uses. It then stores the next offset and hasMore, and updateListView creates
 * the adapter once and refreshes it afterwards. Reaching the end of the list calls onLoadMore for
 * the next page. Tapping a poll opens Activity_Poll when the poll can be taken or its results
 * viewed, and broadcasts replace a listed poll in place.
 */
package polls;

import app.ViewIds;
import app.LayoutIds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.polls.Activity_Poll;
import core.schoox.utils.LoadMoreListView;
import core.schoox.utils.AppUtils;
import core.schoox.utils.NetworkClient;

import java.util.ArrayList;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lecture.QuizSummary;

import poll.PollDetails;

public class PollFragment extends Fragment implements LoadMoreListView.LoadMoreListener, PollAdapter.PollSelectListener
{
    private ProgressBar progressBar;
    private RecyclerView pollList;
    private PollAdapter adapter;
    private EditText searchBox;
    private Button emptyButton;

    private String pollsUrl = AppUtils.baseUrl + "mobile/polls.php";

    /**
     * The adapter uses this list as its backing list. Pages are appended here and broadcasts
     * overwrite entries, so it must hold only QuizSummary items.
     */
    private ArrayList polls = new ArrayList();

    /**
     * Both stay 0 when the fragment has no arguments, and become -1 when a key is missing. A
     * groupId of -1 selects the standalone request and marks opened polls as standalone.
     */
    private int acadId;
    private int groupId;

    /**
     * This comes from the last response. False stops further page requests and disables load-more
     * in the adapter.
     */
    private boolean hasMore;
    private String searchText = "";

    /**
     * The server reports where the next page starts, and each request sends this value back.
     */
    private int offset = 0;

    /**
     * The task takes one argument, the full request URL. doInBackground returns the raw response
     * text, and onPostExecute handles it on the main thread, where handleResponse treats null as a
     * failure.
     */
    private class LoadPollsTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            return requestPolls((String[]) params);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object response)
        {
            handleResponse((String) response);
        }

        protected String requestPolls(String... params)
        {
            String data = NetworkClient.INSTANCE.doGetRequest(params[0], true);

            AppUtils.log(data);

            return data;
        }

        protected void handleResponse(String response)
        {
            // Both loading indicators are hidden before the response is checked, so they clear on
            // success and on every failure path. The adapter is still null until the first
            // successful response reaches updateListView.
            progressBar.setVisibility(View.GONE);
            if (adapter != null)
                adapter.hideFooter();

            try
            {
                if (response == null)
                {
                    AppUtils.showGenericError(getActivity());
                    return;
                }

                JSONObject json = new JSONObject(response);

                if (json.has("data"))
                {
                    // Each page's items are appended, not replaced, so the list grows page by
                    // page. A "data" value that is not an array ends in the generic error through
                    // the catch below.
                    for (int i = 0; i < json.optJSONArray("data").length(); i++)
                        polls.add(QuizSummary.parse(json.optJSONArray("data").optJSONObject(i)));
                }

                // For example, {"hasMore":true,"sqlOffset":20} keeps paging on, and the next
                // request sends offset=20.
                hasMore = json.has("hasMore") && json.optBoolean("hasMore", false);
                // a missing offset or -1 starts again from 0
                offset = json.has("sqlOffset") && json.optInt("sqlOffset") != -1 ? json.optInt("sqlOffset") : 0;

                updateListView();
            }
            catch (Exception e)
            {
                AppUtils.logException(e);
                AppUtils.showGenericError(getActivity());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            acadId = getArguments().getInt("acadId", -1);
            groupId = getArguments().getInt("groupId", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.fragment_polls, container, false);

        searchBox = (EditText) view.findViewById(ViewIds.search_box);
        pollList = (RecyclerView) view.findViewById(ViewIds.poll_list);
        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);

        emptyButton = (Button) view.findViewById(ViewIds.empty_button);
        emptyButton.setText(AppUtils.translate("No Polls available"));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here, after onCreateView has bound the views that handleResponse and
        // updateListView use.
        loadPolls();

        IntentFilter filter = new IntentFilter();
        filter.addAction("update-standalone-poll");
        filter.addAction("update-group-poll");

        // The receiver stays registered until onDestroy, so updates sent while another screen is
        // on top still reach the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("acadId", acadId);
        outState.putInt("groupId", groupId);
    }

    private void updateListView()
    {
        // The first call builds the layout manager and the adapter. Later calls only notify,
        // because the adapter already holds this same polls list.
        if (pollList.getAdapter() == null)
        {
            pollList.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            pollList.setLayoutManager(mLayoutManager);

            adapter = new PollAdapter(pollList, polls, getActivity(), this, this);
            pollList.setAdapter(adapter);
        }
        else
        {
            adapter.notifyDataSetChanged();
        }

        // An empty list shows the empty button in its place. INVISIBLE keeps the list's layout
        // space.
        if (polls == null || polls.isEmpty())
        {
            emptyButton.setVisibility(View.VISIBLE);
            pollList.setVisibility(View.INVISIBLE);
        }
        else
        {
            emptyButton.setVisibility(View.INVISIBLE);
            pollList.setVisibility(View.VISIBLE);
        }

        if (!hasMore)
            adapter.disableLoadMore();
    }

    private void loadPolls()
    {
        // For example, groupId 5, acadId 3, an empty search and offset 0 give
        // polls.php?action=getGroupPolls&groupId=5&acadId=3&search=&offset=0 after the base URL.
        new LoadPollsTask().execute(new String[]{pollsUrl + (groupId != -1 ? "?action=getGroupPolls&groupId=" + groupId : "?action=getStandAlonePolls2") + "&acadId="
                + acadId + "&search=" + searchText + "&offset=" + offset});
    }

    @Override
    public void onPollSelected(QuizSummary poll)
    {
        // A poll opens if it can be taken or its results viewed. Only when both are false is a
        // message shown instead.
        if (!poll.isCanTakePoll() && !poll.canViewStats())
        {
            AppUtils.showMessage(getActivity(), AppUtils.translate("This poll is not available"));
            return;
        }

        openPoll(poll);
    }

    private void openPoll(QuizSummary poll)
    {
        // The summary is copied into PollDetails: getTitle4 becomes the description, getProgress
        // the question count and isUnlocked the completed flag. This matches how the adapter
        // labels the rows.
        PollDetails pollDetails = new PollDetails();

        pollDetails.setTitle(poll.getTitle());
        pollDetails.setId(poll.getId());
        pollDetails.setDescription(poll.getTitle4());
        pollDetails.setQuestionCount(poll.getProgress());
        pollDetails.setCompleted(poll.isUnlocked());
        pollDetails.setCanViewResults(poll.canViewStats());
        pollDetails.setOpen(poll.isCanTakePoll());

        Intent intent = new Intent(getActivity(), Activity_Poll.class);
        intent.putExtra("poll", pollDetails);
        intent.putExtra("isStandalone", groupId == -1);

        getActivity().startActivity(intent);
    }

    @Override
    public void onLoadMore()
    {
        // This sends the same request as loadPolls, using the offset saved from the last response.
        if (hasMore)
            new LoadPollsTask().execute(new String[]{pollsUrl + (groupId != -1 ? "?action=getGroupPolls&groupId=" + groupId : "?action=getStandAlonePolls2") + "&acadId="
                    + acadId + "&search=" + searchText + "&offset=" + offset});

        else
            adapter.disableLoadMore();
    }

    // replaces the list entry of a poll whose status was updated elsewhere
    private BroadcastReceiver updateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Polls are matched by id, and the first match is replaced with the received object. A
            // poll that is not in the list changes nothing, though the list is still refreshed.
            QuizSummary poll = (QuizSummary) intent.getSerializableExtra("pollStatus");

            for (int i = 0; i < polls.size(); i++)
            {
                if (poll.getId() == ((QuizSummary) polls.get(i)).getId())
                {
                    polls.set(i, poll);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }
    };
}
