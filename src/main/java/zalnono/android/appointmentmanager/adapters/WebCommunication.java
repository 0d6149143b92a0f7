/*
 * Wraps each operation of a remote SOAP appointment-booking service in one blocking ksoap2 call.
 * Every method follows the same steps: it builds a SoapObject from named string properties, puts
 * it in a SOAP 1.1 envelope in .NET mode, posts it through HttpTransportSE to one of two
 * endpoints, and reads the reply. Most methods return the server's reply text and turn any
 * exception into a fixed fallback string. Three methods go further: they turn the reply into
 * AppointmentModel or SlotTime lists, or write it into shared preferences and the local
 * appointment database. The static mSyncedAppointmentIds is filled by syncAppointments and then
 * sent by confirmSyncAppointments, so those two calls must run in that order.
 */
package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import zalnono.android.appointmentmanager.SlotTime;

/**
 * Holds no per-call state apart from the database adapter field and the static id string, so one
 * instance can serve many calls in sequence. Each method blocks the calling thread until the reply
 * arrives or the timeout passes.
 */
public class WebCommunication {
	
	/**
	 * Operation names on the online service. Each one is used both as the request element name
	 * and, appended to NAMESPACE, as the SOAPAction. For example, NAMESPACE + GET_VERSION_METHOD
	 * gives the action for getLatestVersionOfApp. Each value must match the server operation
	 * character for character.
	 */
	private static final String GET_VERSION_METHOD = "GetVersion";
	private static final String SERVICE_METHOD_AUTHENTICATE_TEAM_MEMBER = "AuthenticateTeamMember";
	private static final String SERVICE_METHOD_SAVE_SLOTS = "UpdateSlotStatus";
	private static final String SERVICE_METHOD_SAVE_WORKING_SETTINGS_WEEKDAYS = "SaveWorkingConfigurationsWeekDays";
	private static final String SERVICE_METHOD_SAVE_WORKING_SETTINGS = "SaveWorkingConfigurations";
	private static final String SERVICE_METHOD_DELETE_INDIVIDUAL_MEMBER = "DeleteTeamMember";
	private static final String SAVE_BUSINESS_DETAILS = "SaveBusinessDetails";
	private static final String SERVICE_METHOD_GET_APPOINTMENT_DETAILS = "GetBusinessDetails";
	private static final String SERVICE_METHOD_GET_DAY_SLOTS = "GetDaySlots";
	private static final String SERVICE_METHOD_UPDATE_APPOINTMENT = "UpdateAppointment";
	private static final String SERVICE_METHOD_CONFIRM_SYNC_APPOINTMENT = "ConfirmSynchAppointments";
	private static final String SERVICE_METHOD_CONFIRM_MEMBER_STATUS = "ConfirmSynchTeamMembers";
	private static final String SERVICE_METHOD_SYNC_APPOINTMENT = "SynchAppointments";
	private static final String SERVICE_METHOD_GET_MEMBER_STATUS = "SynchTeamMembers";
	private static final String METHOD_SAVE_OWNER_INFO = "SaveBusinessInfo";
	private static final String METHOD_SAVE_SETTINGS = "SaveTemplateData";
	private static final String METHOD_SAVE_GCM_ID = "SaveGCMPushId";
	
	/**
	 * Operation names used only with MIGRATION_NAMESPACE, MIGRATION_SERVICE_URL and MGR_TIMEOUT by
	 * the four migrate methods.
	 */
	private static final String METHOD_MIGR_DETAILS = "importBusinessDetails";
	private static final String METHOD_MIGR_SETTINGS = "importBusinessSettings";
	private static final String METHOD_MIGR_CONTACTS = "importBusinessContacts";
	private static final String METHOD_MIGR_APPOINTMENTS = "importBusinessAppointments";
	
	/**
	 * Endpoint used only by the four migrate methods. Every other method posts to
	 * ONLINE_SERVICE_URL.
	 */
	public static final String MIGRATION_SERVICE_URL = "https://192.168.168.31/MMDService/Service1.svc";
	public static final String ONLINE_SERVICE_URL = "https://api.booking.example/BookingService/";
	
	/**
	 * Comma-joined ids from the most recent syncAppointments call, later sent unchanged by
	 * confirmSyncAppointments. Because the field is static, it is shared by every instance and
	 * thread. Whichever sync finished last decides what a confirm reports.
	 */
	public static String mSyncedAppointmentIds;
	
