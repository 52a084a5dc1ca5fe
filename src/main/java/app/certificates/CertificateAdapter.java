/*
 * Shows certificates in a RecyclerView, one row per item, and passes row taps to a listener. The
 * caller hands in the list through setItems. Each row's view holder is built from the certificate
 * item layout and rebound per position, which sets the row's date text and shows or hides the
 * expired marker. Taps on expired certificates are ignored, so only unexpired ones reach the
 * listener.
 */
package app.certificates;

import app.LayoutIds;
import app.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.list.CertificateInfo;

import core.schoox.utils.AppUtils;
import core.schoox.utils.DateRangeFormatter;

import java.util.List;

public class CertificateAdapter extends RecyclerView.Adapter {

    /**
     * Called with the tapped row's certificate, but only when that certificate is not expired.
     */
    interface OnCertificateClickListener {
        void onCertificateClicked(CertificateInfo value);
    }

    /**
     * Holds CertificateInfo objects and is the caller's own list, so refilling it and calling
     * setItems again redraws with the new contents.
     */
    private List items;
    private OnCertificateClickListener listener;

    public static class CertificateViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView expiredView;

        public CertificateViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.certificateTitle);
            expiredView = itemView.findViewById(ViewIds.certificateExpired);
            // The expired label text is the same for every row, so it is set once per holder
            // instead of on each bind.
            expiredView.setText(AppUtils.translate("Expired"));
        }

        public void bind(CertificateInfo item) {
            titleView.setText(DateRangeFormatter.formatDate(item.getCertificationTimeUTC()));

            // Holders are reused across positions, so visibility is set both ways on every bind.
            // GONE also frees the marker's space in the row.
            expiredView.setVisibility(item.isExpired() ? View.VISIBLE : View.GONE);
        }
    }

    public CertificateAdapter(OnCertificateClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(CertificateViewHolder holder, final int position) {
        final CertificateInfo value = (CertificateInfo) items.get(position);

        holder.bind(value);
        // The click listener is replaced on every bind because a recycled holder must capture the
        // certificate now at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (value.isExpired()) return;

                listener.onCertificateClicked(value);
            }
        });
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params resolve.
        return new CertificateViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.certificateItem, parent, false));
    }

    /**
     * Keeps the caller's list by reference and redraws the rows.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CertificateViewHolder) holder, position);
    }
}
