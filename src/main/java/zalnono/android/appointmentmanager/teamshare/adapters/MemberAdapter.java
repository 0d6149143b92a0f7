/*
 * RecyclerView adapter for the team member list, with swipe-to-reveal share and delete actions and
 * an optional progress row for paging. Member rows show name, email and member code. Tapping a row
 * either closes its open swipe layout or reports the member, and the action buttons close the
 * layout before reporting. The progress footer is a blank TeamMember appended by addLoadingFooter.
 * While isLoadingAdded is set, getItemViewType renders the last position as the loading view, and
 * removeLoadingFooter clears the flag and drops that last entry.
 */
package zalnono.android.appointmentmanager.teamshare.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;
import zalnono.android.appointmentmanager.util.SwipeRevealLayout;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public interface OnMemberItemListener{
        void onItemClick(TeamMember member);
        void onDeleteClick(TeamMember member);
        void onShareClick(TeamMember member);
    }

    private Context context;
    private ArrayList<TeamMember> results;
    private OnMemberItemListener memberItemListener;
    /**
     * True while the last list entry is the placeholder footer; getItemViewType reads it to pick
     * the loading layout.
     */
    private boolean isLoadingAdded = false;

    /**
     * View type ids returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    public MemberAdapter(Context context){
        this.context = context;
        results = new ArrayList<>();
    }

    public void setOnItemListener(OnMemberItemListener listener){
        this.memberItemListener = listener;
    }

    public ArrayList<TeamMember> getMembers() {
        return results;
    }

    public void setMembers(ArrayList<TeamMember> results) {
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType only ever produces ITEM or LOADING, so these two cases cover every row.
        switch (viewType){
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent,  LayoutInflater inflater){
        RecyclerView.ViewHolder viewHolder ;
        View v1 = inflater.inflate(R.layout.member_item, parent, false);
        viewHolder = new DataViewHolder(v1);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is fetched for every row, including the blank footer, but only ITEM rows use
        // it.
        TeamMember member = results.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                final DataViewHolder dataViewHolder = (DataViewHolder)holder;
                dataViewHolder.memberNameView.setText(member.getMemberName());
                dataViewHolder.emailView.setText(member.getMemberEmail());
                dataViewHolder.codeView.setText("Member Code: "+member.getMemberCode());

                dataViewHolder.bind(member, memberItemListener);

                break;
            case LOADING:
//                Do nothing
                break;
        }

    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be a loading row, and only while the flag is set, so the
        // footer has to stay last. Example: three members plus the footer give a size of 4, so
        // position 3 is LOADING and positions 0 to 2 are ITEM.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;

    }

    public void add(TeamMember r) {
        results.add(r);
        notifyItemInserted(results.size() - 1);
    }

    public void addAll(ArrayList<TeamMember> moveResults) {
        for (TeamMember result : moveResults) {
            add(result);
        }
    }

    public void remove(TeamMember r) {
        int position = results.indexOf(r);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Clears the footer flag along with the entries so that a later list starts without a
        // loading row.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    /**
     * The footer is a blank TeamMember so it can sit in the same list as members; it goes after
     * the members of a page are added.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new TeamMember());
    }

    /**
     * Removes whatever entry is last, taking it to be the footer; the list must be non-empty,
     * since getItem is called on the last index.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = results.size() - 1;
        TeamMember result = getItem(position);

        if (result != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }


    public TeamMember getItem(int position) {
        return results.get(position);
    }

    protected class DataViewHolder extends RecyclerView.ViewHolder {

        public SwipeRevealLayout swipeLayout;
        public LinearLayout parentLayout;
        public TextView memberNameView, emailView, codeView;
        public ImageButton shareButton, deleteButton;

        public DataViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            memberNameView = itemView.findViewById(R.id.member_name);
            emailView = itemView.findViewById(R.id.member_email);
            codeView = itemView.findViewById(R.id.member_code);
            deleteButton = itemView.findViewById(R.id.delete_button);
            shareButton = itemView.findViewById(R.id.share_button);

        }

        public void bind(final TeamMember member, OnMemberItemListener listener){

            // A tap on an open row only closes it, so the tap that dismisses the swipe is not also
            // reported as an item click.
            parentLayout.setOnClickListener(v -> {

                if(swipeLayout.isOpen()){
                    swipeLayout.close(true);
                }else{
                    listener.onItemClick(member);
                }
            });

            // Both action buttons close the swipe layout before reporting, so the row is shown
            // closed whatever the listener does next.
            deleteButton.setOnClickListener(v -> {
                swipeLayout.close(true);
                listener.onDeleteClick(member);

            });

            shareButton.setOnClickListener(v -> {
                swipeLayout.close(true);
                listener.onShareClick(member);
            });
        }
    }

    /**
     * Holder for the progress row; it has no views to bind.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

}