	/**
	 * Only getAppointmentDetailsFromServer uses this field. It creates and opens a new adapter on
	 * each call and closes it before returning, so the field holds a closed adapter between calls.
	 */
	AppointmentDatabaseAdapter mAppointmentDatabaseAdapter;
	/**
	 * Prefix for the request namespace and for every SOAPAction sent to the online service.
	 */
	private static final String NAMESPACE = "http://booking.example/";
	private static final String MIGRATION_NAMESPACE = "http://admin.booking.example/";
	/**
	 * ksoap2 takes the timeout in milliseconds, so 300000 is five minutes for online-service
	 * calls.
	 */
	private static final int TIMEOUT = 300000;
	/**
	 * 10000 ms, or ten seconds, for each migration call. The migration service fails much sooner
	 * than the online service.
	 */
	private static final int MGR_TIMEOUT = 10000;
	
	public String migrateBusinessDetailsToPro(String msgId, String jObject) {
		String response = "0";
		// The SOAPAction is the migration namespace joined to the operation name. It must agree
		// with the element name given to the SoapObject below.
		String SOAP_ACTION = MIGRATION_NAMESPACE+METHOD_MIGR_DETAILS;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(MIGRATION_NAMESPACE,
				METHOD_MIGR_DETAILS);
		// tempId is sent first by all four migrate methods, which lets the server tie the separate
		// uploads together.
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("tempId");
		propertyInfo.setValue(msgId);
		request.addProperty(propertyInfo);

		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strBusinessDetailsJSON");
		propertyInfo.setValue(jObject);
		request.addProperty(propertyInfo);

		// SOAP 1.1 envelope. Each method in this class builds a new envelope and transport, so no
		// connection state carries over between calls.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Turns on ksoap2's .NET compatibility mode, which changes how parameter elements are
		// namespaced so that a .NET-style service binds them by name.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				MIGRATION_SERVICE_URL, MGR_TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// A reply that is a complex object rather than a primitive throws ClassCastException
			// here. The catch below handles it like a network failure.
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			
			// The label and the exception message replace the default "0" in the returned string.
			response = "@Business Details : "+e.getMessage();
		}
		return response;
	}
	public String migrateSettingsToPro(String msgId, String jObject1,String jObject2,String jObject3, String jObject4) {
		String response = "0";
		String SOAP_ACTION = MIGRATION_NAMESPACE+METHOD_MIGR_SETTINGS;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(MIGRATION_NAMESPACE,
				METHOD_MIGR_SETTINGS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("tempId");
		propertyInfo.setValue(msgId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strSmsGeneralSettingsJSON");
		propertyInfo.setValue(jObject1);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strDayWiseSettingsJSON");
		propertyInfo.setValue(jObject2);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strAppointmentTypesJSON");
		propertyInfo.setValue(jObject3);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strAdhocWorkingDaysJSON");
		propertyInfo.setValue(jObject4);
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				MIGRATION_SERVICE_URL, MGR_TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			response = "@Settings : "+e.getMessage();
		}
		return response;
	}
	public String migrateContactsToPro(String msgId, String jObject) {
		String response = "0";
		String SOAP_ACTION = MIGRATION_NAMESPACE+METHOD_MIGR_CONTACTS;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(MIGRATION_NAMESPACE,
				METHOD_MIGR_CONTACTS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("tempId");
		propertyInfo.setValue(msgId);
		request.addProperty(propertyInfo);

		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strContactJSON");
		propertyInfo.setValue(jObject);
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				MIGRATION_SERVICE_URL, MGR_TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			
			response = "@Contacts : "+e.getMessage();
		}
		return response;
	}
	public String migrateAppointmentsToPro(String msgId, String jObject) {
		String response = "0";
		String SOAP_ACTION = MIGRATION_NAMESPACE+METHOD_MIGR_APPOINTMENTS;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(MIGRATION_NAMESPACE,
				METHOD_MIGR_APPOINTMENTS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("tempId");
		propertyInfo.setValue(msgId);
		request.addProperty(propertyInfo);

		propertyInfo = new PropertyInfo();
		propertyInfo.setName("strAppointmentsJSON");
		propertyInfo.setValue(jObject);
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				MIGRATION_SERVICE_URL, MGR_TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			
			response = "@Appointments : "+e.getMessage();
		}
		return response;
	}
	
	/**
	 * Registers a push registration id with the online service. The parameters are reordered on
	 * the way out: teamEmail is sent as UserGmailId and businessId as AdminGmailId. It returns the
	 * reply text, or "0" on any exception.
	 */
	public String saveGCMRegIdToServer(String businessId, String teamEmail, String regId)
	{
		String response="0";
		String SOAP_ACTION = NAMESPACE+METHOD_SAVE_GCM_ID;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_SAVE_GCM_ID);
		
	    propertyInfo = new PropertyInfo();
		propertyInfo.setName("UserGmailId");
		propertyInfo.setValue(teamEmail);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AdminGmailId");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("GCMRegisteredId");
		propertyInfo.setValue(regId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ApplicationId");
		// Fixed application id. getLatestVersionOfApp sends the same value as AppId.
		propertyInfo.setValue("Appointment Manager Android");
		request.addProperty(propertyInfo);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
			response = responseObject.toString();
		}
		catch (Exception e) 
		{
			// "0" marks failure here, so a caller cannot tell a failed call from a server reply
			// that is itself "0".
			response = "0";
			e.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * Sends owner and business contact details and returns the reply text, or "0" on failure. The
	 * properties go out in a different order from the parameters, with a fixed Device value of
	 * "Android" placed between the contact number and the IP address.
	 */
	public String saveOwnerInfo(String cName,String bName,String emailId,String contact,String country,String IP)
	{
		String response="0";
		String SOAP_ACTION = NAMESPACE+METHOD_SAVE_OWNER_INFO;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_SAVE_OWNER_INFO);
		
	    propertyInfo = new PropertyInfo();
		propertyInfo.setName("OwnerName");
		propertyInfo.setValue(cName);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessName");
		propertyInfo.setValue(bName);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OwnerEmailId");
		propertyInfo.setValue(emailId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ContactNumber");
		propertyInfo.setValue(contact);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("IPAdress");
		propertyInfo.setValue(IP);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Country");
		propertyInfo.setValue(country);
		request.addProperty(propertyInfo);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
			response = responseObject.toString();
		}
		catch (Exception e) 
		{
			// Unlike most methods here, this catch does not print the stack trace, so a failure
			// leaves no trace beyond the "0".
			response = "0";
		}
		
		return response;
	}
	
	/**
	 * Stores a template string for the business under TemplateString and returns the reply text,
	 * or "0" on failure.
	 */
	public String saveSettingsToPro(String businessId,String jObject)
	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+METHOD_SAVE_SETTINGS;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_SAVE_SETTINGS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessId");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TemplateString");
		propertyInfo.setValue(jObject);
		request.addProperty(propertyInfo);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
			response = responseObject.toString();
		}
		catch (Exception e) 
		{
			
			response = "0";
		}
		return response;	
	}

	/**
	 * Asks the service for the current app version, sending only the fixed AppId. It returns the
	 * reply exactly as the server sent it, or "0" when the call fails.
	 */
	public String getLatestVersionOfApp()
	{
		String response="0";
		String SOAP_ACTION = NAMESPACE+GET_VERSION_METHOD;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, GET_VERSION_METHOD);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AppId");
		propertyInfo.setValue("Appointment Manager Android");
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
			response = responseObject.toString();
		}
		catch (Exception e) 
		{
			response = "0";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Downloads the pending appointment changes for a business and team member and turns each
	 * reply element into an AppointmentModel. It also records the appointment ids in
	 * mSyncedAppointmentIds for confirmSyncAppointments. It returns null if the call fails before
	 * any reply is parsed or the reply is null. It returns an empty list if the reply has no
	 * elements.
	 */
	public ArrayList<AppointmentModel> syncAppointments(String businessId,String teamMemberEmailId)
	{
		// null stays as the result unless a non-null reply arrives. Callers therefore need to tell
		// null (failure) apart from an empty list (nothing to sync).
		ArrayList<AppointmentModel> objList = null;
		// Cleared before the request, so a failed sync leaves an empty id string rather than the
		// previous sync's ids.
		mSyncedAppointmentIds="";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_SYNC_APPOINTMENT;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_SYNC_APPOINTMENT);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessID");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("EmailId");
		propertyInfo.setValue(teamMemberEmailId);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
	try 
	{
		androidHttpTransport.call(SOAP_ACTION, envelope);
		SoapObject response = (SoapObject) envelope.getResponse();
		if(response!=null)
		{
			int noApp = response.getPropertyCount();
			// The list is created even when the reply has no properties, so an empty reply gives
			// an empty list, not null.
			objList = new ArrayList<AppointmentModel>();
			for (int i = 0; i < noApp; i++) 
			{
				// Each property of the reply is expected to be a complex element with named
				// fields. Any missing field throws inside getProperty and ends the loop through
				// the outer catch.
				SoapObject sObject = (SoapObject) response.getProperty(i);
				AppointmentModel mAppointment = new AppointmentModel();
				mAppointment.setStatusString(sObject.getProperty("Action").toString());
				// An unparsable Amount becomes 0 and does not abort the record. Only this field
				// gets its own NumberFormatException handling.
				long amount=0;
				try
				{
					amount = Long.parseLong(sObject.getProperty("Amount").toString());
				}
				catch(NumberFormatException e)
				{
					amount=0;
				}
				mAppointment.setAmount(amount);
				// A non-numeric AppointmentId is not caught locally. It ends the loop at this
				// record and returns the list built so far.
				mAppointment.setId(Integer.parseInt(sObject.getProperty("AppointmentId").toString()));
				mAppointment.setAppointmentType(sObject.getProperty("AppointmentTypeName").toString());
				mAppointment.setAppointmentType(sObject.getProperty("AppointmentTypeName").toString());
				mAppointment.setEmail(sObject.getProperty("CustomerEmailId").toString());
				mAppointment.setContactNumber(sObject.getProperty("CustomerMobileNumber").toString());
				mAppointment.setCustomerName(sObject.getProperty("CustomerName").toString());
				
				// The date and time fields are joined with one space. For example, Date "D" and
				// Time "T" become "D T".
				String date = sObject.getProperty("Date").toString()+ " "+sObject.getProperty("Time").toString();
				mAppointment.setAppointmentDate(date);
				mAppointment.setAddedBy(sObject.getProperty("MemberGmailId").toString());
				// syncedAppointmentIds will hold the id's of appointment received from server 
				String separator = ",";
				// No comma follows the last element. Ids 5, 9 and 12 build "5,9,12", and a single
				// id 7 builds just "7".
				if(noApp == i+1)
				{
					separator = "";
				}
				mSyncedAppointmentIds = mSyncedAppointmentIds+mAppointment.getId()+separator;
				String remarkNote = sObject.getProperty("RemarkNote").toString();
				// A remark whose text ends in "{}" is treated as empty and stored as an empty
				// note.
				if(remarkNote.endsWith("{}"))
				{
					remarkNote="";
				} 
				mAppointment.setNote(remarkNote);
				objList.add(mAppointment);
			}
		}
		
	} 
	catch (Exception e) 
	{
		// When an exception occurs midway, the method keeps the records added so far and the ids
		// already appended, and returns both.
		e.printStackTrace();
	}
		return objList;
		
	}
	
