package core.schoox.curricula;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.course.list.CertificationListResponse;
import app.course.list.CertificationsResponse;
import app.course.list.CertificationsTask;
import app.course.list.CourseDetails;
import app.course.list.CourseProgressResponse;
import app.course.list.CurriculumDetailsResponse;
import app.course.list.CurriculumDetailsTask;
import app.course.list.CurriculumInitTask;
import app.course.list.CurriculumListResponse;
import app.course.list.CurriculumManageTask;
import app.course.list.CurriculumMetricsTask;
import app.course.list.CurriculumStepsTask;
import app.course.list.MaterialFiltersTask;
import app.course.list.PendingApprovalResponse;
import app.course.list.PermissionsResponse;
import app.course.list.PrerequisitesResponse;
import app.course.list.PrerequisitesTask;
import app.course.list.SectionProgressTask;
import app.course.list.SupplementalMaterialTask;
import app.course.list.TabbedHeaderResponse;
import app.course.list.TrainingPlanDetailTask;
import app.course.list.TrainingPlanListTask;

import androidx.arch.core.util.Function;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.NetworkClient;

import filters.CourseFilters;
import filters.CurriculumItems;
import filters.CurriculumModel;
import filters.FilterOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the ids for one curriculum or training plan and drives its screens. Each public load
 * method builds a fresh parameter map and hands it to one captor. The emitter on that captor
 * passes the map to one fetcher, which runs the matching task.
 */
public class CurriculumViewModel extends AndroidViewModel {

    // region Private Fields
    /**
     * Curriculum ID
     */
    private long curriculumId;

    /**
     * Display name
     */
    private String name = "";

    /**
     * Invitation ID, sent only when positive
     */
    private long invitationId;

    /**
     * Steps page accumulated across offsets
     */
    private CurriculumDetailsResponse cachedPage;
    // endregion

