/*
 * Shows a paged list of supplemental materials fed by a CurriculumViewModel shared with the
 * activity. Plan filters arrive through materialFiltersLive and reach updateModel, which sets the
 * model and selected ids and starts a search at offset 0. Replies arrive through searchResultsLive
 * and reach showResult, which replaces the list for offset 0 and appends for any later offset.
 * Scrolling near the end asks for the next page, and the filter button opens FilterFragment, whose
 * result returns through onFilterApplied and restarts at offset 0. pageOffset is shared by every
 * request and the reply observer, so it must be set before each search.
 */
package core.schoox.curricula;

import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CurriculumListResponse;
import app.course.list.OptionsAdapter;

import core.schoox.players.WebsiteViewLollipop;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;
import core.schoox.utils.PermissionUtils;
import core.schoox.utils.SchooxActivity;

import java.util.ArrayList;
import java.util.HashMap;

import filters.CourseFilters;
import filters.CurriculumItems;
import filters.CurriculumModel;
import filters.FilterFragment;
import filters.FilterOption;

import lectures.LectureItem;

public class SupplementalMaterialsFragment extends BaseFragment implements LectureAdapter.LectureListener, FilterFragment.FilterListener {
    private LinearLayout emptyView;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Items now shown; the first page replaces it and later pages are added to it, and the adapter
     * is always handed this same list.
     */
    private ArrayList supplementalList;
    private LinearLayoutManager listLayoutManager;
    private LectureAdapter adapter;

    private View contentContainer;
    private ImageView filterButton;
    private RelativeLayout actionBar;
    private RecyclerView languageList;
    private ArrayList languageItems;
    private OptionsAdapter languageAdapter;

    /**
     * Stays null until a plan with details arrives; while it is null the filter button does
     * nothing.
     */
    private ArrayList selectedIds;
    private CurriculumModel model;
    private CurriculumViewModel viewModel;

