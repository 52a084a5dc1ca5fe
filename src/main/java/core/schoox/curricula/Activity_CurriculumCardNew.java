/*
 * Displays a learning path: a header with cover image, title and archived marker, plus tabs whose
 * list comes from the view model's header response. onCreate reads the curriculum id, progress and
 * invitation id from intent extras or the saved bundle, hands them to CurriculumViewModel, and
 * initViews registers observers before calling loadCurriculum. On a 200 response showLearningPath
 * either shows the archived message or calls populateTabs, which builds a ViewPager2 joined to the
 * TabLayout; on tablet layouts the first tab goes into a fixed side pane instead. Each pager tab's
 * data is requested at most once per load through loadTabData's flags. Enrolling, dropping out and
 * completed prerequisites call resetContent, which tears the pager down and loads everything
 * again.
 */
package core.schoox.curricula;

import app.DrawableIds;
import app.LayoutIds;
import app.ViewIds;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.course.list.PendingApprovalResponse;
import app.course.list.TabbedHeaderResponse;
import app.course.list.TitledItem;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.squareup.picasso.Picasso;

import core.schoox.Activity_Home;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.RoundedImageView;
import core.schoox.utils.SchooxActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class Activity_CurriculumCardNew extends SchooxActivity implements CurriculumPrerequisitesFragment.PrerequisitesListener {

    private long curriculumId;
    private long invitationId;
    private Bundle savedArgs;
    private CurriculumPagerAdapter pagerAdapter;
    private TabbedHeaderResponse learningPath;
    private TabLayout tabLayout;
    private TabLayoutMediator tabMediator;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private ViewPager2 viewPager;
    private ProgressBar loadingBar;
    private LinearLayout emptyLayout;
    private TextView emptyMessage;
    private ArrayList sections;
    /**
     * initialProgress keeps the launch value; currentProgress follows successful overview
     * responses, and the back handler compares the two.
     */
    private double initialProgress, currentProgress;
    private RoundedImageView coverImage;
    private TextView titleText, archivedLabel;
    private LinearLayout subtitleLayout;
    private RelativeLayout headerLayout;
    private CurriculumViewModel viewModel;

    private FrameLayout tabletContainer;
    private LinearLayout leftPanel, rightPanel;

    /**
     * Each flag is set when its tab's data is first requested and cleared by resetContent, so
     * selecting a page again does not repeat the request.
     */
    private boolean detailsLoaded = false;
    private boolean stepsLoaded = false;
    private boolean supplementalLoaded = false;
    private boolean prerequisitesLoaded = false;
    private boolean metricsLoaded = false;
    private boolean manageLoaded = false;
    /**
     * True when the inflated layout contains tabletContainer; set in initViews.
     */
    private boolean hasTabletLayout = false;
    /**
     * Set after enrollment or drop-out so that leaving refreshes home even when progress did not
     * change.
     */
    private boolean needsRefresh = false;

    /**
     * Only used on tablet layouts. Full width hides the right panel and lets the left one fill the
     * row; otherwise the left panel is fixed at 384dp and the right panel is shown.
     */
    private void setFullWidth(boolean fullWidth) {
        LinearLayout.LayoutParams lp;
        if (fullWidth) {
            rightPanel.setVisibility(View.GONE);
            lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            rightPanel.setVisibility(View.VISIBLE);
            lp = new LinearLayout.LayoutParams(
                    AppUtils.dp(384), ViewGroup.LayoutParams.MATCH_PARENT);
        }

        leftPanel.setLayoutParams(lp);
    }

    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // Disabled before delegating, or the dispatcher would call this same callback again
            // instead of the default back handling.
            this.setEnabled(false);
            // Exact double comparison; for example a launch value of 0.4 and a loaded value of 0.6
            // triggers the refresh.
            if (currentProgress != initialProgress || needsRefresh) {
                notifyHomeRefresh();
            }
            getOnBackPressedDispatcher().onBackPressed();
        }
    };

    private void bindHeader(String imageUrl, String headerTitle, boolean isArchived) {

        // nullIfEmpty turns "" into null because Picasso throws on an empty path, while null just
        // shows the placeholder.
        Picasso.get()
                .load(AppUtils.nullIfEmpty(imageUrl))
                .fit()
                .placeholder(DrawableIds.curriculum_placeholder)
                .error(DrawableIds.curriculum_placeholder)
                .into(coverImage);

        titleText.setText(headerTitle);

        subtitleLayout.setVisibility(isArchived ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps a tab id to a new fragment; "metrics" and "performance" share the skills fragment, and
     * unknown ids get the details fragment.
     */
    private Fragment createTabFragment(String id, String title) {
        switch (id) {
            case "details":
                return CurriculumFragment.newInstance();
            case "supplemental":
                return SupplementalMaterialsFragment.newInstance();
            case "prerequisites":
                return CurriculumPrerequisitesFragment.newInstance(this);
            case "metrics":
            case "performance":
                return CurriculumSkillsFragment.newInstance();
            case "manage":
                return CurriculumOptionsFragment.newInstance();
            case "steps":
                return CurriculumStepsFragment.newInstance();
            default:
                return CurriculumFragment.newInstance();
        }
    }

    private void populateTabs(TabbedHeaderResponse data) {
        // The pager adapter and the tab titles read this same list, so removing an item below
        // shifts every pager index.
        sections = data.getTabs();

        if (sections.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            // With no tabs, everything including the tablet pane is hidden and only the empty
            // message remains.
            if (hasTabletLayout) {
                tabletContainer.setVisibility(View.GONE);
            }

            return;
        }

        emptyLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);

        if (hasTabletLayout) {
            tabletContainer.setVisibility(View.VISIBLE);
        }

        if (hasTabletLayout) {
            // load first tab into tablet pane, load its data, then remove it from list
            TitledItem firstTab = (TitledItem) sections.get(0);

            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(ViewIds.tabletContainer,
                    createTabFragment(firstTab.getId(), data.getTitle()));
            tx.commit();

            // Loaded directly rather than through loadTabData, because this tab is about to leave
            // sections and could not be reached by index.
            loadSection(firstTab.getId());

            sections.remove(0);

            // A single tab means nothing is left for the pager, so the left panel takes the full
            // width and the pager setup is skipped.
            boolean expand = sections.size() == 0;
            setFullWidth(expand);
            if (expand) return;
        }

        // Keeps every page alive so that switching tabs never recreates a page.
        viewPager.setOffscreenPageLimit(sections.size());

        // Kept so that resetContent can unregister it before the tabs are populated again.
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                loadTabData(position);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        pagerAdapter = new CurriculumPagerAdapter(this, sections, curriculumId, data.getTitle());

        viewPager.setAdapter(pagerAdapter);

        tabMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(((TitledItem) sections.get(position)).getTitle());
            }
        });

        tabMediator.attach();
        // Called after attach so the tabs exist when the selected page is set.
        selectCurrentTab(sections);
    }

    private void initViews() {

        setToolbarTitle(AppUtils.translate("Learning path"));

        headerLayout = findViewById(ViewIds.header);

        loadingBar = findViewById(ViewIds.loadingBar);
        loadingBar.setVisibility(View.VISIBLE);

        coverImage = findViewById(ViewIds.coverImage);

        titleText = findViewById(ViewIds.titleText);

        viewPager = findViewById(ViewIds.viewPager);
        tabLayout = findViewById(ViewIds.tabs);

        emptyLayout = findViewById(ViewIds.emptyLayout);

        emptyMessage = findViewById(ViewIds.emptyMessage);
        emptyMessage.setText(AppUtils.translate("No data to show"));

        subtitleLayout = findViewById(ViewIds.subtitleLayout);

        archivedLabel = findViewById(ViewIds.archivedLabel);
        archivedLabel.setText(AppUtils.translate("Archived"));

        // The container's presence in the layout is the only tablet check used.
        hasTabletLayout = findViewById(ViewIds.tabletContainer) != null;

        if (hasTabletLayout) {
            leftPanel = findViewById(ViewIds.left_panel);
            rightPanel = findViewById(ViewIds.right_panel);
            tabletContainer = findViewById(ViewIds.tabletContainer);
        }

        // Null shows the empty state; a loading value shows only the progress bar; a finished 200
        // shows the path; other finished responses show an error dialog or a generic error along
        // with the empty state.
        viewModel.headerLive.observe(this, new Observer<TabbedHeaderResponse>() {
            @Override
            public void onChanged(TabbedHeaderResponse data) {
                if (data == null) {
                    showLearningPath(null);
                    return;
                }

                loadingBar.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);

                if (!data.isLoading()) {
                    if (data.getStatusCode() == 200) {
                        showLearningPath(data);
                    } else if (AppUtils.nullIfEmpty(data.getErrorMessage()) != null) {
                        Dialog d = new AlertDialog.Builder(Activity_CurriculumCardNew.this)
                                .setMessage(data.getErrorMessage())
                                .setPositiveButton(AppUtils.translate("OK"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        getOnBackPressedDispatcher().onBackPressed();
                                    }
                                }).create();
                        // Not cancelable, so the only way out is OK, which also leaves the screen
                        // through the back dispatcher and backCallback.
                        d.setCancelable(false);
                        d.show();
                        showLearningPath(null);
                    } else {
                        AppUtils.showGenericError(Activity_CurriculumCardNew.this);
                        showLearningPath(null);
                    }
                }
            }
        });

        viewModel.enrollLive.observe(this, new Observer<PendingApprovalResponse>() {
            @Override
            public void onChanged(PendingApprovalResponse newInviteData) {
                // Only a successful enrollment acts. The broadcast reports the new enrolled and
                // pending-approval state, then the step cache is cleared and the whole screen
                // reloads.
                if (newInviteData.isSuccess()) {
                    needsRefresh = true;
                    LocalBroadcastManager.getInstance(Activity_CurriculumCardNew.this).sendBroadcast(
                            new Intent("updateCurricula")
                                    .putExtra("curriculumId", curriculumId)
                                    .putExtra("curriculumEnrolled", newInviteData.isSuccess())
                                    .putExtra("pendingApproval", newInviteData.isPendingApproval())
                    );
                    clearProgressCache();
                    resetContent();
                }
            }
        });

        viewModel.dropOutLive.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean becameNotEnrolled) {
                // Null values are ignored; false leaves the screen unchanged.
                if (becameNotEnrolled == null) return;

                if (becameNotEnrolled) {
                    needsRefresh = true;
                    LocalBroadcastManager.getInstance(Activity_CurriculumCardNew.this).sendBroadcast(
                            new Intent("updateCurricula")
                                    .putExtra("curriculumId", curriculumId)
                                    .putExtra("curriculumEnrolled", false)
                    );
                    clearProgressCache();
                    resetContent();
                }
            }
        });

        viewModel.overviewLive.observe(Activity_CurriculumCardNew.this, data -> {

            if(data == null) return;

            // Progress is taken only from finished 200 responses, so a failed or loading overview
            // keeps the previous value.
            if (!data.isLoading() && data.getStatusCode() == 200){
                currentProgress = data.getProgress();
            }
        });

        // Shows the placeholder image and an empty title until the header arrives.
        bindHeader(null, "", false);

        // Loading starts only after every observer above is registered.
        viewModel.loadCurriculum();
    }

    private void resetContent() {

        // Clears only the local invitation id.
        invitationId = 0;

        emptyLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        if (hasTabletLayout) {
            tabletContainer.setVisibility(View.GONE);
        }

        // Reset so that each tab requests its data again after the reload.
        prerequisitesLoaded = false;
        stepsLoaded = false;
        supplementalLoaded = false;
        metricsLoaded = false;
        manageLoaded = false;
        detailsLoaded = false;

        // The adapter is dropped before the mediator is detached and the page callback removed,
        // and its cached fragment references are cleared so nothing from the old pages is handed
        // out again.
        viewPager.setAdapter(null);
        viewPager.clearDisappearingChildren();

        if (tabMediator != null) {
            tabMediator.detach();
        }

        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }

        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter = null;
        }

        // The new header response reaches showLearningPath and populateTabs again through
        // headerLive.
        viewModel.loadCurriculum();
    }

    /**
     * Empties the step list in stepsLive's current value in place, without posting a new value;
     * each level is null-checked.
     */
    private void clearProgressCache() {
        if (viewModel.stepsLive != null && viewModel.stepsLive.getValue() != null) {

            if (viewModel.stepsLive.getValue().getSteps() != null) {
                viewModel.stepsLive.getValue().getSteps().clear();
            }
        }
    }

    /**
     * Keeps one fragment per known tab id and returns that cached instance on every createFragment
     * call until clearFragments runs.
     */
    class CurriculumPagerAdapter extends FragmentStateAdapter {

        private long curriculumId;
        private String title;
        private ArrayList sections;

        private CurriculumFragment detailsFragment;
        private SupplementalMaterialsFragment supplementalFragment;
        private CurriculumPrerequisitesFragment prerequisitesFragment;
        private CurriculumStepsFragment stepsFragment;
        private CurriculumSkillsFragment metricsFragment;
        private CurriculumOptionsFragment manageFragment;

        CurriculumPagerAdapter(FragmentActivity activity, ArrayList tabs, long id, String title) {
            super(activity);
            this.curriculumId = id;
            this.title = title;
            this.sections = tabs;
        }

        public void clearFragments() {
            detailsFragment = null;
            supplementalFragment = null;
            prerequisitesFragment = null;
            stepsFragment = null;
            metricsFragment = null;
            manageFragment = null;
        }

        @Override
        public int getItemCount() {
            // Reads the shared sections list, so on tablets the count excludes the tab shown in
            // the side pane.
            return sections.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int pos) {

            switch (((TitledItem) sections.get(pos)).getId()) {
                case "details":
                    if (detailsFragment == null) {
                        detailsFragment = CurriculumFragment.newInstance();
                    }
                    return detailsFragment;

                case "supplemental":
                    if (supplementalFragment == null) {
                        supplementalFragment = SupplementalMaterialsFragment.newInstance();
                    }
                    return supplementalFragment;

                case "prerequisites":
                    if (prerequisitesFragment == null) {
                        prerequisitesFragment = CurriculumPrerequisitesFragment.newInstance(Activity_CurriculumCardNew.this);
                    }
                    return prerequisitesFragment;

                case "steps":
                    if (stepsFragment == null) {
                        stepsFragment = CurriculumStepsFragment.newInstance();
                    }
                    return stepsFragment;

                case "performance":
                case "metrics":
                    if (metricsFragment == null) {
                        metricsFragment = CurriculumSkillsFragment.newInstance();
                    }
                    return metricsFragment;

                case "manage":
                    if (manageFragment == null) {
                        manageFragment = CurriculumOptionsFragment.newInstance();
                    }
                    return manageFragment;

                // An unknown id falls back to the details fragment, as in createTabFragment.
                default:
                    return CurriculumFragment.newInstance();
            }
        }
    }

    /**
     * Case-insensitive match against the header's selected tab; for example "Steps" matching id
     * "steps" at index 1 loads index 1 and scrolls there. With no match, index 0 is loaded and the
     * pager is not moved. The flags stop a later onPageSelected for the same tab from requesting
     * again.
     */
    private void selectCurrentTab(ArrayList sections) {
        for (int i = 0; i < sections.size(); i++) {
            if (((TitledItem) sections.get(i)).getId().equalsIgnoreCase(learningPath.getSelectedTab())) {
                loadTabData(i);
                viewPager.setCurrentItem(i, true);
                return;
            }
        }

        loadTabData(0);
    }

    /**
     * Sets the app-wide refresh flag and also broadcasts ACTION_REFRESH_HOME with refresh=true.
     */
    private void notifyHomeRefresh() {
        Application_Schoox.getInstance().setRefreshHome(true);
        Intent intent = new Intent(Activity_Home.ACTION_REFRESH_HOME);
        intent.putExtra("refresh", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showLearningPath(TabbedHeaderResponse data) {

        // Stored for selectCurrentTab, which reads the selected tab from it.
        learningPath = data;

        if (data != null) {
            viewModel.setName(learningPath.getTitle());
            // An archived path shows only the archived message and never builds tabs.
            if (learningPath.isArchived()) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyMessage.setText(AppUtils.translate("This learning path is archived"));
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                populateTabs(learningPath);
            }

            // The header is bound after the tabs, with the archived marker tied to the same flag.
            bindHeader(learningPath.getImage(), learningPath.getTitle(), learningPath.isArchived());

        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrerequisitesCompleted() {
        // Completed prerequisites can change which tabs and data apply, so the whole screen
        // reloads.
        resetContent();
    }

    // ----------------------------------------------------------------------
    // Activity Lifecycle
    // ----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_learning_path);

        viewModel = new ViewModelProvider(this).get(CurriculumViewModel.class);

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // After recreation only "id" is in the bundle, so progress reads 0.0 and invId 0 there.
        if (savedInstanceState == null) {
            savedArgs = getIntent().getExtras();
        } else {
            savedArgs = savedInstanceState;
        }

        curriculumId = savedArgs.getLong("id");
        initialProgress = savedArgs.getDouble("progress");
        currentProgress = savedArgs.getDouble("progress");

        invitationId = savedArgs.getLong("invId", 0);

        viewModel.setCurriculumId(curriculumId);
        viewModel.setInvitationId(invitationId);

        // Starts empty until populateTabs replaces it with the response's tabs.
        sections = new ArrayList();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getViewModelStore() != null) {
            getViewModelStore().clear();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("id", curriculumId);
    }

    /**
     * The position indexes the current sections list, which on tablets no longer holds the
     * side-pane tab. Each flag is set before its request, so a second call for the same tab does
     * nothing until resetContent; unknown ids do nothing.
     */
    public void loadTabData(int tabPosition) {
        String tabId = ((TitledItem) sections.get(tabPosition)).getId();

        switch (tabId) {
            case "details":
                if (!detailsLoaded) {
                    detailsLoaded = true;
                    viewModel.loadCurriculumOverviewData();
                }
                break;

            case "supplemental":
                if (!supplementalLoaded) {
                    supplementalLoaded = true;
                    viewModel.loadMaterialFilters();
                }
                break;

            case "prerequisites":
                if (!prerequisitesLoaded) {
                    prerequisitesLoaded = true;
                    viewModel.loadPrerequisites(0);
                }
                break;

            case "steps":
                if (!stepsLoaded) {
                    stepsLoaded = true;
                    viewModel.loadSteps(0, false, 0);
                }
                break;

            case "performance":
            case "metrics":
                if (!metricsLoaded) {
                    metricsLoaded = true;
                    viewModel.loadMetrics(20, 1);
                }
                break;

            case "manage":
                if (!manageLoaded) {
                    manageLoaded = true;
                    viewModel.loadPermissions();
                }
                break;

        }
    }

    /**
     * Uses the same id-to-request mapping without flags, so each call requests again; populateTabs
     * uses it for the side-pane tab on every load.
     */
    public void loadSection(String tabId) {
        switch (tabId) {
            case "details":
                viewModel.loadCurriculumOverviewData();
                break;

            case "supplemental":
                viewModel.loadMaterialFilters();
                break;

            case "prerequisites":
                viewModel.loadPrerequisites(0);
                break;

            case "steps":
                viewModel.loadSteps(0, false, 0);
                break;

            case "performance":
            case "metrics":
                viewModel.loadMetrics(20, 1);
                break;

            case "manage":
                viewModel.loadPermissions();
                break;

        }
    }
}
