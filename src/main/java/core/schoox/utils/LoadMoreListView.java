/*
 * Serves only as a namespace for LoadMoreListener; the private constructor prevents instances.
 */
package core.schoox.utils;

/** Holder of the "load the next page" callback that paged lists (BaseLoadMoreAdapter) call. */
public final class LoadMoreListView {
  private LoadMoreListView() {
  }

  public interface LoadMoreListener {
    /** The list was scrolled to its end: load the next page. */
    void onLoadMore();
  }
}
