/*
 * Holds a curriculum id and an optional invitation id and turns each load or request call into a
 * network request whose result reaches observers as LiveData. Each public load or request method
 * builds a map of string parameters from those ids and posts it to a private trigger
 * MutableLiveData. A switchMap emitter paired with that trigger passes the map to a fetch method,
 * which starts a task and returns a fresh LiveData. The task's callback fills that LiveData with a
 * parsed response, an error response, a Boolean or null. The ids must be set before the load
 * calls, since each map is built from the fields at call time. Only the steps stream keeps state
 * between requests: it accumulates pages in cachedPage so that later offsets extend the list
 * already held.
 */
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
    /**
     * Each trigger below holds the last parameter map posted to it, and its paired emitter starts
     * a fetch for that map. Because postValue delivers on the main thread and keeps only the
     * newest pending value, two load calls made before that delivery yield a single request, for
     * the second map.
     */
    private final MutableLiveData curriculumHeader = new MutableLiveData();
    private final MutableLiveData materialFilters = new MutableLiveData();
    private final MutableLiveData searchResults = new MutableLiveData();
    private final MutableLiveData prerequisitePages = new MutableLiveData();
    private final MutableLiveData metricsPages = new MutableLiveData();
    private final MutableLiveData enrollRequest = new MutableLiveData();
    private final MutableLiveData dropOutRequest = new MutableLiveData();
    private final MutableLiveData stepPages = new MutableLiveData();
    private final MutableLiveData curriculumPermissions = new MutableLiveData();
    private final MutableLiveData sectionProgress = new MutableLiveData();
    private final MutableLiveData curriculumCertifications = new MutableLiveData();
    /**
     * The only public emitter. loadCertifications feeds it, and fetchCertifications produces its
     * value.
     */
    public final LiveData certificationsLive = Transformations.switchMap(curriculumCertifications, new Function<HashMap, LiveData<CertificationsResponse>>() {
        @Override
        public LiveData<CertificationsResponse> apply(HashMap params) {
            // switchMap drops the LiveData of the previous fetch when it gets the one returned
            // here, so a reply to an earlier certifications request that arrives after a newer
            // request has started is no longer delivered. The map step passes each value through
            // unchanged; every emitter below except stepsLive works the same way.
            return Transformations.map(fetchCertifications(params), new Function<CertificationsResponse, CertificationsResponse>() {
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
            // The request starts only while overviewLive has an active observer, because switchMap
            // listens to its trigger only then. On becoming active it picks up a map that was
            // posted while it was inactive.
            return Transformations.map(fetchCurriculumDetails(input), new Function<CourseDetails, CourseDetails>() {
                @Override
                public CourseDetails apply(CourseDetails input) {
                    return input;
                }
            });
        }
    });
    /**
     * Fed by loadCurriculum; a failed request arrives as a header response with its success flag
     * false, not as null.
     */
    protected final LiveData headerLive = Transformations.switchMap(curriculumHeader, new Function<HashMap, LiveData<TabbedHeaderResponse>>() {
        @Override
        public LiveData<TabbedHeaderResponse> apply(HashMap input) {
            return Transformations.map(fetchHeader(input), new Function<TabbedHeaderResponse, TabbedHeaderResponse>() {
                @Override
                public TabbedHeaderResponse apply(TabbedHeaderResponse input) {
                    return input;
                }
            });
        }
    });
    /**
     * Emits null, not an error object, when the filters request fails or its JSON cannot be read,
     * and emits nothing for an empty reply, so observers need a null check.
     */
    protected final LiveData materialFiltersLive = Transformations.switchMap(materialFilters, new Function<HashMap, LiveData<CourseFilters>>() {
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
    /**
     * A result from an earlier search that arrives after a newer search has been posted is dropped
     * by switchMap. Each page is returned on its own, with no merging.
     */
    protected final LiveData searchResultsLive = Transformations.switchMap(searchResults, new Function<HashMap, LiveData<CurriculumListResponse>>() {
        @Override
        public LiveData<CurriculumListResponse> apply(HashMap input) {
            return Transformations.map(fetchSupplementalMaterials(input), new Function<CurriculumListResponse, CurriculumListResponse>() {
                @Override
                public CurriculumListResponse apply(CurriculumListResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData prerequisitesLive = Transformations.switchMap(prerequisitePages, new Function<HashMap, LiveData<PrerequisitesResponse>>() {
        @Override
        public LiveData<PrerequisitesResponse> apply(HashMap input) {
            return Transformations.map(fetchPrerequisites(input), new Function<PrerequisitesResponse, PrerequisitesResponse>() {
                @Override
                public PrerequisitesResponse apply(PrerequisitesResponse input) {
                    return input;
                }
            });
        }
    });
    /**
     * Carries one metrics page per loadMetrics call, parsed as CertificationListResponse. Failures
     * arrive as a response with success false and code -1000.
     */
    protected final LiveData metricsLive = Transformations.switchMap(metricsPages, new Function<HashMap, LiveData<CertificationListResponse>>() {
        @Override
        public LiveData<CertificationListResponse> apply(HashMap input) {
            return Transformations.map(fetchMetrics(input), new Function<CertificationListResponse, CertificationListResponse>() {
                @Override
                public CertificationListResponse apply(CertificationListResponse input) {
                    return input;
                }
            });
        }
    });
    /**
     * Unlike the other emitters, the map step here reads and writes cachedPage. The value it emits
     * can therefore be the merged list of every page loaded so far rather than the page just
     * fetched.
     */
    protected final LiveData<CurriculumDetailsResponse> stepsLive = Transformations.switchMap(stepPages, new Function<HashMap, LiveData<CurriculumDetailsResponse>>() {

        @Override
        public LiveData<CurriculumDetailsResponse> apply(HashMap input) {

            // The offset is read before the request so the merge below can tell a first page from
            // a follow-up. loadSteps always puts it as a decimal string; a map without it
            // would make parseInt throw before any request starts.
            int offset = Integer.parseInt((String) input.get("offset"));

            // offset is captured separately for each request, so each fetch's merge uses the
            // offset of the map that started it, even if later maps are posted meanwhile.
            return Transformations.map(fetchSteps(input), new Function<CurriculumDetailsResponse, CurriculumDetailsResponse>() {
                @Override
                public CurriculumDetailsResponse apply(CurriculumDetailsResponse input) {

                    // A null page hands back the merged page already held instead of clearing what
                    // observers see.
                    if (input == null) {
                        return cachedPage;
                    }

                    // A page that reports isCached, or whose cache key already yields a non-null
                    // object from AppUtils.readObject, is returned unchanged and leaves cachedPage
                    // alone. Only other pages enter the merge below.
                    if (!input.isCached() && AppUtils.readObject(Application_Schoox.getContext(), input.getCacheKey()) == null) {
                        // Offset 0, no earlier page, or a page without steps (a failed one) starts
                        // the list over. Any later offset extends the list already held.
                        if (cachedPage != null && offset != 0 && cachedPage.getSteps() != null && input.getSteps() != null) {
                            // prepend the steps loaded so far to the new page
                            ArrayList steps = new ArrayList<>(cachedPage.getSteps());
                            // Worked example: the page at offset 0 holds 10 steps, A to J, and the
                            // page at offset 10 holds K to T. The held list is copied and inserted
                            // at index 0 of the new page's own list, giving A to T, 20 steps in
                            // order. The new response object is changed in place, so its steps
                            // list must accept additions.
                            input.getSteps().addAll(0, steps);
                            // The merged response replaces the held one, so a page at offset 20
                            // would then extend from all 20 steps.
                            cachedPage = input;
                        } else {
                            // A first page, or a page lacking steps, replaces the held page
                            // outright and drops any earlier pages.
                            cachedPage = input;
                        }
                        return cachedPage;
                    } else {
                        // Passed through without being stored, so a later page merges onto
                        // whatever was held before this one.
                        return input;
                    }
                }
            });
        }
    });
    /**
     * Fed by requestEnroll. An empty reply becomes a default response with success true; a failure
     * becomes one with success false.
     */
    protected final LiveData enrollLive = Transformations.switchMap(enrollRequest, new Function<HashMap, LiveData<PendingApprovalResponse>>() {
        @Override
        public LiveData<PendingApprovalResponse> apply(HashMap input) {
            return Transformations.map(fetchEnroll(input), new Function<PendingApprovalResponse, PendingApprovalResponse>() {
                @Override
                public PendingApprovalResponse apply(PendingApprovalResponse input) {
                    return input;
                }
            });
        }
    });
    /**
     * Emits the Boolean from fetchDropOut: false on failure, true only for a reply whose status is
     * 200, and nothing for an empty reply.
     */
    protected final LiveData dropOutLive = Transformations.switchMap(dropOutRequest, new Function<HashMap, LiveData<Boolean>>() {
        @Override
        public LiveData<Boolean> apply(HashMap input) {
            return Transformations.map(fetchDropOut(input), new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(Boolean input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData permissionsLive = Transformations.switchMap(curriculumPermissions, new Function<HashMap, LiveData<PermissionsResponse>>() {
        @Override
        public LiveData<PermissionsResponse> apply(HashMap input) {
            return Transformations.map(fetchPermissions(input), new Function<PermissionsResponse, PermissionsResponse>() {
                @Override
                public PermissionsResponse apply(PermissionsResponse input) {
                    return input;
                }
            });
        }
    });
    protected final LiveData sectionProgressLive = Transformations.switchMap(sectionProgress, new Function<HashMap, LiveData<CourseProgressResponse>>() {
        @Override
        public LiveData<CourseProgressResponse> apply(HashMap input) {
            return Transformations.map(fetchSectionProgress(input), new Function<CourseProgressResponse, CourseProgressResponse>() {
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
        // Nothing loads on construction. Both ids keep their default of 0 until set, and with a
        // zero invitation id no invId parameter is sent.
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
        return name;
    }

    /**
     * Setter for {@link #name}
     *
     * @param name value to be assigned in {@link #name}
     */
    public void setName(String name) {
        // No request map reads name; it is only stored and handed back through getName.
        this.name = name;
    }

    /**
     * Setter for {@link #curriculumId}
     *
     * @param curriculumId the curriculumId to set
     */
    public void setCurriculumId(long curriculumId) {
        // Read by every load and request method when it builds its map, so set this before the
        // first call. Changing it later does not alter maps that were already posted.
        this.curriculumId = curriculumId;
    }

    /**
     * Setter for {@link #invitationId}
     *
     * @param invitationId invitation id for a pending certification
     */
    public void setInvitationId(long invitationId) {
        // Only a positive value adds the invId parameter. A value of 0 or a negative id leaves it
        // out, and loadCertifications never sends it.
        this.invitationId = invitationId;
    }
    // endregion

    // region Fetchers
    private LiveData fetchCurriculumDetails(HashMap params) {
        // A new LiveData per call lets switchMap drop a stale request's result by unsubscribing
        // from its LiveData. setValue, used in every callback here, must run on the main thread,
        // so the task's callbacks are expected to arrive there.
        final MutableLiveData<CourseDetails> result = new MutableLiveData<>();
        new CurriculumDetailsTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        // A failure becomes a response object with success false, error code -1000
                        // and a fixed message rather than null, so observers check the success
                        // flag instead of testing for null. failureReason itself is not passed on.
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
                        // An empty reply is still reported as success, with only the success flag
                        // set on a default-constructed object.
                        CourseDetails emptyResponse = new CourseDetails();
                        emptyResponse.setSuccess(true);
                        result.setValue(emptyResponse);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Parsing is left to CourseDetails.fromJson, and whatever it returns is
                        // emitted as is.
                        CourseDetails courseDetails = CourseDetails.fromJson(response);
                        result.setValue(courseDetails);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchFilters(HashMap params) {
        // Builds the filter form itself from the reply instead of delegating to a fromJson. The
        // form has up to two filter items plus a model of default values.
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
                            // getJSONObject throws when "filters", "items" or "languages" is
                            // missing. That lands in the catch below and emits null for the whole
                            // form.
                            JSONObject filters = response.getJSONObject("filters");
                            // Curricula filters
                            JSONObject mCurricula = filters.getJSONObject("items");
                            // checking flag to show field
                            if (mCurricula.optBoolean("show", false)) {
                                // The key "cId" matches the default value entry added to the model
                                // below; the title is left empty.
                                CurriculumItems curriculumFilter = new CurriculumItems();
                                curriculumFilter.setTitle("");
                                curriculumFilter.setKey("cId");
                                curriculumFilter.setType("dropdown");
                                curriculumFilter.setMultiSelect(false);
                                // inner options
                                List<FilterOption> options = new ArrayList<>();

                                // Once "show" is true the "options" array is required. Without it
                                // the whole form fails to null, not just this item.
                                JSONArray mOptions = mCurricula.getJSONArray("options");

                                for (int x = 0; x < mOptions.length(); x++) {
                                    // Options are parsed by FilterOption.fromJson in reply order.
                                    // A non-object entry makes getJSONObject throw, which also
                                    // ends in null.
                                    FilterOption item = FilterOption.fromJson(mOptions.getJSONObject(x));
                                    options.add(item);
                                }
                                curriculumFilter.setOptions(options);
                                items.add(curriculumFilter);
                            }

                            // Languages filters
                            JSONObject mLanguages = filters.getJSONObject("languages");
                            // checking flag to show field
                            if (mLanguages.optBoolean("show", false)) {
                                CurriculumItems language = new CurriculumItems();
                                language.setTitle("");
                                // The key "langId" matches the second default entry in the model
                                // below.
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
                                // Inserting at index 0 puts the language item first. With both
                                // items shown the list is language then curriculum; with only one
                                // shown it holds just that one; with neither shown an empty list
                                // is still emitted.
                                items.add(0, language);
                            }

                            courseFilters.setItems(items);
                            // default filter values
                            CurriculumModel model = new CurriculumModel();
                            // Both defaults are "0" whether or not their item is shown, so the
                            // model always carries cId and langId.
                            HashMap<String, String> filterValues = new HashMap<>();
                            filterValues.put("cId", "0");
                            filterValues.put("langId", "0");
                            model.setParams(filterValues);
                            courseFilters.setModel(model);

                            result.setValue(courseFilters);

                        } catch (JSONException e) {
                            // The exception is logged and the observer still gets null, so a parse
                            // error is reported the same way as a network failure.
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

    private LiveData fetchPermissions(HashMap params) {
        // Uses the same failure, empty and success mapping as fetchCurriculumDetails, with
        // CurriculumManageTask and PermissionsResponse.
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

    private LiveData fetchMetrics(HashMap params) {
        // Uses the same response mapping as fetchCurriculumDetails, with CurriculumMetricsTask and
        // CertificationListResponse; results reach metricsLive.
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
                        CertificationListResponse metrics = CertificationListResponse.fromJson(response);
                        result.setValue(metrics);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchPrerequisites(HashMap params) {
        // Uses the same response mapping as fetchCurriculumDetails, with PrerequisitesTask and
        // PrerequisitesResponse; each page reaches prerequisitesLive separately.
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

    private LiveData fetchSteps(HashMap params) {
        // Same failure and empty mapping as fetchCurriculumDetails. Whatever is produced here is
        // then passed through the merge in stepsLive.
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
                        CurriculumDetailsResponse steps = CurriculumDetailsResponse.fromJson(response);
                        result.setValue(steps);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchSupplementalMaterials(HashMap params) {
        // Uses the same response mapping as fetchCurriculumDetails. The map from searchItems,
        // including any extra filter keys, is handed to SupplementalMaterialTask unchanged.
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
                        CurriculumListResponse materials = CurriculumListResponse.fromJson(response);
                        result.setValue(materials);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchHeader(HashMap params) {
        // Uses the same response mapping as fetchCurriculumDetails, with CurriculumInitTask and
        // TabbedHeaderResponse.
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
                        TabbedHeaderResponse header = TabbedHeaderResponse.fromJson(response);
                        result.setValue(header);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchSectionProgress(HashMap params) {
        // A network failure yields null rather than an error response, so observers of
        // sectionProgressLive must handle null. onEmpty does nothing, so an empty reply produces no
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
                        // Unlike a failure, a successful reply yields whatever
                        // CourseProgressResponse.fromJson returns.
                        CourseProgressResponse progress = CourseProgressResponse.fromJson(response);
                        result.setValue(progress);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchDropOut(HashMap params) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        // Reduces the drop-out reply to one Boolean rather than a response object, so no error
        // code or message reaches observers.
        new TrainingPlanDetailTask(
                params,
                new NetworkClient.ResponseCallback() {
                    @Override
                    public void onFailure(String failureReason) {
                        // A network failure reads as false, the same as a reply whose status is
                        // not 200, so observers cannot tell the two apart.
                        result.setValue(false);
                    }

                    @Override
                    public void onFinish() {}

                    // An empty reply sets nothing, so dropOutLive emits nothing for this request.
                    @Override
                    public void onEmpty() {}

                    @Override
                    public void onSuccess(JSONObject response) {

                        boolean isInProgress = false;

                        try {
                            // optString yields "" when status is absent, so the result stays false
                            // in that case. Only "200" in any letter case, or a numeric 200 that
                            // optString turns into text, gives true.
                            isInProgress = response.optString("status", "").equalsIgnoreCase("200");
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                        // Set outside the try so observers get a value even if reading the status
                        // throws.
                        result.setValue(isInProgress);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchEnroll(HashMap params) {
        // Uses the same response mapping as fetchCurriculumDetails, with TrainingPlanListTask and
        // PendingApprovalResponse.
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
                        PendingApprovalResponse enrollment = PendingApprovalResponse.fromJson(response);
                        result.setValue(enrollment);
                    }
                }
        )
                .execute();
        return result;
    }

    private LiveData fetchCertifications(HashMap params) {
        // Uses the same response mapping as fetchCurriculumDetails, with CertificationsTask and
        // CertificationsResponse; results reach the public certificationsLive.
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
     * Load the filter form of the supplemental materials
     */
    public void loadMaterialFilters() {
        HashMap tabParams = new HashMap<>();
        // Keyed by "tpId" rather than "curriculumId". Both names carry the same curriculumId, and
        // the loaders in this class differ in which name they use.
        tabParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        // Posting only queues the map; the request starts when materialFiltersLive, while
        // observed, reacts to it.
        materialFilters.postValue(tabParams);
    }

    /**
     * Load the prerequisites page by page
     * @param offset current offset
     */
    public void loadPrerequisites(int offset) {

        // Page requests go to prerequisitePages, whose emitter prerequisitesLive returns each page
        // on its own with no merging.
        HashMap mapParams = new HashMap<>();
        // Example: offset 20 with curriculum 5 and no invitation gives the map offset=20, tpId=5.
        mapParams.put("offset", String.valueOf(offset));
        mapParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) mapParams.put("invId", String.valueOf(invitationId));

        prerequisitePages.postValue(mapParams);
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
        // search goes in as given, so a null search is stored as a null value.
        mapParams.put("search", search);

        if (invitationId > 0) mapParams.put("invId", String.valueOf(invitationId));

        // Copied last, so any key in filters overrides the base entries; a filters map with
        // "offset" or "tpId" would replace those values. filters must not be null, since
        // HashMap.putAll throws on null.
        mapParams.putAll(filters);

        searchResults.postValue(mapParams);
    }

    /**
     * Load the curriculum's header and tabs
     */
    public void loadCurriculum() {
        // Results reach headerLive through fetchHeader.
        HashMap tabParams = new HashMap<>();
        // Uses the same key and invId rule as loadCurriculumOverviewData. Only the trigger
        // differs, so header and overview load independently.
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        curriculumHeader.postValue(tabParams);
    }

    /**
     * Load curriculum overview details
     */
    public void loadCurriculumOverviewData() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        // Results reach overviewLive through fetchCurriculumDetails.
        curriculumOverview.postValue(tabParams);
    }

    /**
     * Load the curriculum's certifications
     */
    public void loadCertifications() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        // Certifications are requested without the invitation id, even when one is set.
        curriculumCertifications.postValue(tabParams);
    }

    public long getCurriculumId() {
        return curriculumId;
    }

    /**
     * The request goes to curriculumPermissions, whose emitter is permissionsLive. The result is
     * produced by fetchPermissions.
     */
    public void loadPermissions() {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        curriculumPermissions.postValue(tabParams);
    }

    public void loadSectionProgress(long courseId, long sectionId) {
        // The course and section ids are sent alongside the curriculum id. Results reach
        // sectionProgressLive through fetchSectionProgress.
        HashMap tabParams = new HashMap<>();
        // Example: curriculum 5, course 12, section 3 and invitation 0 give curriculumId=5,
        // courseId=12, sectionId=3 with no invId.
        tabParams.put("curriculumId", String.valueOf(this.curriculumId));
        tabParams.put("courseId", String.valueOf(courseId));
        tabParams.put("sectionId", String.valueOf(sectionId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        sectionProgress.postValue(tabParams);
    }

    /**
     * The request goes to dropOutRequest, whose emitter is dropOutLive. The result is the boolean
     * from fetchDropOut.
     */
    public void requestDropOut() {
        HashMap tabParams = new HashMap<>();
        // Keyed by tpId; the outcome reaches observers only as the Boolean described in
        // fetchDropOut.
        tabParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        dropOutRequest.postValue(tabParams);
    }

    /**
     * The request goes to enrollRequest, whose emitter is enrollLive. The result is produced by
     * fetchEnroll.
     */
    public void requestEnroll() {
        HashMap tabParams = new HashMap<>();
        // Builds the same map as requestDropOut; the two differ only in trigger, task and result
        // type.
        tabParams.put("tpId", String.valueOf(curriculumId));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        enrollRequest.postValue(tabParams);
    }

    /**
     * Page and limit are sent as given, with no range check. Results reach metricsLive through
     * fetchMetrics.
     */
    public void loadMetrics(int limit, int page) {
        HashMap tabParams = new HashMap<>();
        tabParams.put("tpId", String.valueOf(curriculumId));
        // The arguments come as limit then page, so loadMetrics(20, 2) sends page=2 and limit=20.
        tabParams.put("page", String.valueOf(page));
        tabParams.put("limit", String.valueOf(limit));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        metricsPages.postValue(tabParams);
    }

    /**
     * Requests curriculum steps from the given offset. Results reach stepsLive, which
     * merges them with earlier pages.
     */
    public void loadSteps(int offset, boolean lastBlocked, int lastProgress) {
        HashMap tabParams = new HashMap<>();
        tabParams.put("curriculumId", String.valueOf(curriculumId));
        // Stored as text and read back by stepsLive with parseInt; an offset of 0 there resets the
        // merged list.
        tabParams.put("offset", String.valueOf(offset));

        if (invitationId > 0) tabParams.put("invId", String.valueOf(invitationId));

        // These two values are sent only for follow-up pages. loadSteps(0, true, 50) sends
        // neither, while loadSteps(10, true, 50) adds lastBlocked=true and lastProgress=50.
        if (offset > 0) {
            tabParams.put("lastBlocked", lastBlocked ? "true" : "false");
            tabParams.put("lastProgress", String.valueOf(lastProgress));
        }

        // stepsLive then parses the offset, fetches the page and merges it under the rules in its
        // map step.
        stepPages.postValue(tabParams);
    }
    // endregion
}