/**
 * Fetches team-member status changes. Each reply element is reused as an AppointmentModel that
 * carries only an Action string and a TeamMemberID as its id. It returns null on failure, on a
 * null reply, or when the reply has no elements.
 */
public ArrayList<AppointmentModel> getTeamMemberStatus(String businessId,String teamMemberEmailId)
{
	ArrayList<AppointmentModel> objList = null;
	String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_GET_MEMBER_STATUS;
	PropertyInfo propertyInfo;
	SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_MEMBER_STATUS);
	propertyInfo = new PropertyInfo();
	propertyInfo.setName("BusinessID");
	propertyInfo.setValue(businessId);
	request.addProperty(propertyInfo);
	propertyInfo = new PropertyInfo();
	propertyInfo.setName("EmailId");
	propertyInfo.setValue(teamMemberEmailId);
	request.addProperty(propertyInfo);
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapEnvelope.VER11);
	envelope.dotNet = true;
	envelope.setOutputSoapObject(request);
	HttpTransportSE androidHttpTransport = new HttpTransportSE(
			ONLINE_SERVICE_URL,TIMEOUT);
try 
{
	androidHttpTransport.call(SOAP_ACTION, envelope);
	SoapObject response = (SoapObject) envelope.getResponse();
	if(response!=null)
	{
		int noApp = response.getPropertyCount();
		// Unlike syncAppointments, this creates a list only when there is at least one element, so
		// "no changes" comes back as null.
		if(noApp>0)
			objList = new ArrayList<AppointmentModel>();
		for (int i = 0; i < noApp; i++) 
		{
			SoapObject sObject = (SoapObject) response.getProperty(i);
			AppointmentModel mAppointment = new AppointmentModel();
			mAppointment.setStatusString(sObject.getProperty("Action").toString());
			// A TeamMemberID that cannot be parsed is left as 0 instead of skipping the record, so
			// callers may receive members with id 0.
			int id = 0;
			try
			{
				id = Integer.parseInt(sObject.getProperty("TeamMemberID").toString());
			}
			catch(NumberFormatException e)
			{
				
			}
			mAppointment.setId(id);
			
			objList.add(mAppointment);
		}
	}
	
} 
catch (Exception e) 
{
	e.printStackTrace();
}
	return objList;
	
}
	
	/**
	 * Tells the server which synced appointments the device received. It sends the ids left in
	 * mSyncedAppointmentIds by the last syncAppointments call, so it must run after that call. It
	 * returns the reply text, or "0" on failure.
	 */
	public String confirmSyncAppointments(String businessId,String teamMemberEmailId)
	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_CONFIRM_SYNC_APPOINTMENT;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_CONFIRM_SYNC_APPOINTMENT);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessID");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("EmailId");
		propertyInfo.setValue(teamMemberEmailId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AppointmentIDs");
		// The value is the comma-joined id string, for example "5,9,12". After a failed or empty
		// sync it is the empty string.
		propertyInfo.setValue(mSyncedAppointmentIds);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
	try 
	{
		androidHttpTransport.call(SOAP_ACTION, envelope);
		SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
		// A null primitive reply keeps the default "0" instead of throwing.
		if(responseObject!=null)
		{
			response = responseObject.toString();
		}
		
	} 
	catch (Exception e) 
	{
		response="0";
		e.printStackTrace();
	}
		return response;
		
	}
	
	/**
	 * Confirms one team member's status change by id and returns the reply text. A null reply or
	 * any exception gives "0".
	 */
	public String confirmTeamMemberStatus(String businessId,String teamMemberId)
	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_CONFIRM_MEMBER_STATUS;
		PropertyInfo propertyInfo;
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_CONFIRM_MEMBER_STATUS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessID");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TeamMemberID");
		propertyInfo.setValue(teamMemberId);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
	try 
	{
		androidHttpTransport.call(SOAP_ACTION, envelope);
		SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
		if(responseObject!=null)
		{
			response = responseObject.toString();
		}
		
	} 
	catch (Exception e) 
	{
		response="0";
		e.printStackTrace();
	}
		return response;
		
	}
	
	/**
	 * Sends the full business profile in one request, mostly as strings copied from the
	 * parameters, plus a fixed Device of "Android". The property order differs from the parameter
	 * order: the device, cancellation and active flags go before DateFormat and ShowEmail. The
	 * Note parameter is sent as RemarkNoteCaption, which getAppointmentDetailsFromServer later
	 * reads back as the note caption. It returns the reply text, or "0" on failure.
	 */
	public String saveBusinessDetailsToServer(String BusinessName, String OwnerName,
			String OwnerEmailId, String BusinessContactNumber, 
			String MobileNumber, String CurrencyCode,
			String Address, String OutletLatitude, String OutletLongitude,
			String AppointmentTypeNameWithAmountCSV, String NatureOfBusiness, String GCMRegitrationId,
			String ShowAmount, String TeamMemberDetails, String cancellationBeforeHour, String dateFormat,
			String showEmail, String IsOnlineCalenderActive, String IsTeamShareActive, String OnlineCalendarExpiryDate, 
			String TeamshareExpiryDate, String Note)

	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SAVE_BUSINESS_DETAILS;
		PropertyInfo propertyInfo;
		// Each property name below is the field name the server binds. Renaming a Java parameter
		// is harmless, but renaming a setName string changes what the server receives.
		SoapObject request = new SoapObject(NAMESPACE, SAVE_BUSINESS_DETAILS);
		
		// Business Name
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessName");
		propertyInfo.setValue(BusinessName);
		request.addProperty(propertyInfo);
		// Business Owner Name
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OwnerName");
		propertyInfo.setValue(OwnerName);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OwnerEmailId");
		propertyInfo.setValue(OwnerEmailId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessContactNumber");
		propertyInfo.setValue(BusinessContactNumber);
		request.addProperty(propertyInfo);
		// Owner Mobile No
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MobileNumber");
		propertyInfo.setValue(MobileNumber);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("CurrencyCode");
		propertyInfo.setValue(CurrencyCode);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Address");
		propertyInfo.setValue(Address);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OutletLatitude");
		propertyInfo.setValue(OutletLatitude);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OutletLongitude");
		propertyInfo.setValue(OutletLongitude);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AppointmentTypeNameWithAmountCSV");
		propertyInfo.setValue(AppointmentTypeNameWithAmountCSV);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("NatureOfBusiness");
		propertyInfo.setValue(NatureOfBusiness);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("GCMRegistrationId");
		propertyInfo.setValue(GCMRegitrationId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ShowAmount");
		propertyInfo.setValue(ShowAmount);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TeamMemberDetails");
		propertyInfo.setValue(TeamMemberDetails);
		request.addProperty(propertyInfo);
		// Device is always "Android" and never comes from a parameter, as in the other save
		// methods.
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("CancellationBeforeHour");
		propertyInfo.setValue(cancellationBeforeHour);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("IsOnlineCalenderActive");
		propertyInfo.setValue(IsOnlineCalenderActive);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("IsTeamShareActive");
		propertyInfo.setValue(IsTeamShareActive);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("DateFormat");
		propertyInfo.setValue(dateFormat);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ShowEmail");
		propertyInfo.setValue(showEmail);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OnlineCalendarExpiryDate");
		propertyInfo.setValue(OnlineCalendarExpiryDate);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TeamshareExpiryDate");
		propertyInfo.setValue(TeamshareExpiryDate);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("RemarkNoteCaption");
		propertyInfo.setValue(Note);
		request.addProperty(propertyInfo);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} 
		catch (Exception e) 
		{
			response = "0";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Removes a team member from the business. The memberId argument is sent under the name
	 * TeamMemberEmailId. It returns the reply text, or "0" on failure.
	 */
	public String deleteMemberFromServer(String businessId,String memberId)
	// Delete only one member
	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_DELETE_INDIVIDUAL_MEMBER;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_DELETE_INDIVIDUAL_MEMBER);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessID");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TeamMemberEmailId");
		propertyInfo.setValue(memberId);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
			response = responseObject.toString();
		} 
		catch (Exception e) 
		{
			response = "0";
			e.printStackTrace();
		}
		return response;
	}
	
	
	
	/**
	 * Saves a single working schedule shared by the selected weekdays. It sends working days and
	 * excluded times as CSV strings, together with slot capacity, average appointment time and the
	 * working time range. It returns the reply text, or "0" on failure.
	 */
	public String saveWorkingSettingsToServer(String BusinessId, String workingDays, String NoAppointmentPerSlot, String averageAppointmenttime,
			String workingFromTime, String workingToTime, String excludedTimes) {
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_SAVE_WORKING_SETTINGS;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_SAVE_WORKING_SETTINGS);

		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessId");
		propertyInfo.setValue(BusinessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		// The server reads this value as a CSV of working weekdays, and the excluded times as a
		// CSV of non-working slots. No splitting or checking happens on the device.
		propertyInfo.setName("WorkingWeekDaysCSV");
		propertyInfo.setValue(workingDays);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("NoAppointmentPerSlot");
		propertyInfo.setValue(NoAppointmentPerSlot);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AvgAppointmentTime");
		propertyInfo.setValue(averageAppointmenttime);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("WorkingFromTime");
		propertyInfo.setValue(workingFromTime);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("WorkingToTime");
		propertyInfo.setValue(workingToTime);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("NonWorkingSlotsCSV");
		propertyInfo.setValue(excludedTimes);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			response = "0";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Sends a per-day schedule, with a start time, end time and non-working-slot CSV for each
	 * weekday from Monday to Sunday. Each property is read from the matching field of the model.
	 * It returns the reply text, or "0" on failure.
	 */
	public String saveWorkingCongigurationForAllWeekdays(ServerWeekDaysModel model)
	{
		// This method is used to save week day settings to the server.
		// Model represents the model class for the values
		String response = "0"; 
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_SAVE_WORKING_SETTINGS_WEEKDAYS;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_SAVE_WORKING_SETTINGS_WEEKDAYS);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessId");
		// The model's fields are sent as they are. A null field becomes a property with a null
		// value, and the model itself must not be null or the method throws before any request is
		// made.
		propertyInfo.setValue(model.mBusinessId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("NoAppointmentPerSlot");
		propertyInfo.setValue(model.mApptPerSlot);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AvgAppointmentTime");
		propertyInfo.setValue(model.mAvgApptTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MonWorkingFromTime");
		propertyInfo.setValue(model.mMonStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MonWorkingToTime");
		propertyInfo.setValue(model.mMonEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MonNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mMonNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TueWorkingFromTime");
		propertyInfo.setValue(model.mTueStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TueWorkingToTime");
		propertyInfo.setValue(model.mTueEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("TueNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mTueNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("WedWorkingFromTime");
		propertyInfo.setValue(model.mWedStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("WedWorkingToTime");
		propertyInfo.setValue(model.mWedEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("WedNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mWedNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ThuWorkingFromTime");
		propertyInfo.setValue(model.mThuStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ThuWorkingToTime");
		propertyInfo.setValue(model.mThuEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("ThuNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mThuNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("FriWorkingFromTime");
		propertyInfo.setValue(model.mFriStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("FriWorkingToTime");
		propertyInfo.setValue(model.mFriEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("FriNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mFriNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("SatWorkingFromTime");
		propertyInfo.setValue(model.mSatStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("SatWorkingToTime");
		propertyInfo.setValue(model.mSatEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("SatNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mSatNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("SunWorkingFromTime");
		propertyInfo.setValue(model.mSunStartTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("SunWorkingToTime");
		propertyInfo.setValue(model.mSunEndTime);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("SunNonWorkingSlotsCSV");
		propertyInfo.setValue(model.mSunNonWorkingTimes);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			response = "0";
			e.printStackTrace();
		}
		return response;
		
	}
	
	/**
	 * Sends slot status changes for a business as one encoded string and returns the reply text,
	 * or "0" on failure.
	 */
	public String saveSlotsToServer(String businessId, String slotDateTimeStatus) {
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_SAVE_SLOTS;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_SAVE_SLOTS);

		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessId");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		// The date, time and status of the slots are packed by the caller into this one string.
		// This method passes it through without parsing.
		propertyInfo.setName("SlotDateTimeStatus");
		propertyInfo.setValue(slotDateTimeStatus);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			response = "0";
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Registers a team member with the owner's account under the AuthenticateTeamMember operation.
	 * The memberName parameter is not part of the request. It returns the reply text.
	 */
	public String saveMemberRegistrationToServer(String memberName, String memberGmailId, String adminGmailId, String memberGCMRegId)
	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_AUTHENTICATE_TEAM_MEMBER;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_AUTHENTICATE_TEAM_MEMBER);

		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MemberGmailId");
		propertyInfo.setValue(memberGmailId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("OwnerEmailId");
		propertyInfo.setValue(adminGmailId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MemberGCMRegistrationId");
		propertyInfo.setValue(memberGCMRegId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive) envelope.getResponse();
			response = responseObject.toString();
		} catch (Exception e) {
			// Failure is reported as "-1", not "0", so callers can tell a failed call apart from a
			// server reply of "0".
			response="-1";
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Downloads the business settings, stores three of them in default shared preferences, and
	 * saves each priced appointment type to the local database. It returns 0 on failure. Otherwise
	 * it returns 1, or the result of the last saveAppointmentTypes call if at least one type was
	 * saved.
	 */
	public long getAppointmentDetailsFromServer(String businessId,Context cntx)
	{
		
		long status = 0;
		// The adapter is opened before the try block and closed after it. An exception during the
		// request or parsing still reaches the close below, but a failure in open itself
		// propagates to the caller.
		mAppointmentDatabaseAdapter = new AppointmentDatabaseAdapter(cntx);
		mAppointmentDatabaseAdapter.open();

		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_GET_APPOINTMENT_DETAILS;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_APPOINTMENT_DETAILS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessId");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Get the SoapResult from the envelope body.
			SoapObject response = (SoapObject) envelope.getResponse();
			if(response!=null)
			{
				 // Values are read from the text form of the SoapObject by key. Each value runs
				 // from just after "Key=" to the next ";". For example, "DateFormat=X;" yields
				 // "X".
				 String resString = response.toString();
				 // 11 is the length of "DateFormat=", so the substring starts at the first
				 // character of the value.
				 String dateFormat = resString.substring(resString.indexOf("DateFormat=")+ 11,resString
			                .indexOf(";", resString.indexOf("DateFormat=")));
			     SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cntx);
				 SharedPreferences.Editor edit = sp.edit();
				 edit.putString(ConstantsBunch.KEY_DATE_FORMAT,  dateFormat );
				 // 10 is the length of "ShowEmail=". Only "1", compared without regard to case,
				 // turns the email preference on. Any other value turns it off.
				 String showEmailFlage = resString.substring(resString.indexOf("ShowEmail=")+ 10,resString.indexOf(";", resString.indexOf("ShowEmail=")));
				 if(showEmailFlage.equalsIgnoreCase("1"))
					 edit.putBoolean("emailPref",  true );
				 else
					 edit.putBoolean("emailPref",  false );
				 // 18 is the length of "RemarkNoteCaption=". A value ending in "{}" is treated as
				 // no caption, and "Note" is stored instead.
				 String remoteCaption = resString.substring(resString.indexOf("RemarkNoteCaption=")+ 18, resString.indexOf(";", resString.indexOf("RemarkNoteCaption=")));
				 if(remoteCaption.endsWith("{}"))
					 remoteCaption="Note";
				 edit.putString("business_note", remoteCaption );
				 // The preferences are committed before the appointment types are parsed. If the
				 // type parsing then throws, these values stay saved even though status is reset
				 // to 0.
				 edit.commit();
				 // 1 signals that the settings were stored. It is overwritten below by each
				 // successful database save.
				 status = 1;
				// Logic to get the appointment types
				String appTypeString = resString.substring(resString.indexOf("AppointmentTypeNameWithAmountCSV=")+ 33,resString.indexOf(";", resString.indexOf("AppointmentTypeNameWithAmountCSV="))); 
				// 33 is the length of "AppointmentTypeNameWithAmountCSV=". The value is a
				// comma-separated list of name#amount pairs. For example, "A#10,B#2.5" gives two
				// entries.
				String[] appTypeArray = appTypeString.toString().split(",");
				for (int k = 0; k < appTypeArray.length; k++) 
				{
					// In the above array appTypeArray[k] will hold each of appointment types, with amount associated to it
					String[] str = appTypeArray[k].split("#");
					// Entries without a "#" amount are skipped, so "A" alone is ignored while
					// "A#10" is saved.
					if(str.length < 2)
						continue;
						String typeName = str[0]; 
						float typeAmount;
						try
						{
							// The amount is parsed as a float and then truncated to long when
							// saved, so "12.75" is stored as 12. An amount that does not parse
							// skips only that entry.
							typeAmount = Float.parseFloat(str[1].toString());
						}
						catch(NumberFormatException nfe)
						{
							continue;
						}
						// Each type is saved with the fixed color "#D9D9D9", 0 and "0" for the
						// other arguments. The returned status replaces the previous one.
						status = mAppointmentDatabaseAdapter.saveAppointmentTypes(typeName, 0, "#D9D9D9",
								(long)typeAmount, "0");
				}
				
			}
		} 
		catch (Exception e) 
		{
			// Any failure in the request or parsing reports 0, even if some appointment types were
			// already saved.
			status = 0;
			e.printStackTrace();
		}
		// Closing here ends this call's use of the adapter. The field keeps the closed adapter
		// until the next call replaces it.
		mAppointmentDatabaseAdapter.close();
		return status;
	}
	
	public ArrayList<SlotTime> getSlotsForDay(String businessId, String date, String appointmentType)
	// To get available slots for the date chosen by the user
	{
		// The list is created up front, so the method never returns null. A failed call returns an
		// empty list.
		ArrayList<SlotTime> availableSlotsTime = new ArrayList<SlotTime>();
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_GET_DAY_SLOTS;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_GET_DAY_SLOTS);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessId");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Date");
		propertyInfo.setValue(date);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AppointmentTypeName");
		propertyInfo.setValue(appointmentType);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
	try 
	{
		androidHttpTransport.call(SOAP_ACTION, envelope);
		// The server returns the available slots as one comma-separated primitive string.
		SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
		String str = responseObject.toString();
		// split(",") turns "x,y" into two slots. An empty reply string still yields one slot with
		// empty text, because splitting "" returns a single empty element.
		String[] availabeSlotsArray = str.split(",");
		for (int i = 0; i < availabeSlotsArray.length; i++) 
		{
			String slotTime = availabeSlotsArray[i];
			SlotTime slotTimeObj = new SlotTime();
			slotTimeObj.setslotTime(slotTime);
			// Each slot from the server is marked "included", the type this class uses for an
			// available time.
			slotTimeObj.setslotType("included");
			availableSlotsTime.add(slotTimeObj);
		}
		
	} 
	catch (Exception e) 
	{
		 
		 e.printStackTrace();
	}
		// An exception partway through keeps the slots added before it.
		return availableSlotsTime;
		
	}

	
	/**
	 * Creates or updates one appointment on the server. It sends the appointment id, business,
	 * member, customer details, type, date and time separately, along with the action, amount and
	 * remark note. Device is always sent as "Android". It returns the reply text, or "0" on
	 * failure.
	 */
	public String saveOnlineBookingToServer(String appointmentId,String businessId, String memberGmailId,
			String customerName, String customerMobileNumber,
			String customerEmailId, String appointmentType, String date,
			String time,String action, String device, String amount, String remarkNote)
	{
		String response = "0";
		String SOAP_ACTION = NAMESPACE+SERVICE_METHOD_UPDATE_APPOINTMENT;
		PropertyInfo propertyInfo = new PropertyInfo();
		SoapObject request = new SoapObject(NAMESPACE, SERVICE_METHOD_UPDATE_APPOINTMENT);
		// appointmentId
		propertyInfo = new PropertyInfo();
		// The appointment id goes first, followed by the business and member that own the booking.
		propertyInfo.setName("AppointmentId");
		propertyInfo.setValue(appointmentId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("BusinessID");
		propertyInfo.setValue(businessId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("MemberGmailId");
		propertyInfo.setValue(memberGmailId);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("CustomerName");
		propertyInfo.setValue(customerName);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("CustomerMobileNumber");
		propertyInfo.setValue(customerMobileNumber);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("CustomerEmailId");
		propertyInfo.setValue(customerEmailId);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("AppointmentTypeName");
		propertyInfo.setValue(appointmentType);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Date");
		propertyInfo.setValue(date);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Time");
		propertyInfo.setValue(time);
		request.addProperty(propertyInfo);
		
		propertyInfo = new PropertyInfo();
		// The action string is passed to the server as the caller gives it. It is not checked on
		// the device.
		propertyInfo.setName("Action");
		propertyInfo.setValue(action);
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Device");
		propertyInfo.setValue("Android");
		request.addProperty(propertyInfo);
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("Amount");
		propertyInfo.setValue(amount);
		request.addProperty(propertyInfo);
		
		// The remark note is sent as given. On the way back, syncAppointments turns a note ending
		// in "{}" into an empty string.
		propertyInfo = new PropertyInfo();
		propertyInfo.setName("RemarkNote");
		propertyInfo.setValue(remarkNote);
		request.addProperty(propertyInfo);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				ONLINE_SERVICE_URL,TIMEOUT);
		try 
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive responseObject = (SoapPrimitive)envelope.getResponse();
			response = responseObject.toString();
		} 
		catch (Exception e) 
		{
			response = "0";
			e.printStackTrace();
		}
		return response;
		
	}

}
