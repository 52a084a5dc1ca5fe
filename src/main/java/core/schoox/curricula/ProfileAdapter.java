/*
 * Lists people as rows showing their full name and a "View profile" button, using a single view
 * type. The list is supplied to the constructor and held as given. Each bind shows the button only
 * when the person has a positive id and the current session allows viewing profiles. A tap passes
 * that id to the ProfileListener.
 */
package core.schoox.curricula;

import app.LayoutIds;
import app.ViewIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.course.list.PersonInfo;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class ProfileAdapter extends RecyclerView.Adapter {

    private ProfileListener listener;
    /**
     * Replaced by the constructor's list. Elements are cast to PersonInfo at bind time, and a null
     * list would make getItemCount throw.
     */
    private ArrayList items = new ArrayList<>();

    public ProfileAdapter(ProfileListener listener, ArrayList items) {

        this.listener = listener;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the layout root's params, so the bind step sets
        // match-parent width itself.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.LAYOUT_PROFILE, null);
        return new ProfileViewHolder(viewItem);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProfileViewHolder) {

            final ProfileViewHolder profileholder = (ProfileViewHolder) holder;
            profileholder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final PersonInfo person = (PersonInfo) items.get(position);
            profileholder.nameView.setText(person.getFirstname() + " " + person.getLastname());
            // Both conditions must hold. For example, a person with id 0 gets no button even when
            // the session permits viewing profiles.
            profileholder.profileButton.setVisibility(person.getId()>0 && Application_Schoox.getInstance().getSession().canViewProfiles() ? View.VISIBLE:View.GONE);
            // The id travels on the tag and is unboxed in the click handler, so a recycled row
            // reports the person currently bound to it.
            profileholder.profileButton.setTag(person.getId());
            profileholder.profileButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    final long profileId = (long) view.getTag();
                    listener.onProfileClicked(profileId);
                }
            });
        }
    }

    public class ProfileViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private LinearLayout profileButton;
        private TextView profileLabel;

        public ProfileViewHolder(View view) {
            super(view);

            this.nameView = (TextView) view.findViewById(ViewIds.PROFILE_NAME);
            this.profileButton = (LinearLayout) view.findViewById(ViewIds.PROFILE_BUTTON);
            this.profileLabel = (TextView) view.findViewById(ViewIds.PROFILE_LABEL);
            // The label is the same for every row, so it is translated once when the holder is
            // created.
            this.profileLabel.setText(AppUtils.translate("View profile"));
        }

    }

    public interface ProfileListener {

        void onProfileClicked(long profileId);
    }
}
