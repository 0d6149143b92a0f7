/*
 * Each message takes one path: RequestType picks an FCMRequestRepository method, that method
 * returns a Task, and only when the Task succeeds is a reply built and posted to FCM through a new
 * Retrofit client. A new repository is made for every message, so no state carries over between
 * messages.
 */
package zalnono.android.appointmentmanager.onlinecalendar.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.auth.InfoObject;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.onlinecalendar.model.MessageResponse;
import zalnono.android.appointmentmanager.onlinecalendar.utils.FCMRequestRepository;

/**
 * Receives the requests online customers push to this device (free slots of a day, book, rate,
 * cancel), answers them through FCMRequestRepository and sends the result back to the customer's
 * push id through FCMService "send".
 */
public class BookingRequestService extends FirebaseMessagingService {
    public static final String FCM_API = "https://fcm.googleapis.com/fcm/";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // String.valueOf turns a missing key into the text "null", so a message without
        // RequestType reaches the final else instead of failing on equals.
        String type = String.valueOf(data.get("RequestType"));
        FCMRequestRepository repository = new FCMRequestRepository();
        Task<?> task;
        if (type.equals("Slots")) {
            Calendar date = Calendar.getInstance();
            try {
                // Calendar.getInstance starts at the current time, and setTime replaces that with
                // the parsed Date.
                date.setTime(AppController.getInstance().getDateFormatter().parse(data.get("Date")));
            } catch (ParseException e) {
                // If Date cannot be parsed, handling ends here and the customer gets no reply.
                return;
            }
            // ServiceDuration must be an integer string; otherwise parseInt throws
            // NumberFormatException before any task starts.
            task = repository.applyForBookingSlots(date, Integer.parseInt(data.get("ServiceDuration")));
        } else if (type.equals("Book")) {
            task = repository.bookAnAppointment(data.get("FirstName"), data.get("LastName"), data.get("MobileNumber"),
                    data.get("Email"), data.get("ServiceId"), data.get("AppointmentDateTime"), data.get("DeviceType"),
                    data.get("PushId"));
        } else if (type.equals("Rate")) {
            task = repository.processRateAndComment(data.get("FirstName"), data.get("LastName"), data.get("MobileNumber"),
                    data.get("Email"), data.get("DeviceType"), data.get("PushId"), data.get("Ratings"), data.get("Reviews"));
        } else if (type.equals("Cancel")) {
            task = repository.processCancelAppointment(data.get("AppointmentId"), data.get("AppointmentDateTime"),
                    data.get("ServiceId"));
        } else {
            // An unknown RequestType is dropped and gets no reply.
            return;
        }
        // Only success sends a reply; no failure listener is added, so a failed task sends
        // nothing.
        task.addOnSuccessListener(result -> {
            LinkedHashMap<String, Object> reply = new LinkedHashMap<>();
            reply.put("RequestType", type);
            // String.valueOf also turns a null result into the text "null" rather than leaving the
            // entry out.
            reply.put("Result", String.valueOf(result));
            LinkedHashMap<String, Object> body = new LinkedHashMap<>();
            // The reply goes to the PushId that came in the request, and the request's RequestType
            // is sent back with it.
            body.put("to", data.get("PushId"));
            body.put("data", reply);
            new Retrofit.Builder().baseUrl(AppConstants.serverUrl(FCM_API))
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(FCMService.class)
                    .sendMessage("key=" + InfoObject.INSTANCE.getBookFServSalt(), "application/json", body)
                    .enqueue(new Callback<MessageResponse>() {
                        // The outcome of the send is not checked; success and failure alike end
                        // here.
                        @Override
                        public void onResponse(@NonNull Call<MessageResponse> call, @NonNull Response<MessageResponse> response) {
                        }

                        @Override
                        public void onFailure(@NonNull Call<MessageResponse> call, @NonNull Throwable t) {
                        }
                    });
        });
    }
}