    // region LiveData
    // captors
    private final MutableLiveData curriculumOverview = new MutableLiveData();
    private final MutableLiveData curriculumCourses = new MutableLiveData();
    private final MutableLiveData planDetails = new MutableLiveData();
    private final MutableLiveData searchResults = new MutableLiveData();
    private final MutableLiveData pagedItems = new MutableLiveData();
    private final MutableLiveData pagedList = new MutableLiveData();
    private final MutableLiveData inviteDetails = new MutableLiveData();
    private final MutableLiveData planInvites = new MutableLiveData();
    private final MutableLiveData progressState = new MutableLiveData();
    private final MutableLiveData curriculumProgress = new MutableLiveData();
    private final MutableLiveData sectionItems = new MutableLiveData();
    private final MutableLiveData curriculumFilters = new MutableLiveData();
    /**
     * The only public emitter. loadCurriculumFilters feeds it, and fetchFilterOptions produces its
     * value.
     */
    public final LiveData filterOptionsLive = Transformations.switchMap(curriculumFilters, new Function<HashMap, LiveData<CertificationsResponse>>() {
        @Override
        public LiveData<CertificationsResponse> apply(HashMap params) {
            return Transformations.map(fetchFilterOptions(params), new Function<CertificationsResponse, CertificationsResponse>() {
                @Override
                public CertificationsResponse apply(CertificationsResponse input) {
                    return input;
                }
            });
        }
    });
    // emitters
    protected final LiveData<CourseDetails> overviewLive = Transformations.switchMap(curriculumOverview, new Function<HashMap, LiveData<CourseDetails>>() {
        @Override
        public LiveData<CourseDetails> apply(HashMap input) {
            return Transformations.map(fetchCurriculumDetails(input), new Function<CourseDetails, CourseDetails>() {
                @Override
                public CourseDetails apply(CourseDetails input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData coursesLive = Transformations.switchMap(curriculumCourses, new Function<HashMap, LiveData<TabbedHeaderResponse>>() {
        @Override
        public LiveData<TabbedHeaderResponse> apply(HashMap input) {
            return Transformations.map(fetchCourses(input), new Function<TabbedHeaderResponse, TabbedHeaderResponse>() {
                @Override
                public TabbedHeaderResponse apply(TabbedHeaderResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData planDetailsLive = Transformations.switchMap(planDetails, new Function<HashMap, LiveData<CourseFilters>>() {
        @Override
        public LiveData<CourseFilters> apply(HashMap input) {
            return Transformations.map(fetchFilters(input), new Function<CourseFilters, CourseFilters>() {
                @Override
                public CourseFilters apply(CourseFilters input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData searchResultsLive = Transformations.switchMap(searchResults, new Function<HashMap, LiveData<CurriculumListResponse>>() {
        @Override
        public LiveData<CurriculumListResponse> apply(HashMap input) {
            return Transformations.map(fetchEnrollment(input), new Function<CurriculumListResponse, CurriculumListResponse>() {
                @Override
                public CurriculumListResponse apply(CurriculumListResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData pagedItemsLive = Transformations.switchMap(pagedItems, new Function<HashMap, LiveData<PrerequisitesResponse>>() {
        @Override
        public LiveData<PrerequisitesResponse> apply(HashMap input) {
            return Transformations.map(fetchProgress(input), new Function<PrerequisitesResponse, PrerequisitesResponse>() {
                @Override
                public PrerequisitesResponse apply(PrerequisitesResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData pagedListLive = Transformations.switchMap(pagedList, new Function<HashMap, LiveData<CertificationListResponse>>() {
        @Override
        public LiveData<CertificationListResponse> apply(HashMap input) {
            return Transformations.map(fetchSections(input), new Function<CertificationListResponse, CertificationListResponse>() {
                @Override
                public CertificationListResponse apply(CertificationListResponse input) {
                    return input;
                }
            });
        }
    });
    /**
     * Emitter for curriculum steps. Unlike the other emitters it keeps state across requests in
     * cachedPage, so paged loads build one growing list instead of replacing each other.
     */
    protected final LiveData<CurriculumDetailsResponse> progressStateLive = Transformations.switchMap(progressState, new Function<HashMap, LiveData<CurriculumDetailsResponse>>() {

        @Override
        public LiveData<CurriculumDetailsResponse> apply(HashMap input) {

            // The offset is read before the request so the merge below can tell a first page from
            // a follow-up. loadProgressState always puts it as a decimal string; a map without it
            // would make parseInt throw before any request starts.
            int offset = Integer.parseInt((String) input.get("offset"));

            return Transformations.map(fetchPagedItems(input), new Function<CurriculumDetailsResponse, CurriculumDetailsResponse>() {
                @Override
                public CurriculumDetailsResponse apply(CurriculumDetailsResponse input) {

                    // A null result gives back the steps gathered so far. Before any page has been
                    // stored, that is itself null.
                    if (input == null) {
                        return cachedPage;
                    }

                    // Only a response that is not marked cached and has nothing stored under its
                    // cache key changes cachedPage. Any other response passes through as is and
                    // leaves the accumulated page untouched.
                    if (!input.isCached() && AppUtils.readObject(Application_Schoox.getContext(), input.getCacheKey()) == null) {
                        // Offset 0, no earlier page, or a page without steps (a failed one) starts
                        // the list over. Any later offset extends the list already held.
                        if (cachedPage != null && offset != 0 && cachedPage.getSteps() != null && input.getSteps() != null) {
                            // prepend the steps loaded so far to the new page
                            ArrayList steps = new ArrayList<>(cachedPage.getSteps());
                            // Earlier steps go in front, keeping their order. With 20 steps held
                            // and 10 new ones loaded at offset 20, the result holds 30 steps, the
                            // earlier 20 first. The earlier steps are copied into a new list
                            // before the insert.
                            input.getSteps().addAll(0, steps);
                            // The merged response becomes the base that the next offset extends.
                            cachedPage = input;
                        } else {
                            cachedPage = input;
                        }
                        return cachedPage;
                    } else {
                        return input;
                    }
                }
            });
        }
    });
    protected final LiveData inviteLive = Transformations.switchMap(inviteDetails, new Function<HashMap, LiveData<PendingApprovalResponse>>() {
        @Override
        public LiveData<PendingApprovalResponse> apply(HashMap input) {
            return Transformations.map(fetchSectionList(input), new Function<PendingApprovalResponse, PendingApprovalResponse>() {
                @Override
                public PendingApprovalResponse apply(PendingApprovalResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData statusLive = Transformations.switchMap(planInvites, new Function<HashMap, LiveData<Boolean>>() {
        @Override
        public LiveData<Boolean> apply(HashMap input) {
            return Transformations.map(fetchStatus(input), new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData sectionLive = Transformations.switchMap(curriculumProgress, new Function<HashMap, LiveData<PermissionsResponse>>() {
        @Override
        public LiveData<PermissionsResponse> apply(HashMap input) {
            return Transformations.map(fetchTrainingPlan(input), new Function<PermissionsResponse, PermissionsResponse>() {
                @Override
                public PermissionsResponse apply(PermissionsResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData sectionItemsLive = Transformations.switchMap(sectionItems, new Function<HashMap, LiveData<CourseProgressResponse>>() {
        @Override
        public LiveData<CourseProgressResponse> apply(HashMap input) {
            return Transformations.map(fetchCurriculumOverview(input), new Function<CourseProgressResponse, CourseProgressResponse>() {
                @Override
                public CourseProgressResponse apply(CourseProgressResponse input) {
                    return input;
                }
            });
        }
    });
    // endregion

    // region Constructor
    public CurriculumViewModel(Application application) {
        super(application);
    }
    // endregion

    // region Accessors

    /**
     * Getter for {@link #name}
     *
     * @return {@link String} value of {@link #name}
     */
    public String getName() {
        // name starts as an empty string and stays non-null unless setName is given null.
        return name;
    }

    /**
     * Setter for {@link #name}
     *
     * @param name value to be assigned in {@link #name}
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setter for {@link #curriculumId}
     *
     * @param curriculumId the curriculumId to set
     */
    public void setCurriculumId(long curriculumId) {
        this.curriculumId = curriculumId;
    }

    /**
     * Setter for {@link #invitationId}
     *
     * @param invitationId invitation id for a pending certification
     */
    public void setInvitationId(long invitationId) {
        this.invitationId = invitationId;
    }
    // endregion

    // region Fetchers
    private LiveData fetchCurriculumDetails(HashMap params) {
        // A network failure becomes a response with success false, error code -1000 and a fixed
        // message. An empty reply becomes a bare response with success true. Observers therefore
        // always get an object here and must check success before reading fields.
        final MutableLiveData<CourseDetails> result = new MutableLiveData<>();
        new CurriculumDetailsTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        CourseDetails failureResponse = new CourseDetails();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        CourseDetails emptyResponse = new CourseDetails();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        CourseDetails courseDetails = CourseDetails.fromJson(response);
                        result.setValue(courseDetails);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchFilters(HashMap params) {
        // Builds the filter form from the reply's "filters" object. A network failure or any JSON
        // error yields null rather than an error response. onEmpty does nothing, so an empty reply
        // produces no value.
        final MutableLiveData<CourseFilters> result = new MutableLiveData<>();
        new MaterialFiltersTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        // invoke live data with null arg
                        result.setValue(null);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {}

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            CourseFilters courseFilters = new CourseFilters();
                            List<CurriculumItems> items = new ArrayList<>();
                            // "filters", "items" and "languages" are all required. If any is
                            // missing, the JSONException path below sends null for the whole form,
                            // not just the missing field.
                            JSONObject filters = response.getJSONObject("filters");
                            // Curricula filters
                            JSONObject mCurricula = filters.getJSONObject("items");
                            // checking flag to show field
                            if (mCurricula.optBoolean("show", false)) {
                                // Reached only when "show" is true, and a missing flag counts as
                                // false. Once the flag is set, "options" must be present, or the
                                // whole form fails.
                                CurriculumItems certifications = new CurriculumItems();
                                certifications.setTitle("");
                                certifications.setKey("cId");
                                // The key "cId" must match the default entry set below. Otherwise
                                // the field starts with no value.
                                certifications.setType("dropdown");
                                certifications.setMultiSelect(false);
                                // inner options
                                List<FilterOption> options = new ArrayList<>();

                                JSONArray mOptions = mCurricula.getJSONArray("options");

                                for (int x = 0; x < mOptions.length(); x++) {
                                    FilterOption item = FilterOption.fromJson(mOptions.getJSONObject(x));
                                    options.add(item);
                                }
                                certifications.setOptions(options);
                                items.add(certifications);
                            }

                            // Languages filters
                            JSONObject mLanguages = filters.getJSONObject("languages");
                            // checking flag to show field
                            if (mLanguages.optBoolean("show", false)) {
                                CurriculumItems language = new CurriculumItems();
                                language.setTitle("");
                                // The key "langId" must match the default entry set below.
                                language.setKey("langId");
                                language.setType("language");
                                language.setMultiSelect(false);
                                // inner options
                                List<FilterOption> options = new ArrayList<>();

                                JSONArray mOptions = mLanguages.getJSONArray("options");

                                for (int x = 0; x < mOptions.length(); x++) {
                                    FilterOption item = FilterOption.fromJson(mOptions.getJSONObject(x));
                                    options.add(item);
                                }
                                language.setOptions(options);
                                // Inserted at index 0, so the language field always comes before
                                // the curriculum field, even though it is parsed second.
                                items.add(0, language);
                            }

                            courseFilters.setItems(items);
                            // default filter values
                            CurriculumModel model = new CurriculumModel();
                            HashMap<String, String> filterValues = new HashMap<>();
                            // Both fields start at "0". These defaults are set even when a field
                            // is hidden.
                            filterValues.put("cId", "0");
                            filterValues.put("langId", "0");
                            model.setParams(filterValues);
                            courseFilters.setModel(model);

                            result.setValue(courseFilters);

                        } catch (JSONException e) {
                            AppUtils.logException(e);
                            // post call back with null arg
                            result.setValue(null);
                        }
                    }
                }
        )
                .execute();

        return result;
    }

    private LiveData fetchTrainingPlan(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails: success false with -1000 on
        // failure, and a bare success response on an empty reply.
        final MutableLiveData<PermissionsResponse> result = new MutableLiveData<>();
        new CurriculumManageTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        PermissionsResponse failureResponse = new PermissionsResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        PermissionsResponse emptyResponse = new PermissionsResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        PermissionsResponse permissions = PermissionsResponse.fromJson(response);
                        result.setValue(permissions);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchSections(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails.
        final MutableLiveData<CertificationListResponse> result = new MutableLiveData<>();
        new CurriculumMetricsTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        CertificationListResponse failureResponse = new CertificationListResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        CertificationListResponse emptyResponse = new CertificationListResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        CertificationListResponse certifications = CertificationListResponse.fromJson(response);
                        result.setValue(certifications);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchProgress(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails.
        final MutableLiveData<PrerequisitesResponse> result = new MutableLiveData<>();
        new PrerequisitesTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        PrerequisitesResponse failureResponse = new PrerequisitesResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        PrerequisitesResponse emptyResponse = new PrerequisitesResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        PrerequisitesResponse prerequisites = PrerequisitesResponse.fromJson(response);
                        result.setValue(prerequisites);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchPagedItems(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails. Whatever is produced here is
        // then passed through the merge in progressStateLive.
        final MutableLiveData<CurriculumDetailsResponse> result = new MutableLiveData<>();
        new CurriculumStepsTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        CurriculumDetailsResponse failureResponse = new CurriculumDetailsResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        CurriculumDetailsResponse emptyResponse = new CurriculumDetailsResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        CurriculumDetailsResponse enrollments = CurriculumDetailsResponse.fromJson(response);
                        result.setValue(enrollments);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchEnrollment(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails.
        final MutableLiveData<CurriculumListResponse> result = new MutableLiveData<>();
        new SupplementalMaterialTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        CurriculumListResponse failureResponse = new CurriculumListResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        CurriculumListResponse emptyResponse = new CurriculumListResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        CurriculumListResponse enrollments = CurriculumListResponse.fromJson(response);
                        result.setValue(enrollments);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchCourses(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails.
        final MutableLiveData<TabbedHeaderResponse> result = new MutableLiveData<>();
        new CurriculumInitTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        TabbedHeaderResponse failureResponse = new TabbedHeaderResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        TabbedHeaderResponse emptyResponse = new TabbedHeaderResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        TabbedHeaderResponse main = TabbedHeaderResponse.fromJson(response);
                        result.setValue(main);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchCurriculumOverview(HashMap params) {
        // A network failure yields null rather than an error response, so observers of
        // sectionItemsLive must handle null. onEmpty does nothing, so an empty reply produces no
        // value.
        final MutableLiveData<CourseProgressResponse> result = new MutableLiveData<>();
        new SectionProgressTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        // invoke live data with null arg
                        result.setValue(null);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {}

                    @Override
                    public void onSuccess(JSONObject response) {
                        CourseProgressResponse progress = CourseProgressResponse.fromJson(response);
                        result.setValue(progress);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchStatus(HashMap params) {
        // Reduces the reply to a boolean. It is true only when "status" equals "200", ignoring
        // case. A missing status reads as "" and gives false. A network failure also gives false.
        // onEmpty does nothing, so an empty reply produces no value.
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        new TrainingPlanDetailTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        result.setValue(false);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {}

                    @Override
                    public void onSuccess(JSONObject response) {

                        boolean isInProgress = false;

                        try {
                            isInProgress = response.optString("status", "").equalsIgnoreCase("200");
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        result.setValue(isInProgress);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchSectionList(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails.
        final MutableLiveData<PendingApprovalResponse> result = new MutableLiveData<>();
        new TrainingPlanListTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        PendingApprovalResponse failureResponse = new PendingApprovalResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        PendingApprovalResponse emptyResponse = new PendingApprovalResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        PendingApprovalResponse certifications = PendingApprovalResponse.fromJson(response);
                        result.setValue(certifications);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchFilterOptions(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails.
        final MutableLiveData<CertificationsResponse> result = new MutableLiveData<>();
        new CertificationsTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        CertificationsResponse failureResponse = new CertificationsResponse();
                        failureResponse.setSuccess(false);
                        failureResponse.setErrorCode(-1000);
                        failureResponse.setErrorMessage("Communication with server failed");
                        result.setValue(failureResponse);
                    }

                    @Override
                    public void onFinish() {}

                    @Override
                    public void onEmpty() {
                        CertificationsResponse emptyResponse = new CertificationsResponse();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        CertificationsResponse certifications = CertificationsResponse.fromJson(response);
                        result.setValue(certifications);
                    }
                }
        )
                .execute();
        return result;
    }

    /**
     * Load fresh plan details from api
     */
    public void loadPlanDetails() {
        // Plan-level loaders send the id as "tpId" and curriculum-level ones as "curriculumId".
        // Both carry the same curriculumId field.
        HashMap tabParams = new HashMap<>();
        tabParams.put("tpId", String.valueOf(curriculumId));

        // The invitation id is sent as "invId" only when it is positive; 0 or a negative value
        // leaves the key out. The other loaders follow the same rule.
        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        planDetails.postValue(tabParams);
    }

    /**
     * Load fresh data page by page
     * @param offset current offset
     */
    public void loadOffset(int offset) {

        // Page requests go to pagedItems, whose emitter pagedItemsLive returns each page on its
        // own with no merging.
        HashMap mapParams = new HashMap<>();
        mapParams.put("offset", String.valueOf(offset));
        mapParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) mapParams.put("invId", String.valueOf(invitationId));

        pagedItems.postValue(mapParams);
    }

    /**
     * Show search result on page
     * @param filters extra filter params
     * @param offset current offset
     * @param search text to perform filter
     */
    public void searchItems(HashMap filters, int offset, String search) {

        HashMap mapParams = new HashMap<>();
        mapParams.put("tpId", String.valueOf(curriculumId));
        mapParams.put("offset", String.valueOf(offset));
        mapParams.put("search", search);

        if (invitationId > 0) mapParams.put("invId", String.valueOf(invitationId));

        // Filters are added last, so a filter entry that shares a key with tpId, offset, search or
        // invId replaces that value. filters must not be null, or putAll throws.
        mapParams.putAll(filters);

        searchResults.postValue(mapParams);
    }

    /**
     * Load curriculum courses
     */
    public void loadCurriculum() {
        // Results reach coursesLive through fetchCourses.
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        curriculumCourses.postValue(tabParams);
    }

    /**
     * Load curriculum overview details
     */
    public void loadCurriculumOverviewData() {
        // Results reach overviewLive through fetchCurriculumDetails.
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        curriculumOverview.postValue(tabParams);
    }

    /**
     * Load curriculum filter options
     */
    public void loadCurriculumFilters() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        // Filter options are requested without the invitation id, even when one is set.
        curriculumFilters.postValue(tabParams);
    }

    public long getCurriculumId() {
        return curriculumId;
    }

    /**
     * The request goes to curriculumProgress, whose emitter is sectionLive. The result is produced
     * by fetchTrainingPlan.
     */
    public void loadCurriculumProgress() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        curriculumProgress.postValue(tabParams);
    }

    public void loadSectionItems(long courseId, long sectionId) {
        // The course and section ids are sent alongside the curriculum id. Results reach
        // sectionItemsLive through fetchCurriculumOverview.
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(this.curriculumId));
        tabParams.put("courseId", String.valueOf(courseId));
        tabParams.put("sectionId", String.valueOf(sectionId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        sectionItems.postValue(tabParams);
    }

    /**
     * The request goes to planInvites, whose emitter is statusLive. The result is the boolean from
     * fetchStatus.
     */
    public void loadPlanInvites() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        planInvites.postValue(tabParams);
    }

    /**
     * The request goes to inviteDetails, whose emitter is inviteLive. The result is produced by
     * fetchSectionList.
     */
    public void loadInvite() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        inviteDetails.postValue(tabParams);
    }

    /**
     * Page and limit are sent as given, with no range check. Results reach pagedListLive through
     * fetchSections.
     */
    public void loadPagedList(int limit, int page) {
        HashMap tabParams = new HashMap<>();
        tabParams.put("tpId", String.valueOf(curriculumId));
        tabParams.put("page", String.valueOf(page));
        tabParams.put("limit", String.valueOf(limit));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        pagedList.postValue(tabParams);
    }

    /**
     * Requests curriculum steps from the given offset. Results reach progressStateLive, which
     * merges them with earlier pages.
     */
    public void loadProgressState(int offset, boolean lastBlocked, int lastProgress) {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));
        tabParams.put("offset", String.valueOf(offset));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        // lastBlocked and lastProgress are sent only for offset > 0, so the first page carries
        // neither key.
        if (offset > 0) {
            tabParams.put("lastBlocked", lastBlocked ? "true" : "false");
            tabParams.put("lastProgress", String.valueOf(lastProgress));
        }

        progressState.postValue(tabParams);
    }
    // endregion
}
