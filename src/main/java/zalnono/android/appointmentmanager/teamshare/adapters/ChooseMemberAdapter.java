/*
 * RecyclerView adapter for a pick list of team members, showing each name with a checked or
 * unchecked icon that follows isSelected. A row tap reports the member and its current adapter
 * position through OnMemberItemListener. The caller can then change the selection and call update
 * with that position, so the row rebinds with the new icon. add, update, remove and clear keep the
 * list and the RecyclerView notifications in step, while setMembers swaps the list without
 * notifying.
 */
package zalnono.android.appointmentmanager.teamshare.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;

public class ChooseMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    public interface OnMemberItemListener{
        void onItemClick(TeamMember member, int pos);
    }

    private Context context;
    private ArrayList<TeamMember> results;
    private OnMemberItemListener memberItemListener;



    public ChooseMemberAdapter(Context context){
        this.context = context;
        results = new ArrayList<>();
    }

    public void setOnItemListener(OnMemberItemListener listener){
        this.memberItemListener = listener;
    }

    public ArrayList<TeamMember> getMembers() {
        return results;
    }

    /**
     * Replaces the backing list without notifying, so the caller has to refresh the view itself;
     * getItemCount shows a null list as empty.
     */
    public void setMembers(ArrayList<TeamMember> results) {
        this.results = results;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return getViewHolder(parent, inflater);

    }

    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent,  LayoutInflater inflater){
        RecyclerView.ViewHolder viewHolder ;
        View view = inflater.inflate(R.layout.member_item2, parent, false);
        viewHolder = new DataViewHolder(view);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both icon branches set an image because recycled views keep the previous row's image.
        TeamMember member = results.get(position);

        DataViewHolder dataViewHolder = (DataViewHolder)holder;
        dataViewHolder.memberNameView.setText(member.getMemberName());
        if(member.isSelected()){
            dataViewHolder.checkView.setImageResource(R.drawable.ic_cheked);
        }else{
            dataViewHolder.checkView.setImageResource(R.drawable.ic_uncheked);
        }
        // The listener is captured at bind time, so setOnItemListener has to be called before rows
        // are bound for clicks to reach it.
        dataViewHolder.bind(member, memberItemListener);

    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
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

    /**
     * Replaces the member at pos and rebinds only that row, which redraws its check icon.
     */
    public void update(TeamMember r, int pos){
        results.set(pos, r);
        notifyItemChanged(pos);
    }

    /**
     * Finds the first entry equal to r; a member that is not found is ignored.
     */
    public void remove(TeamMember r) {
        int position = results.indexOf(r);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from the front one entry at a time, so each removal is notified at position 0.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public TeamMember getItem(int position) {
        return results.get(position);
    }

    protected class DataViewHolder extends RecyclerView.ViewHolder {

        public TextView memberNameView;
        public ImageView checkView;


        public DataViewHolder(View itemView) {
            super(itemView);
            memberNameView = itemView.findViewById(R.id.member_name);
            checkView = itemView.findViewById(R.id.check_view);

        }

        public void bind(final TeamMember member, OnMemberItemListener listener){

            // getAdapterPosition is read at click time, so the reported position is current even
            // if rows moved since binding.
            itemView.setOnClickListener(v -> listener.onItemClick(member, getAdapterPosition()));

        }
    }

}
