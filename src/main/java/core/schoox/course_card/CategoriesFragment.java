/*
 * Builds two radio groups from the listener's form data, one for course categories and one for
 * academy categories, and checks the entry whose id matches the id passed to newInstance. fill
 * creates one tagged button per category. Both the preselection and every later check go through
 * report, which sends course categories to onCategorySet with true and academy categories to
 * onCategoryChanged. The listener must be in place before onCreateView, because the lists are read
 * from it there.
 */
package core.schoox.course_card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import app.LayoutIds;
import app.ViewIds;
import app.lecture.ReviewCallbackData;

import categories.CategoryModel.Category;

import java.util.ArrayList;

/**
 * The course's category and academy category pickers of the edit screen, with the course's current
 * ones preselected. Each choice (and each preselection) is reported to the Listener.
 */
public class CategoriesFragment extends Fragment {

  public interface Listener {
    void onCategorySet(boolean selected, Category category);

    void onCategoryChanged(Category category);

    void onCancelled();

    /** The edit form's data, with the category lists. */
    ReviewCallbackData getFormData();
  }

  /**
   * Set by newInstance, or replaced in onAttach when the host context implements Listener; only
   * the latter is restored when the system recreates the fragment.
   */
  private Listener listener;

  public static CategoriesFragment newInstance(boolean isCreate, String selectedCategoryId,
      String selectedAcademyCategoryId, Listener listener) {
    CategoriesFragment fragment = new CategoriesFragment();
    Bundle args = new Bundle();
    args.putBoolean("isCreate", isCreate);
    args.putString("categoryId", selectedCategoryId);
    args.putString("academyCategoryId", selectedAcademyCategoryId);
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
    View root = inflater.inflate(LayoutIds.fragment_course_categories, container, false);
    // Without a listener or form data, the root is returned with both groups empty.
    ReviewCallbackData data = listener == null ? null : listener.getFormData();
    if (data != null) {
      fill((RadioGroup) root.findViewById(ViewIds.category_group), data.categories,
          getArguments().getString("categoryId"), false);
      fill((RadioGroup) root.findViewById(ViewIds.academy_category_group), data.academyCategories,
          getArguments().getString("academyCategoryId"), true);
    }
    return root;
  }

  private void fill(RadioGroup group, ArrayList<Category> items, String selectedId, final boolean academy) {
    for (Category category : items) {
      RadioButton button = new RadioButton(getContext());
      button.setId(View.generateViewId());
      button.setText(category.name);
      // The tag carries the Category itself, so the change listener can recover it from the
      // checked button's id.
      button.setTag(category);
      group.addView(button);
      // Ids are compared with equals on the category's id, so a null selectedId checks nothing.
      if (category.id.equals(selectedId)) {
        button.setChecked(true);
        report(academy, category);
      }
    }
    // This is set after the loop, so the preselection's setChecked is reported once by the report
    // call above and not again through this listener.
    group.setOnCheckedChangeListener((g, id) -> report(academy, (Category) g.findViewById(id).getTag()));
  }

  private void report(boolean academy, Category category) {
    if (academy) {
      listener.onCategoryChanged(category);
    } else {
      listener.onCategorySet(true, category);
    }
  }
}
