/*
 * Backs a searchable appointment list: getView binds each AppointmentModel to a recycled row,
 * showing its status, type colour, note, location and either a cached contact photo or a lettered
 * circle, and wires the row's complete and cancel buttons. Cancelling deletes the appointment's
 * SMS reminders, then marks it cancelled either locally or, for a business account with a server
 * id, through CancelOnlineAppointmentWithYourTeam, and removes any linked calendar event.
 * MangaNameFilter searches originalitems, the full list, and refills the displayed list in
 * publishResults. ImageDownloaderTask decodes photos off the main thread into an LruCache that
 * getView reads first, and mSelection records highlighted positions.
 */
package zalnono.android.appointmentmanager.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.calendar.Calendar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import zalnono.android.appointmentmanager.AddAppointment;
import zalnono.android.appointmentmanager.AppointmentWidgetProvider;
import zalnono.android.appointmentmanager.HomeScreenActivity;
import zalnono.android.appointmentmanager.R;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Rows are read from items by position, so every position here refers to the displayed, possibly
 * filtered list.
 */
public class AppointmentSearchAdapter extends ArrayAdapter<AppointmentModel> {
	/**
	 * items starts as the same list object handed to super, so ArrayAdapter's clear() and add() in
	 * publishResults change it, and getView, getByPosition and the button handlers always read the
	 * rows currently shown; filtered holds the latest filter result.
	 */
	public ArrayList<AppointmentModel> filtered;
	public ArrayList<AppointmentModel> originalitems;
	public ArrayList<AppointmentModel> items;
	/**
	 * Shared by every getView call and overwritten on each one; the click listeners capture
	 * position, not this field.
	 */
	ViewHolder holder;
	private Filter filter;
	private Context context;
	Drawable smsIndicator = null;
	private String mStatusCompleted;
	private String mStatusCancelled;
	private String mCurrency;
	/**
	 * Used only by the cancel handler to build the Calendar client.
	 */
	final HttpTransport transport = AndroidHttp.newCompatibleTransport();
	final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();
	GoogleAccountCredential credential;
	public Calendar client;
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Maps displayed positions to a flag; getView highlights a position whenever it has any entry,
	 * and positions shift when a filter changes the rows.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();
	public AppointmentSearchAdapter(Context context, ArrayList<AppointmentModel> items) {
		super(context, R.layout.appointment_list_item_layout, items);
		SharedPreferences mSharedPreference = PreferenceManager
                .getDefaultSharedPreferences(context);
		mStatusCompleted = context.getResources().getString(R.string.s_stat_completed);
		mStatusCancelled = context.getResources().getString(R.string.s_stat_cancelled);
		// Read once here, so a later change to currencyPref only shows in a new adapter.
		mCurrency = mSharedPreference.getString("currencyPref", "$");
		 this.filtered = items;
		 this.items = this.filtered;
		 // A separate copy, so publishResults' clear() empties only the displayed list and the
		 // search source keeps every appointment.
		 this.originalitems = new ArrayList<AppointmentModel>(this.items);
		 this.context = context;
		 this.filter = new MangaNameFilter();
		 // Get max available VM memory, exceeding this amount will throw an
	        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
	        // int in its constructor.
	        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	 
	        // Use 1/8th of the available memory for this memory cache.
	        final int cacheSize = maxMemory / 8;
	 
	        // With a 64 MB heap, maxMemory is 65536 KB and the cache gets 8192 KB; sizeOf counts
	        // in KB, so a 55 by 55 ARGB_8888 bitmap of 12100 bytes counts as 11.
	        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	            @Override
	            protected int sizeOf(String key, Bitmap bitmap) {
	                // The cache size will be measured in kilobytes rather than
	                // number of items.
	                return bitmap.getByteCount() / 1024;
	            }
	        };
	}
	/**
	 * Throws IndexOutOfBoundsException for a position outside the displayed list.
	 */
	public AppointmentModel getByPosition(int position) {
        return items.get(position);
 }
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 holder = null;
		 LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		 // A new row gets a ViewHolder stored as its tag, so recycled rows skip the findViewById
  		 // lookups.
  		 if(convertView == null) {
		  		convertView = mInflater.inflate(R.layout.appointment_list_item_layout,null);
			  holder =  new ViewHolder();
			  holder.listContentLayout = (LinearLayout)convertView.findViewById(R.id.right_layout);
			  holder.dateTextView = (TextView)convertView.findViewById(R.id.appointmnt_date_textview);
			  holder.clientTextView = (TextView)convertView.findViewById(R.id.client_name_textview);
			  holder.detailsTextView = (TextView)convertView.findViewById(R.id.description_textview);
			  holder.statusText = (TextView)convertView.findViewById(R.id.appointment_status_text);
			  holder.completeButton = (ImageButton)convertView.findViewById(R.id.complete_appointment);
			  holder.cancelButton = (ImageButton)convertView.findViewById(R.id.cancel_appointment);
			  holder.noteTextView = (TextView)convertView.findViewById(R.id.note_textview);
			  holder.locationTextView = (TextView)convertView.findViewById(R.id.location_textview);
			  holder.contactImage = (RoundedImageView)convertView.findViewById(R.id.contact_photo);
			  holder.contactInitial = (TextView)convertView.findViewById(R.id.contact_initials);
			  holder.addedByTextView = (TextView)convertView.findViewById(R.id.added_by_textview);
			  convertView.setTag(holder);
		  } else {
		      holder = (ViewHolder) convertView.getTag();
		  }
		 
		 // Listeners are set on every bind, not only on inflation, because a recycled row must act
		 // on its new position.
		 holder.completeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				AppointmentModel appointmentModel = items.get(position);
				// context must be a FragmentActivity; it receives the result with request code 200
				// and the appointment loaded for completion.
				Intent addAppointmentIntent = new Intent(context, AddAppointment.class);
				addAppointmentIntent.putExtra("appointmentId", appointmentModel.getId());
				addAppointmentIntent.putExtra("loadToCompletion", true);
				((FragmentActivity) context).startActivityForResult(addAppointmentIntent, 200);
			}
		});
		 holder.cancelButton.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
			    String customerName = "";
			    String phoneNumber = "";
				SharedPreferences mSharedPreference = PreferenceManager
				          .getDefaultSharedPreferences(context);
				 // The credential and client are rebuilt on each click and kept in fields, with
				 // the account taken from onlinecal_accountName.
				 credential =  GoogleAccountCredential.usingOAuth2(
					        getContext(), Collections.singleton("https://www.googleapis.com/auth/calendar"));
				 client = new com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory,credential)
			        .setApplicationName("Google-CalendarAndroidSample/1.0")
			        .build();
				 credential.setSelectedAccountName(mSharedPreference.getString("onlinecal_accountName", ""));
				 new Calendar.Builder(transport, jsonFactory, credential)
						 .setApplicationName("applicationName")
						 .build();
			AppointmentModel appointmentModel = items.get(position);
				// Name and phone are filled only for exactly one attendee; the phone is the code
				// followed by the number, and with several attendees empty strings go to the
				// server.
				if(appointmentModel.getAttendeesList().size()==1){
					AttendeeModel m = appointmentModel.getAttendeesList().get(0);
					 customerName = m.getAttendeeName();
					 phoneNumber = m.getCode()+""+m.getAttendeeNumber();
				}
				AppointmentDatabaseAdapter dbAdapter = new AppointmentDatabaseAdapter(context);
		 	    dbAdapter.open();
		 	   // Reminders are deleted before the status changes, on both the online and the local
		 	   // path.
		 	   ArrayList<Integer> codeList = dbAdapter.getSMSReminderCodes( appointmentModel.getId());
		 	   dbAdapter.bulkDeletionOfReminders(appointmentModel.getId(), codeList, true, context);
				// The online path needs a BusinessId other than "0" and a positive server id; the
				// server id must parse as an integer, but thanks to && it is parsed only when
				// BusinessId is set.
				if(!mSharedPreference.getString("BusinessId","0").equals("0") && Integer.parseInt(appointmentModel.getServerAppointmentid())>0){
					new CancelOnlineAppointmentWithYourTeam(dbAdapter,appointmentModel.getId(),appointmentModel.getServerAppointmentid(),mSharedPreference.getString("accountName", ""),customerName,phoneNumber,appointmentModel.getEmail(),
							appointmentModel.getTypeName(), appointmentModel.getAppointmentLongDate(),"CANCEL", "Android",false,appointmentModel.getAmount(),appointmentModel.getNote()).execute();
			 	}else{
			 		// Status 2 is cancelled; the database and the in-memory model are both updated
			 		// so the row redraws at once.
			 		dbAdapter.updateAppointmentStatus(appointmentModel.getId(), 2,0);
			 		appointmentModel.setStatus(2);
			 		notifyDataSetChanged();
			 	}
		 	    // Closing here is fine for the online path, since that task opens dbAdapter again
		 	    // itself in onPostExecute.
		 	    dbAdapter.close();
		 	    
		 	    	// Deletes the linked calendar row by its _id; any exception is printed and
		 	    	// swallowed, so the widget update below still runs.
		 	    	if(appointmentModel.getCalendarEventId()>0){
					try {
							Uri calendars = Uri.parse(Utility.getCalendarUriBase((Activity) context)+"events");
							context.getContentResolver().delete(calendars, "_id = "+appointmentModel.getCalendarEventId(),null);
						} catch (Exception e) {
								e.printStackTrace();
								}
		 	    	}
		 	    // The widget refreshes right away, even while an online cancel is still in
		 	    // progress.
		 	    AppointmentWidgetProvider.updateWidgetContent(context, AppWidgetManager.getInstance(context));
			}
		});
		 
		Drawable indicator = null;
		Drawable indicator_sms = null;
		AppointmentModel model = items.get(position);
		// This if governs only the next statement; the SMS check below is independent. Drawables
		// stay null when flags are zero, which clears an icon left on a recycled row.
		if(model.getReminderFlag()!=0)
			indicator = context.getResources().getDrawable(R.drawable.ic_reminder_indicator);
			if(model.getSmsReminderFlag()!=0) {
				indicator_sms = context.getResources().getDrawable(R.drawable.ic_auto_sms_indicator);
			}
		
			if(smsIndicator == null) {
				smsIndicator = context.getResources().getDrawable(R.drawable.ic_client_contact);
			}
		 holder.dateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
		            indicator, null);
		 holder.dateTextView.setText(model.getAppointmentDateString()+" ");
		
		 	// Each optional text sets both VISIBLE and GONE, because a recycled row may still show
		 	// the previous appointment's value.
		 	if(model.getAppointmentLocation()!=null) {
		 		if(model.getAppointmentLocation().trim().length()!=0) {
					holder.locationTextView.setVisibility(View.VISIBLE);
					holder.locationTextView.setText(model.getAppointmentLocation().trim());
				} else {
					holder.locationTextView.setVisibility(View.GONE);
				}
			} else {
				holder.locationTextView.setVisibility(View.GONE);
			}
			
			if(model.getNote()!=null) {
				if(model.getNote().trim().length()>0) {
					holder.noteTextView.setVisibility(View.VISIBLE);
					holder.noteTextView.setText(model.getNote().trim());
				} else {
					holder.noteTextView.setVisibility(View.GONE);
				}
				
			} else {
				holder.noteTextView.setVisibility(View.GONE);
			}
			
			// Shown with a "By: " prefix only when the trimmed value is non-empty.
			if(model.getAddedBy()!=null) {
				if(model.getAddedBy().toString().trim().length()!=0) {
					holder.addedByTextView.setVisibility(View.VISIBLE);
					holder.addedByTextView.setText("By: "+model.getAddedBy());
				} else {
					holder.addedByTextView.setVisibility(View.GONE);
				}
			} else {
				holder.addedByTextView.setVisibility(View.GONE);
			}
			
		    // The client name, photo and initial are bound only when the attendee list is
		    // non-null.
		    if(model.getAttendeesList()!=null){
		    	String customerDetail = "";
		    	String photoUrl = "";
		    	holder.clientTextView.setText("");
		    		if(model.getAttendeesList().size()==1) {
		    			AttendeeModel m = model.getAttendeesList().get(0);
		    			customerDetail = m.getAttendeeName();
		    			photoUrl = m.getAttendeePhoto();
			    		holder.clientTextView.setText(customerDetail);
		    		} else if(model.getAttendeesList().size()>1) {
		    			AttendeeModel m = model.getAttendeesList().get(0);
		    			// Three attendees, for example, give the first name followed by "+2 more"
		    			// in blue, rendered through Html.fromHtml.
		    			String moreText = "<font color='#0099CC'> +" + (model.getAttendeesList().size()-1) + " more</font>";
		    			customerDetail = m.getAttendeeName() + "  " + moreText;
		    			holder.clientTextView.setText(Html.fromHtml(customerDetail));
		    		}
		    		// The tag records which photo this row expects, so ImageDownloaderTask can
		    		// drop results for a row that has since been rebound.
		    		holder.contactImage.setTag(photoUrl);
		    		holder.clientTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
		    				indicator_sms, null);
			 
		    		String initial = "";
		         	   // With several attendees customerDetail starts with the first attendee's
		         	   // name, so the initial is that name's first letter, upper-cased.
		         	   if(customerDetail.length()>0)
		         		   initial = String.valueOf(customerDetail.charAt(0)).toUpperCase(Locale.getDefault());
		         	   
		         	   
		               if(photoUrl.length()>0) {
		        	   String imageKey = photoUrl;
		        	   // A cache hit shows the photo at once with no background work.
		        	   final Bitmap bitmap = getBitmapFromMemCache(imageKey);
		        	   if(bitmap != null) {
		        		   holder.contactInitial.setVisibility(View.GONE);
		       		holder.contactImage.setVisibility(View.VISIBLE);
		        		   holder.contactImage.setImageBitmap(bitmap);
		        	   } else {
		        		
		        	   		holder.contactInitial.setVisibility(View.VISIBLE);
		        	   		holder.contactImage.setVisibility(View.GONE);
		        	   		holder.contactInitial.setText(initial);
		        	   		String identifier = initial.toLowerCase(Locale.getDefault());
		        		 	// Looks up a per-letter circle by name, e.g. initial "A" gives
		        		 	// contact_initial_circle_a; getIdentifier returns 0 when no such
		        		 	// drawable exists, and the generic circle is used.
		        		 	int resourceID = context.getResources().getIdentifier("contact_initial_circle_"+identifier, "drawable", context.getPackageName());
		        		 	if(resourceID != 0)
		        		 		holder.contactInitial.setBackgroundResource(resourceID);
		        		 	else
		        		 		holder.contactInitial.setBackgroundResource(R.drawable.contact_initials_circle);
		        		 	// The initial stays visible as a placeholder until the task finishes.
		        		 	new ImageDownloaderTask(holder.contactImage, holder.contactInitial, initial).execute(photoUrl);
		        	   }
		        	   
		           	} else {
		        		   holder.contactInitial.setVisibility(View.VISIBLE);
		        	    holder.contactImage.setVisibility(View.GONE);
		        	    String identifier = initial.toLowerCase(Locale.getDefault());
		        	    int resourceID = context.getResources().getIdentifier("contact_initial_circle_"+identifier, "drawable", context.getPackageName());
		        	    if(resourceID != 0) 
		        	    	holder.contactInitial.setBackgroundResource(resourceID);
		        	    else
		        	    	holder.contactInitial.setBackgroundResource(R.drawable.contact_initials_circle);
		        	    // Without a photo, a multi-attendee row shows the attendee count, e.g.
		        	    // "3", instead of a letter.
		        	    if(model.getAttendeesList().size()>1) 
		        	    	holder.contactInitial.setText(String.valueOf(model.getAttendeesList().size()));
		        	    else
		        	    	holder.contactInitial.setText(initial);
		           	}
		    }
		   // Status 1 is completed and 2 cancelled; both strike through the date by OR-ing the
		   // flag, and the else branch clears it with AND NOT because recycled rows keep their
		   // paint flags.
		   if(model.getStatus() == 1) {
			   holder.dateTextView.setPaintFlags(holder.dateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			   holder.statusText.setVisibility(View.VISIBLE);
			   String completedStatus = mStatusCompleted;
			   SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

			   // With mCurrency "$" and an amount of 50 the text becomes the completed label
			   // followed by " [$50]"; currencyCheckPref defaults to true.
			   if(model.getAmount()>0L && mSharedPrefs.getBoolean("currencyCheckPref", true)) {
				   completedStatus = mStatusCompleted + " [" + mCurrency + model.getAmount() + "]";
			   }
			   
			   holder.statusText.setText(completedStatus);
			   // listContentLayout is hidden for completed and cancelled rows and shown again for
			   // any other status.
			   holder.listContentLayout.setVisibility(View.GONE);
		   } else if(model.getStatus() == 2) {
			   holder.dateTextView.setPaintFlags(holder.dateTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			   holder.statusText.setVisibility(View.VISIBLE);
			   holder.statusText.setText(mStatusCancelled);
			   holder.listContentLayout.setVisibility(View.GONE);
		   } else {
			   holder.dateTextView.setPaintFlags(holder.dateTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			   holder.statusText.setVisibility(View.GONE);
			   holder.listContentLayout.setVisibility(View.VISIBLE);
		   }
		 
		 if(model.getTypeName()!=null) {
			 if(model.getTypeName().length()!=0){
				 holder.detailsTextView.setVisibility(View.VISIBLE);
				 holder.detailsTextView.setText(model.getTypeName());
			  } else {
				  holder.detailsTextView.setVisibility(View.GONE);
			  }
		 } else {
			 holder.detailsTextView.setVisibility(View.GONE);
		 }
		 
		 int res = 0;
		 // getTypeColor must be non-null. An unmatched colour leaves res at 0, and
		 // setBackgroundResource(0) removes the background; two colours share state_color2.
		 if(model.getTypeColor().equals("#D9D9D9"))
			 res = R.drawable.state_color1;
		 else if(model.getTypeColor().equals("#FDFDC5") || model.getTypeColor().equals("#DDD9C4"))
			 res = R.drawable.state_color2;
		 else if(model.getTypeColor().equals("#C5D9F1"))
			 res = R.drawable.state_color3;
		 else if(model.getTypeColor().equals("#F2DCDB"))
			 res = R.drawable.state_color4;
		 else if(model.getTypeColor().equals("#EBF1DE"))
			 res = R.drawable.state_color5;
		 else if(model.getTypeColor().equals("#E4DFEC"))
			 res = R.drawable.state_color6;
		 else if(model.getTypeColor().equals("#DAEEF3"))
			 res = R.drawable.state_color7;
		 else if(model.getTypeColor().equals("#FDE9D9"))
			 res = R.drawable.state_color8;
		
		 convertView.setBackgroundResource(res);
				
			// Applied after the type background so the highlight wins.
			if(mSelection.get(position) != null){
		        convertView.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_bright));// highlight a selected position
		 }
		return convertView;
	}
	
	 /**
	  * Keeps the first bitmap stored under a key; later ones for the same key are dropped.
	  */
	 public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	        if (getBitmapFromMemCache(key) == null) {
	            mMemoryCache.put(key, bitmap);
	        }
	    }
	 
	    public Bitmap getBitmapFromMemCache(String key) {
	        return mMemoryCache.get(key);
	    }
	
	@Override
    public Filter getFilter() {
		// The constructor already creates the filter; this only recreates it if the field is null.
		if(filter == null){	
		filter = new MangaNameFilter();
		}
        return filter;
    }
	 private class MangaNameFilter extends Filter {
		 /**
		  * Runs on the Filter's worker thread; the query is lowercased so matching ignores case.
		  */
		 protected FilterResults performFiltering(CharSequence constraint) {
				if(constraint != null)
					constraint = constraint.toString().toLowerCase(Locale.getDefault());
				FilterResults result = new FilterResults();
				if(constraint != null && constraint.toString().length() > 0) 
			 	{  
				 ArrayList<AppointmentModel> filt = new ArrayList<AppointmentModel>();
				 ArrayList<AppointmentModel> lItems = new ArrayList<AppointmentModel>();
		       // Copies originalitems under a lock on the filter instance, and the loop then reads
		       // only the copy.
		       synchronized (this) 
				 {
					 lItems.addAll(originalitems);
		         }
				    int l = lItems.size();
				for(int i = 0; i<l; i++)
				{
						AppointmentModel m = lItems.get(i);
						String name = "";
		    		// For each attendee, adds name, date string, number and type name, all
		    		// lowercased, so an attendee "Ann" with type "Cut" gives text containing "ann"
		    		// and "cut"; none of these getters may return null.
		    		for(AttendeeModel attendee:m.getAttendeesList()){
		    			name = name + attendee.getAttendeeName().toLowerCase(Locale.getDefault()) + " "+m.getAppointmentDateString().toLowerCase(Locale.getDefault())+" "+attendee.getAttendeeNumber().toLowerCase(Locale.getDefault())+" "+m.getTypeName().toLowerCase(Locale.getDefault());
		    		}
						// A plain substring test, so "an" matches "ann"; an appointment with no
						// attendees has empty text and never matches a non-empty query.
						if(name.contains(constraint)) 
							{  
								filt.add(m);
							}
			    }
		       result.count = filt.size();
		       result.values = filt;
				}
				else 
				{  
					// An empty or null query returns originalitems itself, not a copy.
					synchronized(this)
					{
						result.values = originalitems;
						result.count = originalitems.size();
					}
				}
				return result;
				}
		    @SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) 
		    {  
		    	// Runs on the UI thread; clear() and add() refill the list behind items with the
		    	// results.
		    	filtered = (ArrayList<AppointmentModel>)results.values;
				 notifyDataSetChanged();
				 clear();
				 if(filtered != null) {
					 int l = filtered.size();
					 for(int i = 0; i<l; i++)
						 add(filtered.get(i));
				 }
				 notifyDataSetInvalidated();
				 // context must be a HomeScreenActivity, which receives the count of shown rows.
				 if(filtered != null)
					 ((HomeScreenActivity)context).mSetFilterCountStatus(filtered.size(), false);
		    }
	      } 
	 /**
	  * Loads a contact photo for one row from a local file path and swaps it in for the initial
	  * circle if that row still expects the same path.
	  */
	 class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		    private final WeakReference<RoundedImageView> imageViewReference;
		    private TextView mInitialTextView;
		    private String mCustomer;
		    private String mUrl;
		    
		    public ImageDownloaderTask(RoundedImageView imageView, TextView initial, String customer) {
		        imageViewReference = new WeakReference<RoundedImageView>(imageView);
		        mInitialTextView = initial;
		     	mCustomer = customer;
		    }
		 
		    @Override
		    protected Bitmap doInBackground(String... params) {
		    	// Kept for onPostExecute's tag check; the parameter is used as a local file path.
		    	mUrl = params[0];
		    	Bitmap bitmap = null;
		    	File imgFile = new File(params[0]);
		   		 if(imgFile.exists()){
		   					
		   			    // Only a successful decode is cached, keyed by the same path getView uses.
		   			    bitmap =  Utility.decodeFile(imgFile, 55, 55, true);
		   				if(bitmap != null)
		   					addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
		   			}
		   		
		        return bitmap;
		    }
		    
		    @Override
		    protected void onPostExecute(Bitmap bitmap) {
		        // A cancelled task is treated as having no bitmap.
		        if (isCancelled()) {
		            bitmap = null;
		        }
		 
		        if (imageViewReference != null) {
		        	RoundedImageView imageView = imageViewReference.get();
		            // The row may have been recycled for another appointment; only a matching tag
		            // lets this result touch the views.
		            if (imageView != null && mUrl != null && mUrl.equals(imageView.getTag())) {
		                if (bitmap != null) {
		                	imageView.setVisibility(View.VISIBLE);
		                	mInitialTextView.setVisibility(View.GONE);
		                	imageView.setImageBitmap(bitmap);
		                } else {
		                	imageView.setVisibility(View.GONE);
		                	mInitialTextView.setVisibility(View.VISIBLE);
		                	mInitialTextView.setText(mCustomer);
		                }
		            }
		        }
		    }
		}
	 /**
	  * Caches a row's child views so a recycled row is bound without new lookups.
	  */
	 private class ViewHolder {
		 protected LinearLayout listContentLayout;
		  protected TextView 		 dateTextView;
		  protected TextView 		 clientTextView;
		  protected TextView 		 detailsTextView;
		  protected TextView 		 statusText;
		  protected ImageButton 		 completeButton;
		  protected ImageButton 		 cancelButton;
		  protected TextView noteTextView;
		  protected TextView locationTextView;
		  protected TextView addedByTextView; 
		  protected RoundedImageView contactImage;
		  protected TextView contactInitial;
		 }
	 /**
	  * Stores the flag and redraws; getView highlights the position even when value is false.
	  */
	 public void setNewSelection(int position, boolean value) {
	        mSelection.put(position, value);
	        notifyDataSetChanged();
	    }
	 /**
	  * A position with no entry counts as unchecked.
	  */
	 public boolean isPositionChecked(int position) {
	        Boolean result = mSelection.get(position);
	        return result == null ? false : result;
	    }
	 
	 /**
	  * Returns the map's live key set; after clearSelection replaces the map, an earlier returned
	  * set no longer follows it.
	  */
	 public Set<Integer> getCurrentCheckedPosition() {
	        return mSelection.keySet();
	    }

	    public void removeSelection(int position) {
	        mSelection.remove(position);
	        notifyDataSetChanged();
	    }
	 
	    @SuppressLint("UseSparseArrays")
		public void clearSelection() {
	        // A new map replaces the old one, so every highlight is dropped on the next redraw.
	        mSelection = new HashMap<Integer, Boolean>();
	        notifyDataSetChanged();
	    }
	    /**
	     * Sends a CANCEL booking to the server with a progress dialog, and on success marks the
	     * appointment cancelled in the database and in the list.
	     */
	    private class CancelOnlineAppointmentWithYourTeam extends AsyncTask<Void,Void,Void>{
	    	 
	 	   	ProgressDialog progressDialog;
	 	   	boolean isInternet = false;
		   	/**
		   	 * Stays "0" when offline, which onPostExecute reports as a server failure.
		   	 */
		   	String response = "0";
		   	String appointmentId = "";
		   	long amount = 0;
		   	String businessId = "0";
		   	String teamMemberGmailId;
		   	int appointmentLocalId ;
		   	String clientName = "";
		   	String phoneNumber = "";
		   	String emailId = "";
		   	String appointmentType = "";
		   	String date = "";
		   	String time = "";
		   	String action = "";
		   	String device = "";
		   	AppointmentDatabaseAdapter dbAdapter;
		   	SimpleDateFormat dateformat;
			SimpleDateFormat timeformat;
		   	String note;
		  	public CancelOnlineAppointmentWithYourTeam(AppointmentDatabaseAdapter dbAdapter,
		  			int appointmentLocalId,String appointmentId, String teamMemberGmailId, String clientName, String phoneNumber, String emailId,String appointmentType,long appointmentDate, String action, String device,boolean isNext,long amount,String note){
		  		
		  		SharedPreferences mSharedPreference = PreferenceManager
		                .getDefaultSharedPreferences(context);
		  		this.appointmentId = appointmentId;
		  		this.amount = amount;
		  		this.businessId =  mSharedPreference.getString("BusinessId","0");
		  		this.teamMemberGmailId = teamMemberGmailId;
		  		this.clientName = clientName;
		  		this.phoneNumber = phoneNumber;
		  		this.emailId = emailId;
		  		this.dbAdapter = dbAdapter;
		  		this.appointmentLocalId = appointmentLocalId;
		  		this.note = note;
		  		this.appointmentType = appointmentType;
		  		// The literal "Appointment Type" is sent as an empty type.
		  		if(appointmentType.equalsIgnoreCase("Appointment Type")){
		  		this.appointmentType = "";
		  		}
				
		  		java.util.Calendar appointmentDateTime = java.util.Calendar.getInstance();
		  		appointmentDateTime.setTimeInMillis(appointmentDate);

		  		// Date and time are formatted in GMT, as day-month-year with a short month name
		  		// and as 12-hour time with AM/PM.
		  		dateformat = new SimpleDateFormat("dd-MMM-yyyy",Locale.getDefault());
		  		dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		  		timeformat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		  		timeformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		  		
		  		this.date = dateformat.format(new Date(appointmentDate));
		  		this.time = timeformat.format(new Date(appointmentDate));
				this.action = action;
		  		this.device = device;
		  	}
		  	
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// context must be able to host a dialog, so it should be an Activity.
				progressDialog = ProgressDialog.show(context, "Please Wait..", "Cancelling Online..");
			}
			@Override
			protected Void doInBackground(Void... arg0) {
			//check network connection
				isInternet = Utility.isOnline();
			  // Offline, no request is made and response keeps its default.
			  if(isInternet){
					WebCommunication webCall = new WebCommunication();
					response = webCall.saveOnlineBookingToServer(appointmentId,businessId,teamMemberGmailId,clientName,phoneNumber,emailId,appointmentType,date,time,action,device,String.valueOf(amount),note);	
				}
		  
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				// Offline, this toast is followed by "Server not responding!", since response "0"
				// parses to 0.
				if(!isInternet)Toast.makeText(context, "Please check your internet", Toast.LENGTH_LONG).show();
				
				// The text replies are checked first. Any other reply that is not an integer counts
				// as 0, so it shows "Server not responding!".
				int savedId = 0;
				try {
					savedId = Integer.parseInt(response);
				} catch (NumberFormatException e) {
				}
				// Text replies are matched before the numeric cases; a negative id other than -1
				// shows no message.
				if(response.equalsIgnoreCase("TeamMember_TSE")){
					Toast.makeText(context, "Your Team share has been expired", Toast.LENGTH_LONG).show();
				}else if(response.equalsIgnoreCase("Online_Calendar_Expired")){
										
						Toast.makeText(context, "Your online calendar subscription has expired", Toast.LENGTH_LONG).show();
					}
				else if( savedId > 0){
					// Opens dbAdapter again, since the click handler closed it after starting this
					// task.
					dbAdapter.open();
					dbAdapter.updateAppointmentStatus(appointmentLocalId,2,0);
					dbAdapter.close();
					// originalitems holds the same model objects as the displayed list, so this
					// status change also shows in the visible row.
					for (AppointmentModel model : originalitems)
						if (model.getId() == appointmentLocalId) model.setStatus(2);
					notifyDataSetChanged();
					Toast.makeText(context, "Appointment updated Successfully!!", Toast.LENGTH_LONG).show();
			   	}
				else if( savedId == 0 || savedId == -1){			   	
					Toast.makeText(context, "Server not responding!",Toast.LENGTH_LONG).show();
				}
			}
	    	 
	     }
}
