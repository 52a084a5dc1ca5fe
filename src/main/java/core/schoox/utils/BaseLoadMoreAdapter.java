/*
 * Subclasses supply the item rows through onCreateItemViewHolder and onBindItemViewHolder, and
 * this class appends one footer row after the end of items. The scroll listener, the loading flag
 * and footerVisible together keep at most one page request in flight. Scrolling down to the last
 * item sets loading, the posted runnable shows the footer and calls the listener, and the owner's
 * hideFooter clears both.
 */
package core.schoox.utils;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter for a paged list. When the list is scrolled to its last item it shows a
 * spinner row at the end and asks its LoadMoreListener for the next page; hideFooter() ends that
 * load, and disableLoadMore() stops asking once there are no more pages.
 */
public abstract class BaseLoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * MAX_VALUE keeps it from clashing with a subclass's own view types, which must stay below it.
   */
  private static final int TYPE_FOOTER = Integer.MAX_VALUE;

  /**
   * This is the caller's list itself, not a copy, so rows the owner adds to it show up once the
   * adapter is notified.
   */
  protected List items;
  private final LoadMoreListView.LoadMoreListener loadMoreListener;
  private boolean footerVisible;
  private boolean loading;
  private boolean loadMoreEnabled = true;

  public BaseLoadMoreAdapter(RecyclerView list, List items, LoadMoreListView.LoadMoreListener loadMoreListener) {
    this.items = items;
    this.loadMoreListener = loadMoreListener;
    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and callbacks with dy of zero are ignored, as is any scroll while a page
        // is already loading.
        if (dy <= 0 || !loadMoreEnabled || loading || BaseLoadMoreAdapter.this.loadMoreListener == null) {
          return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only linear layouts are checked (grid layouts extend this class). With 20 items, the
        // load starts once position 19 is visible.
        if (manager instanceof LinearLayoutManager
            && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= itemCount() - 1) {
          // Set before posting, so further scroll events in the same gesture don't post a second
          // load.
          loading = true;
          // Changing the adapter inside a scroll callback is not allowed, so this runs just after.
          recyclerView.post(new Runnable() {
            @Override
            public void run() {
              showFooter();
              BaseLoadMoreAdapter.this.loadMoreListener.onLoadMore();
            }
          });
        }
      }
    });
  }

  public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

  public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

  private int itemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public int getItemCount() {
    return itemCount() + (footerVisible ? 1 : 0);
  }

  @Override
  public int getItemViewType(int position) {
    // Items get view type 0 unless a subclass overrides this; an override must still return
    // TYPE_FOOTER for positions past the items.
    return position >= itemCount() ? TYPE_FOOTER : 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == TYPE_FOOTER) {
      FrameLayout footer = new FrameLayout(parent.getContext());
      footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      ProgressBar spinner = new ProgressBar(parent.getContext());
      int padding = AppUtils.dp(8);
      spinner.setPadding(padding, padding, padding, padding);
      footer.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
      return new RecyclerView.ViewHolder(footer) {
      };
    }
    return onCreateItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (getItemViewType(position) != TYPE_FOOTER) {
      onBindItemViewHolder(holder, position);
    }
  }

  /** Shows the spinner row at the end of the list (a page is loading). */
  public void showFooter() {
    if (!footerVisible) {
      footerVisible = true;
      // The footer sits right after the last item, at position itemCount().
      notifyItemInserted(itemCount());
    }
  }

  /** Removes the spinner row (the page has loaded), so the next scroll to the end loads again. */
  public void hideFooter() {
    loading = false;
    if (footerVisible) {
      footerVisible = false;
      // The removal is reported at the current item count, so this expects items not yet to hold
      // the new page.
      notifyItemRemoved(itemCount());
    }
  }

  /** There are no more pages: stop asking for them. */
  public void disableLoadMore() {
    loadMoreEnabled = false;
    hideFooter();
  }
}
