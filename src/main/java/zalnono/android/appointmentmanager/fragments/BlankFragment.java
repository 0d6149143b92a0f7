/*
 * Builds its view in code as a single centred TextView, with no layout to inflate, and fills it
 * from the fragment's arguments.
 */
package zalnono.android.appointmentmanager.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The resting content of MainActivity's fragment placeholder: shows the "msg" argument.
 */
public class BlankFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView messageView = new TextView(getActivity());
        messageView.setGravity(Gravity.CENTER);
        // With no arguments the text stays empty, and the "" default keeps it empty when arguments
        // exist but lack "msg".
        if (getArguments() != null) {
            messageView.setText(getArguments().getString("msg", ""));
        }
        return messageView;
    }
}
