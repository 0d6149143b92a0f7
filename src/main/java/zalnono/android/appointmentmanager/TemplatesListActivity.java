/*
 * Keeps a list of SMS templates in step with the database. The template list is read into a new
 * recycler adapter when the screen is created. It is read again after the add/edit dialog reports
 * back through onTemplateAddEdit. A delete takes a different path: the database row and then the
 * adapter row at the tapped position are removed, without a reload. The shared database adapter is
 * opened only around each read or delete and closed right after.
 */
package zalnono.android.appointmentmanager;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.adapters.SMSTemplatesRecyclerAdapter;
import zalnono.android.appointmentmanager.dialogs.AddEditTemplateDialog;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.SMSTemplate;

/**
 * Lists the SMS templates: a tap edits one and the add button creates one (both in
 * AddEditTemplateDialog); unused templates can be deleted after a confirmation.
 */
public class TemplatesListActivity extends AppCompatActivity implements SMSTemplatesRecyclerAdapter.OnTemplateActionListener,
        AddEditTemplateDialog.AddEditTemplateListener {

    private AppointmentManagerDatabase mDbAdapter;
    private RecyclerView mTemplatesRecyclerView;
    private SMSTemplatesRecyclerAdapter mTemplatesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates_list);
        // The app-wide database adapter; every use below opens and closes it itself, so it is
        // never left open between calls.
        mDbAdapter = AppController.getInstance().getDbAdapter();
        mTemplatesRecyclerView = findViewById(R.id.main_recycler);
        mTemplatesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.add_new_button).setOnClickListener(v -> showTemplateDialog(0));
        loadTemplates();
    }

    private void loadTemplates() {
        mDbAdapter.open();
        // The list is read while the database is open. A fresh adapter is built on every call, so
        // mTemplatesAdapter always refers to the adapter on screen, which the delete callback
        // relies on.
        mTemplatesAdapter = new SMSTemplatesRecyclerAdapter(mDbAdapter.getAllSMSTemplates(), this);
        mDbAdapter.close();
        mTemplatesRecyclerView.setAdapter(mTemplatesAdapter);
    }

    /** Template id 0 opens the dialog for a new template. */
    private void showTemplateDialog(int templateId) {
        AddEditTemplateDialog dialog = new AddEditTemplateDialog();
        Bundle args = new Bundle();
        // Passed as a fragment argument, which the fragment manager keeps if the dialog is
        // recreated.
        args.putInt(AppConstants.TEMPLATE_ID, templateId);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "add_edit_template");
    }

    @Override
    public void onTemplateItemTapped(SMSTemplate template) {
        showTemplateDialog(template.getTemplateId());
    }

    @Override
    public void onTemplateDeleteButtonTapped(int position, View v, SMSTemplate template) {
        // Nothing is deleted unless Yes is pressed; No only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.s_delete_temp)
                .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                    mDbAdapter.open();
                    // The database row goes first; the list row is then removed by the position
                    // captured at tap time, not by reloading.
                    mDbAdapter.deleteSMSTemplate(template.getTemplateId());
                    mDbAdapter.close();
                    mTemplatesAdapter.deleteItem(position);
                })
                .setNegativeButton(R.string.label_no, null)
                .show();
    }

    @Override
    public void onTemplateAddEdit(boolean isAdded) {
        // The flag is ignored: adds and edits both reload the whole list.
        loadTemplates();
    }
}
