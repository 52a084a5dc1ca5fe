/*
 * Holds the credits request screen's views, found once when the binding is built, and stores the
 * lifecycle owner and view model handed to it. inflate builds the layout with no parent. bind
 * casts the given root to ViewGroup, so the layout's root must be a ViewGroup.
 */
package bh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.LayoutIds;
import app.ViewIds;
import bf.CreditsPendingRequestsViewModel;

/** The views of the credits request screen's layout (activity_credits_pending_requests). */
public class CreditsPendingRequestsBinding {
  public final ViewGroup rootLayout;
  public final View contentLayout;
  public final View actionsLayout;
  public final TextView requestTitle;
  public final TextView requestDetails;
  public final View attachmentButton;
  public final View approveButton;
  private LifecycleOwner lifecycleOwner;
  private CreditsPendingRequestsViewModel viewModel;

  private CreditsPendingRequestsBinding(ViewGroup root) {
    rootLayout = root;
    // findViewById returns null for an id the layout lacks, so a field can be null instead of
    // failing here.
    contentLayout = root.findViewById(ViewIds.content_layout);
    actionsLayout = root.findViewById(ViewIds.actions_layout);
    requestTitle = root.findViewById(ViewIds.request_title);
    requestDetails = root.findViewById(ViewIds.request_details);
    attachmentButton = root.findViewById(ViewIds.attachment_button);
    approveButton = root.findViewById(ViewIds.approve_button);
  }

  public static CreditsPendingRequestsBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(LayoutIds.activity_credits_pending_requests, null, false));
  }

  public static CreditsPendingRequestsBinding bind(View root) {
    // The cast throws ClassCastException when the root view is not a ViewGroup.
    return new CreditsPendingRequestsBinding((ViewGroup) root);
  }

  public View getRoot() {
    return rootLayout;
  }

  public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }

  public void setViewModel(CreditsPendingRequestsViewModel viewModel) {
    this.viewModel = viewModel;
  }
}
