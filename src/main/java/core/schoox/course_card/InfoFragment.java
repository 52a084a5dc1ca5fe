/*
 * Builds the info form from the ReviewCallbackData in the arguments: text fields, spinners backed
 * by the data's lists, and switches, each prefilled with the course's current value or a default.
 * report runs once after prefilling, and then runs again on every text edit, spinner selection and
 * switch toggle. report reads the whole form and pushes every field to the listener, so the
 * listener always receives a full snapshot, not just the field that changed. showError lets the
 * host mark a rejected title or licence link.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import app.LayoutIds;
import app.ViewIds;
import app.lecture.CourseCardListener;
import app.lecture.ReviewCallbackData;

import categories.CategoryModel.Category;

import core.schoox.utils.AppUtils;

import java.util.List;

/**
 * The course's info form of the edit screen (title, description, level, language, compliance,
 * rating and discussion switches, copyright and licence, expiry), prefilled from the form data.
 * Every change reports all fields to the Listener.
 */
public class InfoFragment extends Fragment {

  public interface Listener {
    void onTitleEntered(String title);

    void onDescriptionChanged(String description);

    void onLevelChanged(String level);

    void onLanguageChanged(String language);

    void onCopyrightChanged(Integer copyright);

    void onLicenceChanged(Integer licence);

    void onLicence2Changed(Integer licence2);

    void onLicenceLinkChanged(String licenceLink);

    void onComplianceChanged(Integer compliance);

    void onRatingChanged(Integer rating);

    void onDiscussionsChanged(Integer discussions);

    void onExpirationChanged(Integer expiration);
  }

  /**
   * Set by newInstance, or replaced in onAttach when the host implements Listener; while it is
   * null, report does nothing.
   */
  private Listener listener;
  private EditText title;
  private EditText description;
  private EditText licenceLink;
  private EditText expiration;
  private Spinner level;
  private Spinner language;
  private Spinner copyright;
  private Spinner licence;
  private Spinner licence2;
  private Switch compliance;
  private Switch rating;
  private Switch discussions;
  private View licenceLayout;

