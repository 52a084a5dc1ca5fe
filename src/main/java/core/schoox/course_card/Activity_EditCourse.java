/*
 * Lets the user create a new course or edit an existing one, with isCreate and courseId read from
 * the intent or from the saved state. FetchResponseTask fetches the form data, and onCallbackData
 * puts an InfoFragment on screen, plus a CategoriesFragment when the layout has a categories
 * container. The fragments report each field change through the listener callbacks, which only
 * store the value here. On save, the stored values are checked, turned into JSON by
 * buildCourseJson and sent by CreateCourseTask or EditCourseInfoTask. On success the change is
 * broadcast locally; for a new course the course card is loaded and Activity_CourseCard is opened.
 */
package core.schoox.course_card;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import categories.CategoryModel.Category;

import app.Course;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.SchooxActivity;
import core.schoox.utils.AppUtils;

import app.lecture.CourseCardListener;
import app.lecture.ReviewCallbackData;
import app.lecture.StepAction;
import app.LayoutIds;
import app.ViewIds;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_EditCourse extends SchooxActivity implements CourseCardListener,
        CategoriesFragment.Listener, InfoFragment.Listener {

    /**
     * Category chosen in the categories panel. saveCourse refuses to save while it is null, and
     * buildCourseJson parses its id as an integer.
     */
    private Category category;

    /**
     * These Integer fields stay null until the info panel reports a value. buildCourseJson then
     * sends defaults for some of them (compliance 1, rating 1, discussions 0, licence 4) and
     * passes the rest as they are.
     */
    private Integer courseRating = null;
    private Integer courseDiscussions = null;
    private Integer compliance = null;
    private Integer copyright = null;
    private Integer expirationMonths = null;
    private Integer licence = null;
    private Integer licence2 = null;

    private String level;
    private String title;

    private String language;
    private String licenceLink;
    private String description;

    /**
     * True when the layout has a categories container, so both panels show at once and the button
     * saves directly. When false, saving takes two steps: first add, then save.
     */
    private boolean hasCategoriesContainer;
    private boolean isCreate;

    private int courseId;

    private ProgressBar progressBar;
    private Activity_EditCourse activity;
    private Application_Schoox application;

    /**
     * Optional academy-level category; it is added to the JSON only when set.
     */
    private Category academyCategory;

    private Button saveButton;
    /**
     * The current form-data fetch. Null means none is running, and onResume uses that to decide
     * whether to start one.
     */
    private AsyncTask loadTask;
    /**
     * Last data received by onCallbackData, handed back to callers through getFormData.
     */
    private ReviewCallbackData formData;

    private final androidx.activity.OnBackPressedCallback backPressedCallback = new androidx.activity.OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            AppUtils.log("backpressed");

            // With both panels on screen, back just closes the activity. Otherwise the button
            // returns to its add step, and the press goes on to the next handler, which pops the
            // back stack entry that checkInfoAndShowCategories pushed.
            if (hasCategoriesContainer) {
                finish();
            } else {
                saveButton.setText(AppUtils.translate("Add to Category"));
                saveButton.setTag("add");
                // Once disabled, this callback stops catching back presses, so the following press
                // is handled elsewhere until the categories panel is shown again.
                setEnabled(false);

                Activity_EditCourse.this.getOnBackPressedDispatcher().onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_edit_course);
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // A fresh launch reads from the intent, defaulting to create mode and course id 0. After
        // recreation, the values stored by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            isCreate = getIntent().getBooleanExtra("isCreate", true);
            courseId = getIntent().getIntExtra("courseId", 0);
        } else {
            isCreate = savedInstanceState.getBoolean("isCreate");
            courseId = savedInstanceState.getInt("courseId");
        }

        progressBar = findViewById(ViewIds.progress_bar);

        // The progress bar stays visible until onCallbackData hides it, on both success and
        // failure.
        showProgress();
        activity = this;
        application = (Application_Schoox) getApplication();

        if (isCreate) {
            setToolbarTitle(AppUtils.translate("Create Course"));
        } else {
            setToolbarTitle(AppUtils.translate("Edit Course"));
        }

        setupToolbar();

        if (findViewById(ViewIds.categories_container) != null) {
            hasCategoriesContainer = true;
        }

        saveButton = (Button) findViewById(ViewIds.save_button);

        // With the container, the button saves directly and is labelled for create or edit.
        // Without it, the button starts on the add step, tagged "add", which
        // checkInfoAndShowCategories handles.
        if (findViewById(ViewIds.categories_container) != null) {
            hasCategoriesContainer = true;
            if (isCreate) {
                saveButton.setText(AppUtils.translate("Create Course"));
            } else {
                saveButton.setText(AppUtils.translate("Save Course"));
            }
            saveButton.setTag("save");
        } else {
            saveButton.setTag("add");
        }

        // The base URL and the query are passed as two separate parameters. Create mode asks with
        // the academy id from the session, and edit mode with the course id.
        loadTask = new FetchResponseTask(this).execute(new String[]{AppUtils.baseUrl + "mobile/course_edit.php",
                isCreate ? "?action=get_create_course_info&acadId=" + application.getSession().getAcademyId()
                        : "?action=get_course_editing_info&courseId=" + courseId});
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already set loadTask, so this starts a fetch only when none exists or
        // onSaveInstanceState cancelled it.
        if (loadTask == null) {
            loadTask = new FetchResponseTask(this).execute(new String[]{AppUtils.baseUrl + "mobile/course_edit.php",
                    isCreate ? "?action=get_create_course_info&acadId=" + application.getSession().getAcademyId()
                            : "?action=get_course_editing_info&courseId=" + courseId});
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate, so a recreated screen keeps the same mode and course.
        outState.putBoolean("isCreate", isCreate);
        outState.putInt("courseId", courseId);

        // A running fetch is cancelled so it does not deliver into a stopped screen, and onResume
        // starts it again.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onCategorySet(boolean selected, Category category) {
        this.category = category;
    }

    @Override
    public void onLevelChanged(String level) {
        this.level = level;
    }

    @Override
    public void onCourseCreated(StepAction stepAction) {
        // Null means the create request failed. The save button is enabled again so the user can
        // retry.
        if (stepAction != null) {

            // The new course's card is fetched with the id taken from the create response, using
            // the academy id from the session.
            new LoadCourseTask(stepAction.getCourseId(), activity, true)
                    .execute(new String[]{AppUtils.baseUrl + "mobile/course_card.php?version=2" + "&action=get_course_card" + "&courseId=" + stepAction.getCourseId() + "&acadId=" + Application_Schoox.getInstance().getSession().getAcademyId()});
        } else {
            AppUtils.showGenericError(activity);
            enableSaveButton();
        }
    }

    @Override
    public void onLicenceLinkChanged(String licenceLink) {
        this.licenceLink = licenceLink;
    }

    /**
     * This and the other empty callbacks below come from CourseCardListener and do nothing on this
     * screen.
     */
    @Override
    public void onIpCheckStarted() {
    }

    @Override
    public ReviewCallbackData getFormData() {
        return formData;
    }

    @Override
    public void onCourseLoadFailed(String errorMessage) {
    }

    @Override
    public void onEnrollStarted() {
    }

    @Override
    public void onDataLoaded(JSONObject object) {
    }

    @Override
    public void onDropOutResult(String result) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCallbackData(final ReviewCallbackData data) {
        // Null data means the fetch gave nothing usable. The progress bar is still hidden so the
        // screen does not stay blocked behind it.
        if (data != null) {
            formData = data;
            // The click listener is set only once data has arrived, so before that the save button
            // has no handler. The view's tag picks the step: "add" checks the info and opens
            // categories, and any other tag saves.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag().equals("add")) {
                        checkInfoAndShowCategories(view, data);
                    } else {
                        saveCourse();
                    }
                }
            });

            if (hasCategoriesContainer) {
                CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(isCreate,
                        data.getSelectedCategoryId(), data.getSelectedAcademyCategoryId(), activity);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The tags "categories" and "info" are the ones later used to find these
                // fragments. Replacing drops the ones restored after a recreation.
                transaction.replace(ViewIds.categories_container, categoriesFragment, "categories");
                // commitNow runs the replace at once, so the categories fragment exists before the
                // info fragment is set up below.
                transaction.commitNow();
            }

            InfoFragment infoFragment = InfoFragment.newInstance(isCreate, courseId, data, activity,
                    activity);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragment_container, infoFragment, "info");
            // Committed at once, so checkInfoAndShowCategories and saveCourse can look up the info
            // fragment by its tag.
            transaction.commitNow();

            hideProgress();
        } else {
            AppUtils.showGenericError(activity);
            hideProgress();
        }
    }

    @Override
    public void onCategoryChanged(Category category) {
        academyCategory = category;
    }

    @Override
    public void onRetakeResult(String result) {
    }

    @Override
    public void onAddressAccessChecked(String message) {
    }

    @Override
    public void onCourseLoaded(Course course, boolean forceReload) {
        if (course != null) {
            // Local receivers get the new course under update-course-insert-new before this screen
            // hands over to the course card.
            Intent intent = new Intent("update-course-insert-new");
            intent.putExtra("newCourse", course);
            AppUtils.log(course.toString());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            Intent i = new Intent(activity, Activity_CourseCard.class);
            Bundle bundle = new Bundle();
            bundle.putInt("courseId", course.getId());
            bundle.putString("courseTitle", course.getTitle());
            bundle.putString("imageUrl", course.getImageUrl());
            bundle.putInt("progress", (int) course.getProgress());
            // Hidden beats sponsored: a hidden, sponsored course gets mode 4, a visible sponsored
            // one gets 1, and any other gets 2.
            bundle.putInt("mode", course.isHidden() ? 4 : course.isSponsored() ? 1 : 2);
            bundle.putString("coupon", course.getCoupon());

            i.putExtras(bundle);
            startActivity(i);

            // The form closes after starting the course card, so back from the card does not
            // return to it.
            finish();
        } else {
            AppUtils.showGenericError(activity);
            enableSaveButton();
        }
    }

    @Override
    public void onTitleEntered(String title) {
        this.title = title;
    }

    @Override
    public void onRefresh() {
        // Posted to the UI thread because view changes must happen there, whichever thread calls
        // onRefresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disableSaveButton();
            }
        });
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onCourseEdited(StepAction course) {
        if (course != null) {
            // Two broadcasts go out. update-course carries the whole StepAction, and
            // update-course-list carries only the id, title and both category ids and names.
            Intent intent = new Intent("update-course");
            intent.putExtra("course", course);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            intent = new Intent("update-course-list");
            intent.putExtra("courseId", course.getCourseId());
            intent.putExtra("courseTitle", course.getCourseTitle());
            intent.putExtra("academyCategoryId", course.getAcademyCategoryId());
            intent.putExtra("academyCategoryName", course.getAcademyCategoryName());
            intent.putExtra("categoryId", course.getCategoryId());
            intent.putExtra("categoryName", course.getCategoryName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            finish();
            AppUtils.log(course.toString());
        } else {
            AppUtils.showGenericError(activity);
            enableSaveButton();
        }
    }

    @Override
    public void onDescriptionChanged(String description) {
        this.description = description;
    }

    @Override
    public void onLicenceChanged(Integer licence) {
        this.licence = licence;
    }

    @Override
    public void onLicence2Changed(Integer licence2) {
        this.licence2 = licence2;
    }

    @Override
    public void onLanguageChanged(String language) {
        this.language = language;
    }

    @Override
    public void onComplianceChanged(Integer compliance) {
        this.compliance = compliance;
    }

    @Override
    public void onRatingChanged(Integer courseRating) {
        this.courseRating = courseRating;
    }

    @Override
    public void onIpAccessChecked(String message) {
    }

    @Override
    public void onCopyrightChanged(Integer copyright) {
        this.copyright = copyright;
    }

    @Override
    public void onDiscussionsChanged(Integer courseDiscussions) {
        this.courseDiscussions = courseDiscussions;
    }

    @Override
    public void onExpirationChanged(Integer expiration) {
        expirationMonths = expiration;
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void disableSaveButton() {
        saveButton.setEnabled(false);
    }

    public void enableSaveButton() {
        saveButton.setEnabled(true);
    }

    public void checkInfoAndShowCategories(final android.view.View v,
                                           final ReviewCallbackData data) {
        if (title == null || title.length() < 3 || title.length() > 255) {
            ((InfoFragment) getSupportFragmentManager().findFragmentByTag("info")).showError(1);
        } else if (copyright != null && copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")
                .matcher(licenceLink == null ? "" : licenceLink).matches()) {
            // with copyright type 2 the licence link has to be a web address
            ((InfoFragment) getSupportFragmentManager().findFragmentByTag("info")).showError(2);
        } else {
            // Relabels the button for the save step that the categories panel leads to.
            if (isCreate) {
                saveButton.setText(AppUtils.translate("Create Course"));
            } else {
                saveButton.setText(AppUtils.translate("Save Course"));
            }

            CategoriesFragment categoriesFragment = CategoriesFragment.newInstance(isCreate,
                    data.getSelectedCategoryId(), data.getSelectedAcademyCategoryId(), activity);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack("info");
            transaction.replace(ViewIds.fragment_container, categoriesFragment,
                    "categories");
            // Unlike onCallbackData, this uses commit, so the swap to categories happens after
            // this method returns.
            transaction.commit();

            // The next click takes the saveCourse branch in the listener set by onCallbackData,
            // and back returns to the info panel through the callback again.
            v.setTag("save");
            backPressedCallback.setEnabled(true);
        }
    }

    public void saveCourse() {
        // Title and licence link are checked again only when both panels are on screen, because in
        // the two-step flow checkInfoAndShowCategories checked them before categories opened. A
        // category is required either way.
        if (hasCategoriesContainer && (title == null || title.length() < 3 || title.length() > 255)) {
            ((InfoFragment) getSupportFragmentManager().findFragmentByTag("info")).showError(1);
            return;
        } else if (hasCategoriesContainer && copyright != null && copyright == 2 && !Pattern.compile("^(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")
                .matcher(licenceLink == null ? "" : licenceLink).matches()) {
            ((InfoFragment) getSupportFragmentManager().findFragmentByTag("info")).showError(2);
            return;
        } else if (category == null) {
            AppUtils.showToast(activity,
                    AppUtils.translate("Select some category"));
            return;
        }

        // Disabled before the request so a second tap cannot send it twice. onCourseCreated,
        // onCourseLoaded and onCourseEdited enable it again when they get null.
        disableSaveButton();

        JSONObject jsonObject = buildCourseJson(isCreate);

        if (isCreate) {
            new CreateCourseTask(activity).execute(new String[]{jsonObject.toString()});
        } else {
            new EditCourseInfoTask(activity).execute(new String[]{jsonObject.toString()});
        }
    }

    public JSONObject buildCourseJson(Boolean isCreate) {
        JSONObject jsonObject = new JSONObject();

        // A JSONException is caught and printed, so the object is returned holding only the fields
        // added before the failing put.
        try {
            jsonObject.put("title", title);
            jsonObject.put("description", description);
            // put category
            JSONObject jsonCategory = new JSONObject();
            // category.id is a string, so a non-numeric id throws NumberFormatException, which
            // escapes this method because only JSONException is caught.
            jsonCategory.put("id", Integer.parseInt(category.id));
            jsonCategory.put("name", category.name);
            jsonObject.put("category", jsonCategory);

            if (academyCategory != null) {
                JSONObject jsonAcadCategory = new JSONObject();
                jsonAcadCategory.put("id", Integer.parseInt(academyCategory.id));
                jsonAcadCategory.put("name", academyCategory.name);
                jsonObject.put("academyCategory", jsonAcadCategory);
            }

            jsonObject.put("level", level);
            jsonObject.put("academyId", application.getSession().getAcademyId());
            jsonObject.put("complianceCourse", compliance == null ? 1 : compliance);
            jsonObject.put("courseRating", courseRating == null ? 1 : courseRating);
            jsonObject.put("courseDiscussions", courseDiscussions == null ? 0 : courseDiscussions);
            jsonObject.put("copyright", copyright);

            if (copyright != null && copyright == 2) {
                jsonObject.put("licence", licence == null ? 4 : licence);
                jsonObject.put("licence2", licence2);
            }

            jsonObject.put("language", language);
            jsonObject.put("expirationMonths", expirationMonths);
            jsonObject.put("licencelink", licenceLink == null ? "" : licenceLink);

            // Only edits send the id; onCourseCreated reads a new course's id from the response.
            if (!isCreate) {
                jsonObject.put("id", courseId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
