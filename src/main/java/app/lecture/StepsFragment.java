/*
 * Screen for editing a course's step configuration. It fetches the configuration through
 * ConfiguratorViewModel, shows the steps in a list that can be reordered by touch, and lets the
 * user switch sequence and scheduler on or off. The loaded CourseSteps is shared state: the result
 * observer assigns it, the switch listeners write their flags into it, and a confirmed save copies
 * the adapter's list into it before saveConfigurator. An errorCode of 0 broadcasts update-course
 * and closes the host activity.
 */
package app.lecture;

import app.LayoutIds;
import app.MenuIds;
import app.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.schoox.utils.AppUtils;
import core.schoox.utils.SchooxAlertDialogFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

public class StepsFragment extends Fragment implements StepsAdapter.UnlockListener, SchooxAlertDialogFragment.ConfirmDialogListener {

    private int courseId;

    private RecyclerView stepsList;
    private RelativeLayout contentLayout;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RelativeLayout emptyLayout;

    private TextView sequenceLabel;
    private Switch sequenceSwitch;
    private View rootView;
    /**
     * Stays null until the first configuratorResult. The switch listeners ignore changes while it
     * is null, and save is offered only once it holds steps.
     */
    private CourseSteps steps;
    /**
     * Set in onCreateView so the anonymous observer, where this means the observer, can hand the
     * fragment to StepsAdapter as its UnlockListener.
     */
    private StepsFragment hostFragment;
    private StepsAdapter adapter;
    private TextView schedulerLabel;
    private TextView availabilityLabel;
    private Switch schedulerSwitch;
    private RelativeLayout schedulerLayout;
    private ConfiguratorViewModel viewModel;


