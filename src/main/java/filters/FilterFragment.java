/*
 * Builds a filter screen at run time. Each offered field gets a title and a radio group of its
 * options, checked from a working copy of the current values. Checking an option writes into that
 * copy. Apply packs the copy into a new CurriculumModel, pops this screen off the back stack and,
 * when the target fragment implements FilterListener, passes it the result with the fields. The
 * arguments set by newInstance must exist before onCreateView runs.
 */
package filters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.LayoutIds;
import app.ViewIds;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseFragment;

/**
 * The filter screen: one choice per field, starting from the current values; Apply hands the
 * chosen values to the fragment that showed it (BaseFragment.showFragment) and closes.
 */
public class FilterFragment extends BaseFragment {

  /**
   * The fragment that opened the filter implements this to receive the new selection, along with
   * the same field list the screen was built from.
   */
  public interface FilterListener {
    void onFilterApplied(CurriculumModel model, ArrayList<CurriculumItems> list);
  }

  /**
   * current: the values chosen so far; fields: the fields offered; type, parentId, nested: the
   * list the filter is for ("curricula", the parent path's id, "1" when nested), kept as given.
   */
  public static FilterFragment newInstance(CurriculumModel current, ArrayList<CurriculumItems> fields, String type, String parentId, String nested) {
    Bundle args = new Bundle();
    args.putSerializable("model", current);
    args.putSerializable("fields", fields);
    args.putString("type", type);
    args.putString("parentId", parentId);
    args.putString("nested", nested);
    FilterFragment fragment = new FilterFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  @SuppressWarnings("unchecked")
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutIds.filter_screen, container, false);
    final CurriculumModel model = (CurriculumModel) getArguments().getSerializable("model");
    final ArrayList<CurriculumItems> fields = (ArrayList<CurriculumItems>) getArguments().getSerializable("fields");
    // A copy, so choices made here leave the caller's model untouched until Apply, and are dropped
    // if the screen closes any other way.
    final HashMap<String, String> chosen = new HashMap<>(model.getParams());
    LinearLayout list = view.findViewById(ViewIds.filter_fields);
    for (final CurriculumItems field : fields) {
      TextView title = new TextView(getContext());
      AppUtils.setText(title, field.getTitle());
      list.addView(title);
      RadioGroup group = new RadioGroup(getContext());
      for (final FilterOption option : field.getOptions()) {
        RadioButton button = new RadioButton(getContext());
        // A sorting option shows its direction value after its label, e.g. label Title with value
        // ASC reads Title ASC. Other fields show the label alone.
        button.setText("sorting".equals(field.getType()) ? option.getLabel() + " " + option.getValue() : option.getLabel());
        group.addView(button);
        // This is set before the listener is attached, so the initial check writes nothing into
        // chosen.
        button.setChecked(field.isChosen(option, chosen));
        button.setOnCheckedChangeListener((b, checked) -> {
          // Switching within a group also fires for the button being unchecked. Ignoring that call
          // keeps one value per field key. A sorting choice also records the option's key under
          // sortBy.
          if (!checked) return;
          chosen.put(field.getKey(), option.getValue());
          if ("sorting".equals(field.getType())) chosen.put("sortBy", option.getKey());
        });
      }
      list.addView(group);
    }
    Button apply = view.findViewById(ViewIds.filter_apply);
    apply.setText(AppUtils.translate("Apply"));
    apply.setOnClickListener(v -> {
      CurriculumModel result = new CurriculumModel();
      result.setParams(chosen);
      result.setSortBy(model.getSortBy());
      result.setSortDirection(model.getSortDirection());
      // If no target fragment implements FilterListener, Apply only closes the screen.
      Fragment target = getTargetFragment();
      getParentFragmentManager().popBackStack();
      if (target instanceof FilterListener) ((FilterListener) target).onFilterApplied(result, fields);
    });
    return view;
  }
}
