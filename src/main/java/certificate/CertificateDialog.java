/*
 * Shows a dialog that loads the user's certificate for the course id in its arguments and lets the
 * host download it. The dialog starts with a loading message. When it is shown, Download is
 * disabled and the request starts. Success fills certificate and the message and enables the
 * button, and failure writes the reason. The host activity must implement Listener, because the
 * button's handler casts requireActivity to it.
 */
package certificate;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import app.CertificateFile;
import core.schoox.utils.AppUtils;
import core.schoox.utils.BaseDialogFragment;
import core.schoox.utils.DateRangeFormatter;
import core.schoox.utils.NetworkClient;

/**
 * The user's certificate for a course ("courseId"), loaded from the server, with a button that
 * hands it to the host's Listener to download.
 */
public class CertificateDialog extends BaseDialogFragment {
  /**
   * Null until a load succeeds. Download is disabled when the dialog is shown and enabled only
   * after certificate is set.
   */
  private CertificateFile certificate;

  public interface Listener {
    void onDownloadCertificate(CertificateFile certificate);
  }

  public static CertificateDialog newInstance(int courseId) {
    CertificateDialog dialog = new CertificateDialog();
    Bundle args = new Bundle();
    args.putInt("courseId", courseId);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog dialog = new AlertDialog.Builder(requireContext())
        .setTitle(AppUtils.translate("Certificate"))
        .setMessage(AppUtils.translate("Loading\u2026"))
        .setPositiveButton(AppUtils.translate("Download"), (d, which) -> ((Listener) requireActivity()).onDownloadCertificate(certificate))
        .setNegativeButton(AppUtils.translate("Close"), null)
        .create();
    // The buttons can be fetched only once the dialog is shown, so disabling Download and starting
    // the load happen here. Each time the dialog is shown, a new load starts.
    dialog.setOnShowListener(d -> {
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
      load(dialog);
    });
    return dialog;
  }

  @SuppressWarnings("deprecation")
  private void load(AlertDialog dialog) {
    String url = AppUtils.baseUrl + "mobile/course_card.php?action=get_certificate&courseId=" + requireArguments().getInt("courseId");
    new NetworkClient.NetworkTask(new NetworkClient.ResponseCallback() {
      @Override
      public void onSuccess(JSONObject response) {
        // A reply with an error key is handled as a failure and its text becomes the message, so
        // Download stays disabled.
        if (response.has("error")) {
          onFailure(response.optString("error"));
          return;
        }
        certificate = CertificateFile.fromJson(response);
        // The message is the certificate name, with the formatted issue date on the next line.
        dialog.setMessage(certificate.getName() + "\n" + DateRangeFormatter.formatDate(certificate.getIssueDate()));
        Button download = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        download.setEnabled(true);
      }

      @Override
      public void onFailure(String reason) {
        // A null reason falls back to a translated generic text.
        dialog.setMessage(reason == null ? AppUtils.translate("The certificate could not be loaded") : reason);
      }
    }) {
      @Override
      public String performRequest(Void... params) {
        return NetworkClient.INSTANCE.doGetRequest(url, true);
      }
    }.execute();
  }
}
