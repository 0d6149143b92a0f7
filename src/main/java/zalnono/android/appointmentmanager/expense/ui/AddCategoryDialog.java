/*
 * Shows a dialog for typing an expense category name and stores it in the app database, either as
 * a new category or as an edit of an existing one. Arguments given to the fragment fill in the
 * current name and keep the category id, which switches saving to an update. The Save handler is
 * attached in onStart, after the dialog exists, and it closes the dialog only when the database
 * call succeeds. After a success the host, which onAttach requires to implement
 * SaveCategoryListener, is told through onCategorySaved.
 */
package zalnono.android.appointmentmanager.expense.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.expense.models.ExpenseCategory;

public class AddCategoryDialog extends DialogFragment {

    private AlertDialog mainDialog;
    private TextInputEditText categoryNameView;
    /**
     * Zero means Save adds a new category; a positive id taken from the arguments makes Save edit
     * that category.
     */
    private int categoryIdToUpdate = 0;
    private SaveCategoryListener saveCategoryListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement the listener; otherwise attaching fails with a
            // ClassCastException naming the context.
            saveCategoryListener = (SaveCategoryListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement SaveCategoryListener");
        }
    }

    public interface SaveCategoryListener {
        void onCategorySaved();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.add_exp_category_layout, null);

        categoryNameView = dialogView.findViewById(R.id.categoryNameBox);

        // Any arguments put the dialog in edit mode, with the current name under "name" and the id
        // under "categoryId".
        Bundle bundle = getArguments();
        if (bundle != null){
            TextView titleLabel = dialogView.findViewById(R.id.title_label);
            titleLabel.setText("Update Category");
            categoryNameView.setText(bundle.getString("name"));
            // getInt yields 0 when "categoryId" is absent, which leaves the dialog in add mode.
            categoryIdToUpdate = bundle.getInt("categoryId");
        }

        builder.setView(dialogView);

        // Click handler is set in onStart so the dialog stays open on invalid input
        builder.setPositiveButton("Save", null);

        // Cancel needs no work of its own; the dialog closes by itself when the button is pressed.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons can be looked up only once the dialog has been created, which is why this
        // happens here and not in onCreateDialog.
        mainDialog = (AlertDialog) getDialog();
        if (mainDialog != null) {
            Button positiveButton = mainDialog.getButton(Dialog.BUTTON_POSITIVE);

            // Replacing the button's listener removes its automatic dismiss, so each branch below
            // decides whether the dialog closes.
            positiveButton.setOnClickListener(v -> {

                // The check runs on the trimmed text, so whitespace-only input is rejected like
                // an empty name.
                if(categoryNameView.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), "Enter category name!", Toast.LENGTH_SHORT).show();
                }else{
                    AppointmentManagerDatabase dbAdapter = AppController.getInstance().getDbAdapter();
                    dbAdapter.open();
                    ExpenseCategory expenseCategory = new ExpenseCategory();
                    // The trimmed text is stored, so "  Food " is saved as "Food".
                    expenseCategory.setCategoryName(categoryNameView.getText().toString().trim());

                    // An id above zero means the category already exists and is edited under that
                    // id; otherwise a new category is inserted.
                    if (categoryIdToUpdate > 0){
                        dbAdapter.open();
                        expenseCategory.setCategoryId(categoryIdToUpdate);
                        long newRowId = dbAdapter.editExpenseCategory(expenseCategory);
                        dbAdapter.close();

                        // A result above zero counts as success and closes the dialog, -2 means
                        // the name already exists, and any other value is shown as a failure; the
                        // dialog stays open in the last two cases.
                        if (newRowId > 0){
                            Toast.makeText(getActivity(), "Updated!", Toast.LENGTH_SHORT).show();
                            mainDialog.dismiss();
                            // The host is told only after a successful save.
                            saveCategoryListener.onCategorySaved();
                        } else if (newRowId == -2){
                            Toast.makeText(getActivity(), "This category is already exist!", Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(getActivity(), "Failed, try again later!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dbAdapter.open();
                        long response = dbAdapter.addExpenseCategory(expenseCategory);
                        dbAdapter.close();

                        // The same result codes apply to addExpenseCategory: above zero saved, -2
                        // duplicate name, anything else failed.
                        if (response > 0){
                            Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_SHORT).show();
                            mainDialog.dismiss();
                            saveCategoryListener.onCategorySaved();
                        } else if (response == -2){
                            Toast.makeText(getActivity(), "This category is already exist!", Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(getActivity(), "Failed, try again later!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });

        }
    }

}
