/*
 * Shows the curriculum's skills in a list that loads 20 at a time as the user scrolls. Results
 * come from metricsLive in the activity-scoped CurriculumViewModel; page 1 replaces the list and
 * later pages are appended to it. A scroll listener asks loadMetrics for the next page when the
 * user nears the end. It uses hasMore from the last response, plus the adapter's footer as a guard
 * against repeat requests. A failed later page is taken back so it can be requested again.
 */
package core.schoox.curricula;

import app.LayoutIds;
import app.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CertificationListResponse;
import app.course.list.LoadMoreAdapter;

import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

import java.util.ArrayList;

public class CurriculumSkillsFragment extends BaseFragment {

    private TextView skillsTitle, emptyText;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private RecyclerView skillsList;

    private CurriculumViewModel curriculumViewModel;


     /**
      * The footer marks a later page in flight; the scroll listener does not request while it is
      * shown.
      */
     private LoadMoreAdapter adapter;
     private LinearLayoutManager layoutManager;

    /**
     * Pages are numbered from 1, and page is the last one requested. hasMore starts false, so
     * scrolling requests nothing until a successful response says more exist.
     */
    private static int pageSize = 20;
    private int page = 1;
    private boolean hasMore = false;
    /**
     * Raw list of loaded items. After page 1 it is the response's own list, and later pages are
     * added to it.
     */
    private ArrayList skills;


    public static CurriculumSkillsFragment newInstance() {
        CurriculumSkillsFragment fragment = new CurriculumSkillsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_curriculum_skills, null);
        bindViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Page 1 shows loading with the spinner, later pages with the adapter footer. When a later
        // response finishes, the footer is cleared, which lets scrolling request again.
        this.curriculumViewModel.metricsLive.observe(getViewLifecycleOwner(), new Observer<CertificationListResponse>() {
            @Override
            public void onChanged(CertificationListResponse certificationListResponse) {
                onSkillsChanged(certificationListResponse);
            }

            private void onSkillsChanged(CertificationListResponse certificationListResponse) {
                if (certificationListResponse == null) {
                    onSkillsLoaded(null);
                    return;
                }


                if (page == 1)
                    progressBar.setVisibility(certificationListResponse.isLoading() ? View.VISIBLE : View.GONE);
                else {
                    if (adapter != null) {
                        adapter.setShowFooter(certificationListResponse.isLoading());
                        adapter.notifyDataSetChanged();
                    }
                }


                if (!certificationListResponse.isLoading()) {
                    if (AppUtils.getErrorMessage(certificationListResponse.getMessage()) != null) {
                        AppUtils.showGenericError(getActivity());
                        onSkillsLoaded(null);
                        // A failed later page is taken back, so the next scroll asks for it again.
                        if (page > 1) --page;

                    } else {
                        onSkillsLoaded(certificationListResponse);
                    }
                }
            }
        });
    }

    private void bindViews(View layout){
        // Reset here so a recreated view starts with an empty list. One that had loaded later
        // pages asks for page 1 again, so the pages that follow keep their numbers.
        this.skills = new ArrayList();
        if (page > 1) {
            page = 1;
            curriculumViewModel.loadMetrics(pageSize, page);
        }

        this.progressBar = layout.findViewById(ViewIds.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        skillsTitle = layout.findViewById(ViewIds.title_text);
        skillsTitle.setText(AppUtils.translate("Skills"));

        this.skillsList = layout.findViewById(ViewIds.recycler_view);

        this.emptyLayout = layout.findViewById(ViewIds.empty_layout);
        emptyText = layout.findViewById(ViewIds.empty_text);
        emptyText.setText(AppUtils.translate("No skills to show"));

        layoutManager = new LinearLayoutManager(CurriculumSkillsFragment.this.getContext(), RecyclerView.VERTICAL, false);
        skillsList.setLayoutManager(layoutManager);
        adapter = new LoadMoreAdapter();
        skillsList.setAdapter(adapter);

        skillsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // request the next page when close to the end of the list
                if (layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + 5) && !adapter.getShowFooter() && hasMore) {
                    // Incremented before the request so loadMetrics receives the new number:
                    // after page 1 it asks for page 2 with size 20. The footer check keeps a
                    // second request from starting while the footer is shown.
                    adapter.setShowFooter(true);
                    ++page;
                    curriculumViewModel.loadMetrics(pageSize, page);
                }
            }
        });
    }

    private void onSkillsLoaded(CertificationListResponse certificationListResponse) {
        this.showSkills(certificationListResponse);
    }

    /**
     * A null or empty result shows the empty state only on page 1; on a later page the items
     * already shown stay. hasMore changes only on non-empty results, so an empty later page leaves
     * its previous value.
     */
    private void showSkills(CertificationListResponse items) {

        if (items == null || items.getItems().isEmpty()) {
            if (page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
                skillsTitle.setVisibility(View.GONE);
                skillsList.setVisibility(View.GONE);
            }

        } else {
            emptyLayout.setVisibility(View.GONE);
            skillsTitle.setVisibility(View.VISIBLE);
            skillsList.setVisibility(View.VISIBLE);
            this.hasMore = items.isLoadMore();

            if (page == 1) {
                this.skills = items.getItems();
            } else
                this.skills.addAll(items.getItems());

            adapter.setItems(this.skills);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched in onAttach because bindViews, run from onCreateView, may already call
        // loadMetrics on it.
        this.curriculumViewModel = new ViewModelProvider(requireActivity()).get(CurriculumViewModel.class);
    }

}