    /**
     * Taken from the latest finished reply and checked before scrolling asks for another page.
     */
    private boolean hasMore = false;
    /**
     * Offset of the latest request; the reply observer reads it to choose between the full-screen
     * progress bar and the footer, and between replacing and appending.
     */
    private int pageOffset = 0;
    /**
     * Item waiting for the permission result; it is cleared once opened, and after a denial it
     * stays until the next download click overwrites it.
     */
    private LectureItem pendingMaterial;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created.
     */
    private ActivityResultLauncher<String> permissionLauncher =registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> onPermissionResult(result));

    /**
     * Expects pendingMaterial to be set, which both onDownloadClicked and a granted permission
     * result ensure.
     */
    private void openPendingMaterial() {
        openDocument(pendingMaterial);
        pendingMaterial = null;
    }

    private void openDocument(LectureItem material) {
        AppUtils.openFile(getContext(), material.getFileUrl(), material.getTitle(), material.getFileType(), true);
    }

    /**
     * On denial nothing opens and pendingMaterial is kept.
     */
    private void onPermissionResult(Boolean granted) {
        if (!granted) {
            return;
        }
        openPendingMaterial();
    }

    public static SupplementalMaterialsFragment newInstance() {
        SupplementalMaterialsFragment fragment = new SupplementalMaterialsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh horizontal adapter on each call, so every reply redraws the language chips
     * from languageItems.
     */
    private void showLanguageList() {
        if (languageItems == null || languageItems.isEmpty()) {
            languageList.setVisibility(View.GONE);
            return;
        }

        languageList.setVisibility(View.VISIBLE);
        languageAdapter = new OptionsAdapter();
        LinearLayoutManager languageLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        languageList.setNestedScrollingEnabled(false);
        languageList.setLayoutManager(languageLayoutManager);
        languageList.setAdapter(languageAdapter);

        languageAdapter.setItems(languageItems);
    }

    /**
     * off is the offset of the request that produced data; a null reply on the first page shows
     * the empty view, while a null reply on a later page leaves the current list untouched.
     */
    private void showResult(CurriculumListResponse data, int off) {
        if (data == null) {
            if (off == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            return;
        }

        showLanguageList();

        hasMore = data.getHasMore();

        if (off == 0) {
            // Later pages are appended to whatever list this assigns.
            supplementalList = data.getItems();
            if (supplementalList.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setLectures(supplementalList);
            }
        } else {
            // An empty or null later page changes nothing, and hasMore from that reply still
            // decides whether scrolling asks again.
            ArrayList appendItems = data.getItems();
            if (appendItems != null && !appendItems.isEmpty()) {
                supplementalList.addAll(appendItems);
                adapter.setLectures(supplementalList);
            }
        }
    }

    /**
     * Null plan details fall back to params cId "0" and langId "0", hide the filter bar and
     * content, and disable the filter button. The same map is then stored in the model.
     */
    private void updateModel(CourseFilters planDetails) {
        if (planDetails == null) {
            model = new CurriculumModel();
            filterButton.setClickable(false);
            actionBar.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);

            HashMap<String,String> params = new HashMap<>();
            params.put("cId","0");
            params.put("langId", "0");
            // Resetting the offset before searching makes the reply be treated as a first page.
            pageOffset = 0;
            viewModel.searchItems(params,0, "");
            model.setParams(params);
            return;
        }

        filterButton.setClickable(true);
        selectedIds = planDetails.getItems();
        // A plan without a model falls back to an empty CurriculumModel, so getParams below is
        // called on a non-null model.
        model = planDetails.getModel() != null ? planDetails.getModel() : new CurriculumModel();
        moveLanguageFirst();

        actionBar.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);
        pageOffset = 0;
        viewModel.searchItems(model.getParams(),0,"");
    }

    /**
     * Rebuilds the filter chips from the current params and ids and moves the one keyed "langId"
     * to the front.
     */
    private void moveLanguageFirst() {
        languageItems = CurriculumItems.buildOptions(model.getParams(), selectedIds);
        if (!languageItems.isEmpty()) {
            for (int i = 0; i < languageItems.size(); i++) {
                FilterOption option = (FilterOption) languageItems.get(i);
                if (option.getKey().equals("langId")) {
                    // Removing at i and inserting at 0 shifts items 0..i-1 up by one and leaves
                    // i+1 in place, so the loop goes on correctly; for example [cId, langId, x]
                    // becomes [langId, cId, x] and then x is checked.
                    languageItems.remove(i);
                    languageItems.add(0, option);
                }
            }
        }
    }

    @Override
    public void onFilterApplied(CurriculumModel updatedModel, ArrayList updatedIds) {
        selectedIds = updatedIds;
        model = updatedModel;
        moveLanguageFirst();

        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        pageOffset = 0;
        viewModel.searchItems(model.getParams(),pageOffset,"");
    }

    @Override
    public void onDownloadClicked(LectureItem lecture) {
        pendingMaterial = lecture;
        if (PermissionUtils.requestIfNeeded((SchooxActivity) getActivity(), permissionLauncher, 1)) {
            openPendingMaterial();
        }
    }

    @Override
    public void onLectureClicked(LectureItem lecture) {
        String url = lecture.getUrl();

        Bundle bundle = new Bundle();
        bundle.putBoolean("wall", true);
        bundle.putString("nolecture", AppUtils.translate("Supplemental Materials"));
        bundle.putString("sendGA", "content");
        // TED embeds are opened over http
        bundle.putString("url", url.replace("https://embed.ted.com/talks/", "http://embed.ted.com/talks/"));
        Intent intent = new Intent(getActivity(), WebsiteViewLollipop.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Scoped to the activity so every fragment in it shares the same filters and results; it
        // is fetched here so it exists before onViewCreated observes it.
        viewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_supplemental_materials, null);

        // Each new view starts with an empty list, so no items from an earlier view are shown.
        supplementalList = new ArrayList();

        contentContainer = v.findViewById(ViewIds.content_container);
        progressBar = (ProgressBar) v.findViewById(ViewIds.progress_bar);
        emptyView = (LinearLayout) v.findViewById(ViewIds.empty_view);
        emptyText = (TextView) v.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No Supplemental Materials to show"));

        recyclerView = (RecyclerView) v.findViewById(ViewIds.recycler_view);
        listLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(listLayoutManager);

        adapter = new LectureAdapter(this);
        recyclerView.setAdapter(adapter);

        filterButton = (ImageView) v.findViewById(ViewIds.share_button);
        AppUtils.applyThemeColor(filterButton, AppUtils.getThemeColor());
        languageList = (RecyclerView) v.findViewById(ViewIds.language_list);
        actionBar = (RelativeLayout) v.findViewById(ViewIds.action_bar);

        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing opens until a plan has supplied both the model and the selected
                    // ids.
                    if (model == null || selectedIds == null)
                        return;

                    // Passes a copy of selectedIds so FilterFragment cannot change this fragment's
                    // list in place. The tab has no parent item and is not nested, so both are "".
                    showFragment(FilterFragment.newInstance(model, new ArrayList<>(selectedIds), "curricula", "", ""));
                }
            });
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The item count doubles as the next offset: with 20 items and item 15 the last
                // visible, 20 <= 15 + 5 holds and the next request uses offset 20.
                int lastPosition = listLayoutManager.getItemCount();

                // Load the next page when the end of the list comes near
                if (lastPosition <= listLayoutManager.findLastVisibleItemPosition() + 5) {
                    // The adapter's loading flag blocks repeat requests while scroll events keep
                    // coming in before the reply; it is cleared when a reply finishes.
                    if (!adapter.isLoading() && hasMore) {
                        pageOffset = lastPosition;
                        adapter.setLoading(true);
                        viewModel.searchItems(model.getParams(), pageOffset, "");
                    }
                }
            }
        });

        // The progress bar stays up until the first reply, since no plan or search has arrived
        // yet.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new plan emission restarts the list from offset 0 through updateModel.
        viewModel.materialFiltersLive.observe(getViewLifecycleOwner(), new Observer<CourseFilters>() {
            @Override
            public void onChanged(CourseFilters courseFilters) {
                updateModel(courseFilters);
            }
        });

        viewModel.searchResultsLive.observe(getViewLifecycleOwner(), new Observer<CurriculumListResponse>() {
            @Override
            public void onChanged(CurriculumListResponse data) {
                if (data == null) {
                    // Null data ends loading as a finished reply does.
                    progressBar.setVisibility(View.GONE);
                    adapter.setLoading(false);
                    showResult(null, pageOffset);
                    return;
                }
                // A first-page reply toggles the full-screen progress bar, while later pages show
                // loading in the adapter footer.
                if (pageOffset == 0) {
                    progressBar.setVisibility(data.isLoading() ? View.VISIBLE : View.GONE);
                } else if (adapter != null) {
                    adapter.setFooterVisible(data.isLoading());
                    adapter.notifyDataSetChanged();
                }
                // Replies still loading only change indicators; the list changes only once loading
                // ends.
                if (!data.isLoading()) {
                    adapter.setLoading(false);
                    // An error is handled like a null reply: it shows the empty view on the first
                    // page and keeps the list on later pages.
                    if (AppUtils.getErrorMessage(data.getError()) != null) {
                        AppUtils.showGenericError(getActivity());
                        showResult(null, pageOffset);
                    } else {
                        showResult(data, pageOffset);
                    }
                }
            }
        });
    }
}