    /**
     * Checked maps to 2 and unchecked to 1. The observer's setChecked also runs this listener when
     * the state actually changes, writing back the value it just showed.
     */
    private CompoundButton.OnCheckedChangeListener sequenceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (steps == null) {
                return;
            }
            if (b) {
                steps.setSequence(2);
            } else {
                steps.setSequence(1);
            }
        }
    };
    /**
     * Besides storing the flag, passes the new value to the adapter's setMode. When the step list
     * is empty the adapter is null, and only the flag changes.
     */
    private CompoundButton.OnCheckedChangeListener schedulerListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (steps == null) {
                return;
            }
            if (b) {
                steps.setScheduler(2);
            } else {
                steps.setScheduler(1);
            }
            if (adapter != null) {
                adapter.setMode(steps.getScheduler());
            }
        }
    };

    /**
     * courseId travels in the arguments Bundle so it survives recreation. onCreateView reads it
     * back with getArguments(), so create the fragment through this method.
     */
    public static StepsFragment newInstance(int courseId) {
        Bundle args = new Bundle();
        StepsFragment fragment = new StepsFragment();
        args.putInt("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the dialog on the child fragment manager, with the menu item id as the request code.
     */
    private void showConfirmDialog(int menuId) {
        SchooxAlertDialogFragment.AlertDialogBuilder confirmBuilder = new SchooxAlertDialogFragment.AlertDialogBuilder()
                .setTag("SchooxAlertDialogFragment")
                .setMessage(AppUtils.translate("This action cannot be undone. Continue?"))
                .setPositiveText(AppUtils.translate("OK"))
                .setNegativeText(AppUtils.translate("Cancel"))
                .setRequestCode(menuId);
        confirmBuilder.build().show(getChildFragmentManager(), "SchooxAlertDialogFragment");
    }

    @Override
    public void onDialogResult(String requestId, boolean result, Serializable data) {
        // Saves only on a positive answer whose requestId equals the tag string set in
        // showConfirmDialog. The adapter's list is copied in first so reordering done in the list
        // is sent. steps and adapter are already set here, because the dialog is only offered
        // after a non-empty result built the adapter.
        if (result) {
            if (requestId.equals("SchooxAlertDialogFragment")) {
                steps.setSteps(adapter.getStepList());
                viewModel.saveConfigurator(courseId, steps);
            }
        }
    }

    @Override
    public void onUnlockDaysError() {
        AppUtils.showMessage(getActivity(), AppUtils.translate("Review errors to submit"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the save action does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_steps, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.fragment_steps, container, false);
        // Scoped to this fragment, so the view model and its LiveData outlive a rebuilt view but
        // not the fragment.
        viewModel = new ViewModelProvider(this).get(ConfiguratorViewModel.class);
        courseId = getArguments().getInt("courseId");
        progressBar = rootView.findViewById(ViewIds.progress_bar);
        emptyLayout = rootView.findViewById(ViewIds.empty_layout);
        emptyText = rootView.findViewById(ViewIds.empty_text);
        emptyText.setTypeface(AppUtils.typeface);
        emptyText.setText(AppUtils.translate("No steps to show"));

        contentLayout = rootView.findViewById(ViewIds.content_layout);
        schedulerLayout = rootView.findViewById(ViewIds.scheduler_layout);
        sequenceSwitch = rootView.findViewById(ViewIds.sequence_switch);
        sequenceSwitch.setOnCheckedChangeListener(sequenceListener);
        sequenceLabel = rootView.findViewById(ViewIds.sequence_label);
        sequenceLabel.setTypeface(AppUtils.typeface);
        sequenceLabel.setText(AppUtils.translate("Sequence is mandatory"));

        schedulerLabel = rootView.findViewById(ViewIds.scheduler_label);
        availabilityLabel = rootView.findViewById(ViewIds.availability_label);
        schedulerSwitch = rootView.findViewById(ViewIds.scheduler_switch);
        schedulerSwitch.setOnCheckedChangeListener(schedulerListener);
        schedulerLabel.setTypeface(AppUtils.typeface);
        schedulerLabel.setText(AppUtils.translate("Scheduler"));
        availabilityLabel.setTypeface(AppUtils.typeface);
        availabilityLabel.setText(AppUtils.translate("Steps will be available after X days"));

        stepsList = rootView.findViewById(ViewIds.steps_list);
        stepsList.setLayoutManager(new LinearLayoutManager(getContext()));
        hostFragment = this;

        // Fetching starts before the observers exist. They are registered in onViewCreated, and
        // LiveData hands them the latest value.
        viewModel.fetchConfigurator(courseId);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving asks for confirmation first; the result arrives in onDialogResult
        if (item.getItemId() == ViewIds.action_save) {
            // A save with nothing loaded, or with an empty step list, is ignored without any
            // message.
            if (steps != null && !steps.getSteps().isEmpty()) {
                showConfirmDialog(item.getItemId());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the view lifecycle so the observers go away with the view and are not duplicated
        // when it is rebuilt.
        viewModel.requestFailed.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer failed) {
                AppUtils.showGenericError(getActivity());
            }
        });

        viewModel.loadingState.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                contentLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                // Every loading change hides the empty view, so it stays visible only if
                // configuratorResult arrives after loading ends.
                emptyLayout.setVisibility(View.GONE);
            }
        });

        viewModel.configuratorResult.observe(getViewLifecycleOwner(), new Observer<CourseSteps>() {
            @Override
            public void onChanged(CourseSteps courseSteps) {
                steps = courseSteps;

                if (steps.getSteps().isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    stepsList.setVisibility(View.GONE);
                    schedulerLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    stepsList.setVisibility(View.VISIBLE);
                    schedulerLayout.setVisibility(View.VISIBLE);
                    // Each result builds a new adapter and touch helper. The adapter keeps the
                    // helper, and the helper is attached only after the adapter is set on the
                    // list.
                    adapter = new StepsAdapter(getActivity(), steps.getSteps(), steps.getScheduler(), hostFragment);
                    StepSwipeCallback callback = new StepSwipeCallback(adapter);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                    adapter.setTouchHelper(touchHelper);
                    stepsList.setAdapter(adapter);
                    touchHelper.attachToRecyclerView(stepsList);
                }

                // Only the value 2 turns a switch on; 1 and the missing-key default 0 both show it
                // off.
                sequenceSwitch.setChecked(steps.getSequence() == 2);
                schedulerSwitch.setChecked(steps.getScheduler() == 2);
            }
        });

        viewModel.errorCode.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer errCode) {
                emptyLayout.setVisibility(View.GONE);
                // -1 shows a generic error and 0 ends the screen; any other code only hides the
                // empty view.
                if (errCode == -1) {
                    AppUtils.showGenericError(getActivity());
                } else if (errCode == 0) {
                    Intent intent = new Intent("update-course");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    getActivity().finish();
                    // Reset after handling so the 0 is not redelivered to a new observer, which
                    // would broadcast and finish again.
                    viewModel.errorCode.setValue(Integer.MAX_VALUE);
                }
            }
        });
    }
}