  public static InfoFragment newInstance(boolean isCreate, int courseId, ReviewCallbackData data,
      Listener listener, CourseCardListener cardListener) {
    InfoFragment fragment = new InfoFragment();
    Bundle args = new Bundle();
    args.putBoolean("isCreate", isCreate);
    args.putInt("courseId", courseId);
    args.putSerializable("data", data);
    fragment.setArguments(args);
    fragment.listener = listener;
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof Listener) {
      listener = (Listener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(LayoutIds.fragment_course_info, container, false);
    // Read from the arguments, so the form can be rebuilt from them after the fragment is
    // recreated.
    ReviewCallbackData data = (ReviewCallbackData) getArguments().getSerializable("data");
    title = root.findViewById(ViewIds.title_input);
    description = root.findViewById(ViewIds.description_input);
    licenceLink = root.findViewById(ViewIds.licence_link_input);
    expiration = root.findViewById(ViewIds.expiration_input);
    level = root.findViewById(ViewIds.level_spinner);
    language = root.findViewById(ViewIds.language_spinner);
    copyright = root.findViewById(ViewIds.copyright_spinner);
    licence = root.findViewById(ViewIds.licence_spinner);
    licence2 = root.findViewById(ViewIds.licence2_spinner);
    compliance = root.findViewById(ViewIds.compliance_switch);
    rating = root.findViewById(ViewIds.rating_switch);
    discussions = root.findViewById(ViewIds.discussions_switch);
    licenceLayout = root.findViewById(ViewIds.licence_layout);

    title.setText(data.title);
    description.setText(data.description);
    licenceLink.setText(data.licenceLink);
    // A null expiry shows as an empty box, which report turns back into null.
    expiration.setText(data.expirationMonths == null ? "" : String.valueOf(data.expirationMonths));
    // Level and language are plain string lists matched by equality; the other spinners hold
    // Category items matched by id through indexOf.
    fill(level, data.levels, data.levels.indexOf(data.level));
    fill(language, data.languages, data.languages.indexOf(data.language));
    fill(copyright, data.copyrights, indexOf(data.copyrights, data.copyright));
    // A null licence preselects the entry whose id is 4.
    fill(licence, data.licences, indexOf(data.licences, data.licence == null ? 4 : data.licence));
    fill(licence2, data.licences, indexOf(data.licences, data.licence2));
    // Compliance and rating are on when unset; discussions are off when unset, so only an explicit
    // 1 turns them on.
    compliance.setChecked(data.compliance == null || data.compliance == 1);
    rating.setChecked(data.rating == null || data.rating == 1);
    discussions.setChecked(data.discussions != null && data.discussions == 1);
    // Sends the prefilled values before any listener is attached, so the host has a full set even
    // if the user changes nothing.
    report();

    TextWatcher watcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        report();
      }
    };
    // One watcher serves all four text fields, since report sends every field anyway.
    for (EditText field : new EditText[] {title, description, licenceLink, expiration}) {
      field.addTextChangedListener(watcher);
    }
    AdapterView.OnItemSelectedListener selection = new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        report();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    };
    for (Spinner spinner : new Spinner[] {level, language, copyright, licence, licence2}) {
      spinner.setOnItemSelectedListener(selection);
    }
    for (Switch toggle : new Switch[] {compliance, rating, discussions}) {
      toggle.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> report());
    }
    return root;
  }

  /** 1: the title is not 3 to 255 characters; 2: the licence link is not a web address. */
  public void showError(int code) {
    // Any code other than 1 is treated as the licence link error.
    EditText field = code == 1 ? title : licenceLink;
    field.setError(AppUtils.translate(code == 1 ? "The title must be 3 to 255 characters"
        : "The licence link must be a web address"));
    field.requestFocus();
  }

  private void fill(Spinner spinner, List<?> items, int selected) {
    spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
    // An index of -1 (not found) or 0 leaves the adapter's default first item selected.
    if (selected > 0) {
      spinner.setSelection(selected);
    }
  }

  /**
   * Compares ids as strings: id 2 matches a Category whose id is "2", and a null id is compared as
   * the text "null".
   */
  private static int indexOf(List<Category> items, Integer id) {
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).id.equals(String.valueOf(id))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Parses the selected Category's string id back to an Integer, or returns null when nothing is
   * selected.
   */
  private static Integer id(Spinner spinner) {
    Category item = (Category) spinner.getSelectedItem();
    return item == null ? null : Integer.valueOf(item.id);
  }

  private void report() {
    if (listener == null) {
      // Without a listener nothing is computed, including the licence section's visibility.
      return;
    }
    Integer copyrightId = id(copyright);
    licenceLayout.setVisibility(copyrightId != null && copyrightId == 2 ? View.VISIBLE : View.GONE);
    listener.onTitleEntered(title.getText().toString());
    listener.onDescriptionChanged(description.getText().toString());
    listener.onLevelChanged((String) level.getSelectedItem());
    listener.onLanguageChanged((String) language.getSelectedItem());
    listener.onCopyrightChanged(copyrightId);
    listener.onLicenceChanged(id(licence));
    listener.onLicence2Changed(id(licence2));
    listener.onLicenceLinkChanged(licenceLink.getText().toString());
    // Switches are sent as 1 or 0, never null.
    listener.onComplianceChanged(compliance.isChecked() ? 1 : 0);
    listener.onRatingChanged(rating.isChecked() ? 1 : 0);
    listener.onDiscussionsChanged(discussions.isChecked() ? 1 : 0);
    String months = expiration.getText().toString().trim();
    // An empty or blank expiry is sent as null; otherwise the trimmed digits are parsed, so " 12 "
    // becomes 12.
    listener.onExpirationChanged(months.isEmpty() ? null : Integer.valueOf(months));
  }
}
