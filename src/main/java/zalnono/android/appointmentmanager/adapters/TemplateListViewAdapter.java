/*
 * Backs a list view of templates, where each row shows a template's title, whether it is e-mail or
 * SMS, and a delete control. The constructor reads five template ids from the default shared
 * preferences, and any row whose id matches one of them has its delete control hidden. Tapping a
 * row's content opens AddTemplateDialogView with the template's fields in a Bundle. Tapping delete
 * opens TemplateListActivity.DeleteConfirmationDialog with only the id. Rows are recycled through
 * a ViewHolder kept in each view's tag.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.AddTemplateDialogView;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.TemplateListActivity;

public class TemplateListViewAdapter extends BaseAdapter
{
	private FragmentActivity context;
	private ArrayList<TemplateModel> templateList;
	/**
	 * These ids are read once in the constructor, so later changes to the preferences are not seen
	 * until a new adapter is built. A missing key gives 0, so a template whose id is 0 also has
	 * its delete control hidden.
	 */
	private int mUsedConfirmationSMSTemplateId = 0;
	private int mUsedReminderSMSTemplateId = 0;
	private int mUsedThankSMSTemplateId = 0;
	private int mBirthDaySMSTemplateId = 0;
	private int mAnniversarySMSTemplateId = 0; 

	public TemplateListViewAdapter(FragmentActivity context , ArrayList<TemplateModel> list) {

		this.context = context;

		this.templateList = list;

		SharedPreferences msharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		mUsedConfirmationSMSTemplateId = msharedPref.getInt(ConstantsBunch.KEY_USED_CONFIRMATION_SMS, 0);
		mUsedReminderSMSTemplateId = msharedPref.getInt(ConstantsBunch.KEY_USED_AUTO_SMS, 0);
		mUsedThankSMSTemplateId = msharedPref.getInt(ConstantsBunch.KEY_USED_THANK_YOU_SMS, 0);
		
		mBirthDaySMSTemplateId = msharedPref.getInt(ConstantsBunch.KEY_USED_BIRTHDAY_SMS, 0);
		mAnniversarySMSTemplateId = msharedPref.getInt(ConstantsBunch.KEY_USED_ANNIVERSARY_SMS, 0);
	}
	
	@Override
	public int getCount() 
	{
		return templateList.size();
	}

	@Override
	public Object getItem(int position) 
	{		
		return templateList.get(position);

	}

	@Override
	public long getItemId(int position) 
	{
		// Returns the index of the first element equal to the item at position, which equals
		// position unless that same element also appears earlier in the list.
		return templateList.indexOf(getItem(position));
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates and looks up child views only for a fresh row; a recycled view reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) 
		{

			convertView = mInflater.inflate(R.layout.template_list_item_layout, null);

			holder = new ViewHolder();
			
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.template_title_textview);

			holder.typeTextView = (TextView) convertView
					.findViewById(R.id.template_type_textview);

			holder.deleteTextView = (TextView) convertView
					.findViewById(R.id.delete_template);

			holder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_content_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TemplateModel model = templateList.get(position);

		holder.titleTextView.setText(model.getTemplateTitle());

		// Type 1 is shown as e-mail; every other value, including 0, is shown as SMS.
		if (model.getTemplateType() == 1) 
		{
			holder.typeTextView.setText(R.string.s_type_email);

		} else {
			holder.typeTextView.setText(R.string.s_type_sms);
		}
		

    	// For example, if the stored confirmation id is 4, the row for template 4 shows no delete
    	// control while every other unmatched row shows it.
    	if (model.getTemplateId() == mUsedConfirmationSMSTemplateId || model.getTemplateId() == mUsedReminderSMSTemplateId 
    			|| model.getTemplateId() == mUsedThankSMSTemplateId || model.getTemplateId() == mBirthDaySMSTemplateId 
    					|| model.getTemplateId() == mAnniversarySMSTemplateId ) 
    	{
    		holder.deleteTextView.setVisibility(View.GONE);
		} else {
    		holder.deleteTextView.setVisibility(View.VISIBLE);
		}

		// Listeners are reassigned on every bind because a recycled view must capture the new
		// position, not the one it was first built for.
		holder.contentLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				TemplateModel model = templateList.get(position);

				AddTemplateDialogView tempDialog = new AddTemplateDialogView();

				Bundle bundle = new Bundle();

				// The template is passed field by field under string keys rather than as the
				// Parcelable model itself.
				bundle.putInt("templateId", model.getTemplateId());
				bundle.putString("templateTitle", model.getTemplateTitle());
				bundle.putString("templateEmailSubject", model.getEmailSubject());
				bundle.putInt("templateType", model.getTemplateType());
				bundle.putString("templateBody", model.getTemplateBody());

				tempDialog.setArguments(bundle);

				tempDialog.show(context.getSupportFragmentManager(), "fragment_add_template");

			}
		});

		holder.deleteTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				TemplateModel model = templateList.get(position);

				TemplateListActivity.DeleteConfirmationDialog dialog = new TemplateListActivity.DeleteConfirmationDialog();

				Bundle bundle = new Bundle();

				// Only the template id goes to the confirmation dialog, under the key "id".
				bundle.putInt("id", model.getTemplateId());

				dialog.setArguments(bundle);

				dialog.show(context.getSupportFragmentManager(), "confirm_dialog");

			}

		});

		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class ViewHolder 
	{
		protected TextView titleTextView;
		protected TextView typeTextView;
		protected RelativeLayout contentLayout;
		protected TextView deleteTextView;
	}

}
