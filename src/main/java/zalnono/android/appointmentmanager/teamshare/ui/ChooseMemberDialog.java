/*
 * Shows the locally stored team members that have a server id and lets the user pick one, which is
 * handed to the host activity. onAttach requires the host to implement ChooseMemberListener.
 * onCreateDialog builds the list and loads members from the database. Tapping a row selects it and
 * clears the row recorded in lastSelectedIndex. onStart replaces the Assign button's handler so
 * the dialog stays open until a member is selected.
 */
package zalnono.android.appointmentmanager.teamshare.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.teamshare.adapters.ChooseMemberAdapter;
import zalnono.android.appointmentmanager.teamshare.models.TeamMember;

public class ChooseMemberDialog extends DialogFragment {

    private RecyclerView mainRecyclerView;
    private ChooseMemberListener chooseMemberListener;
    private AlertDialog mainDialog;
    private ChooseMemberAdapter memberAdapter;
    /**
     * -1 means nothing is selected; otherwise it is a position in the adapter's filtered list,
     * shared by the tap listener, the auto-select and the Assign button.
     */
    private int lastSelectedIndex  = -1;

    public interface ChooseMemberListener {
        void onTeamMemberChosen(TeamMember teamMember);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time, not later when Assign is pressed, if the host cannot receive the
        // chosen member.
        try
        {
            chooseMemberListener = (ChooseMemberListener) context;
        }catch (final ClassCastException e)
        {
            throw new ClassCastException( context + " must implement ChooseMemberListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.members_dialog_layout, null);

        mainRecyclerView = dialogView.findViewById(R.id.main_recycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mainRecyclerView.setLayoutManager(mLayoutManager);
        mainRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());
        memberAdapter = new ChooseMemberAdapter(getActivity());
        mainRecyclerView.setAdapter(memberAdapter);
        // Single-choice behaviour: tapping row 2 and then row 0 selects 0, clears 2 and stores 0.
        // Tapping the already selected row returns early, so it never deselects.
        memberAdapter.setOnItemListener((memberItem, position) -> {
            if (memberItem.isSelected()) return;
            memberItem.setSelected(true);
            memberAdapter.update(memberItem, position);
            if (lastSelectedIndex >= 0) {
                TeamMember previous = memberAdapter.getItem(lastSelectedIndex);
                previous.setSelected(false);
                memberAdapter.update(previous, lastSelectedIndex);
            }
            lastSelectedIndex = position;
        });
        // Members are loaded before the dialog is built, so the list is filled on first display.
        getAndShowMembers();

        builder.setView(dialogView);
        // A null listener here stops the default handler from closing the dialog on every press;
        // the real handler is attached in onStart.
        builder.setPositiveButton("Assign", null);
        // The empty handler just lets the dialog close; the listener is not called on cancel.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        //Create the AlertDialog and return it
        return builder.create();
    }

    private void getAndShowMembers() {
        AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
        memberAdapter.clear();
        dbAdapter.open();
        Cursor cur = dbAdapter.getAllTeamMembers();
        // A null or empty cursor leaves the list empty, and no row is selected.
        if(cur!=null && cur.moveToFirst()) {
            do {
                TeamMember member = new TeamMember();
                member.setMemberId(cur.getInt(cur.getColumnIndex("memberId")));
                member.setServerMemberId(cur.getInt(cur.getColumnIndex("serverMemberId")));
                member.setMemberName(cur.getString(cur.getColumnIndex("memberName")));
                // Rows without a server id (zero or less) are skipped, so adapter positions do not
                // match cursor positions.
                if(member.getServerMemberId()>0) {
                    memberAdapter.add(member);
                }
            } while (cur.moveToNext());
        }
        if (cur != null && !cur.isClosed()) cur.close();
        dbAdapter.close();
        // if only single member, auto select the member
        if(memberAdapter.getItemCount()==1) {
            lastSelectedIndex = 0;
            TeamMember memberItem = memberAdapter.getItem(0);
            memberItem.setSelected(true);
            memberAdapter.update(memberItem, lastSelectedIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The AlertDialog's buttons exist only after it has been shown, which happens in
        // super.onStart, so the positive button is fetched here.
        mainDialog =(AlertDialog)getDialog();
        if(mainDialog != null) {
            Button positiveButton = mainDialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> {
                if(lastSelectedIndex>=0) {
                    // The dialog is dismissed before the listener runs, so the host receives the
                    // member after the dialog is gone.
                    mainDialog.dismiss();
                    TeamMember choicedMember = memberAdapter.getMembers().get(lastSelectedIndex);
                    chooseMemberListener.onTeamMemberChosen(choicedMember);
                } else {
                    Toast.makeText(getActivity(), "Select a member to assign!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
