/*
 * Declares the Retrofit HTTP endpoints used to pull a professional account's business, contacts,
 * services and appointments from the server, and to store bookings, services, users, slots,
 * ratings and team data. Each method only describes a POST request: Retrofit generates the
 * implementation, and the returned Call sends nothing until the caller runs execute or enqueue.
 * Every request body is a map, or for one endpoint a list of maps, that the converter serializes
 * to JSON. Each response is parsed into the model class named in the Call type.
 */
package zalnono.android.appointmentmanager.migration.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import zalnono.android.appointmentmanager.migration.models.BookedResponse;
import zalnono.android.appointmentmanager.migration.models.BusinessDetails;
import zalnono.android.appointmentmanager.migration.models.ContactDataResponse;
import zalnono.android.appointmentmanager.migration.models.ServiceDataResponse;
import zalnono.android.appointmentmanager.migration.models.UserDataResponse;
import zalnono.android.appointmentmanager.models.AddUserResponse;
import zalnono.android.appointmentmanager.onlinecalendar.model.UserBusiness;
import zalnono.android.appointmentmanager.teamshare.models.TeamAppointmentResponse;
import zalnono.android.appointmentmanager.teamshare.models.TeamMembersResponse;
import zalnono.android.appointmentmanager.teamshare.models.TeamShareResponse;

/**
 * Paths have no leading slash, so Retrofit resolves each one relative to the base URL of the
 * Retrofit instance that creates this service. The DataMigration and StoreUserData prefixes are
 * two endpoint groups under that same base.
 */
public interface MigrationService {

    /**
     * The reply's Status and Message carry the server's result. setImportedStatus below returns
     * the same BusinessDetails type.
     */
    @POST("DataMigration/AuthenticateProUser")
    Call<BusinessDetails> authenticateUser(@Body LinkedHashMap<String, String> body);

    /**
     * LinkedHashMap keeps insertion order, so the JSON keys go out in the order the caller added
     * them. The reply's ContactServiceObject array is read as UserData rows, and each row combines
     * a customer, a service and one appointment.
     */
    @POST("DataMigration/GetProContactsWithAppointmentsAndServices")
    Call<UserDataResponse> getProUserData(@Body LinkedHashMap<String, String> body);

    @POST("DataMigration/SetImport")
    Call<BusinessDetails> setImportedStatus(@Body LinkedHashMap<String, String> body);

    @POST("DataMigration/GetProAllContacts")
    Call<ContactDataResponse> getProContacts(@Body LinkedHashMap<String, String> body);

    @POST("DataMigration/GetProServices")
    Call<ServiceDataResponse> getProServices(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/CreateBookingUrl")
    Call<BookedResponse> createBookingUrl(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/AuthenticateTeamMember")
    Call<TeamShareResponse> authenticateMember(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/AddOrEditService")
    Call<AddUserResponse> addOrEditService(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/AddOrEditUser")
    Call<AddUserResponse> addOrEditUser(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/UpdateBusinessRatings")
    Call<AddUserResponse> updateBusinessRatings(@Body LinkedHashMap<String, String> body);

    /**
     * Bodies typed LinkedHashMap<String, Object> can hold non-string values such as numbers, lists
     * or nested maps. A JSON converter can write these as numbers, arrays or objects instead of
     * strings.
     */
    @POST("StoreUserData/AddEditBusinessSlots")
    Call<AddUserResponse> addEditBusinessSlots(@Body LinkedHashMap<String, Object> body);

    @POST("StoreUserData/UpdateSlotDuration")
    Call<AddUserResponse> updateSlotDurationAndBookingLimit(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/GetAllTeamMembers")
    Call<TeamMembersResponse> getTeamMembers(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/AddEditTeamMember")
    Call<TeamShareResponse> addTeamMember(@Body LinkedHashMap<String, Object> body);

    @POST("StoreUserData/DeleteMember")
    Call<TeamShareResponse> deleteTeamMember(@Body LinkedHashMap<String, Object> body);

    @POST("StoreUserData/GetTeamAppointments")
    Call<TeamAppointmentResponse> getAssignedAppointmentsForTeamShare(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/AddEditTeamAppointment")
    Call<TeamShareResponse> addAppointmentForTeamMember(@Body LinkedHashMap<String, Object> body);

    @POST("StoreUserData/DeleteTeamAppointment")
    Call<TeamShareResponse> deleteTeamAppointment(@Body LinkedHashMap<String, Object> body);

    @POST("StoreUserData/SearchBusiness")
    Call<UserBusiness> getBusinessDetailsBySearch(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/DeleteClientBooking")
    Call<AddUserResponse> deleteClientBooking(@Body LinkedHashMap<String, String> body);

    /**
     * BookedResponse serves both this call and createBookingUrl. Booking rows sit under ds.Table,
     * while ApplicationUrl is a separate top-level field.
     */
    @POST("StoreUserData/GetClientBookings")
    Call<BookedResponse> getClientBookings(@Body LinkedHashMap<String, String> body);

    @POST("StoreUserData/DeleteServices")
    Call<AddUserResponse> deleteServices(@Body LinkedHashMap<String, String> body);

    /**
     * This is the only endpoint whose body is a JSON array. Each map in the list becomes one
     * object, so several entries travel in a single request.
     */
    @POST("StoreUserData/SendAppointmentCompletedEmail")
    Call<AddUserResponse> emailForRateBusiness(@Body ArrayList<LinkedHashMap<String, Object>> body);
}
