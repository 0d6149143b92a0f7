/*
 * Declares a Retrofit POST call to the relative path send, taking authorization and content-type
 * headers plus a JSON map body, and parsing the reply as MessageResponse.
 */
package zalnono.android.appointmentmanager.onlinecalendar.fcm;

import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

import zalnono.android.appointmentmanager.onlinecalendar.model.MessageResponse;

public interface FCMService {

    @POST("send")
    Call<MessageResponse> sendMessage(
            @Header("Authorization") String authKeyWithStringKey,
            @Header("Content-Type") String contentype,
            @Body LinkedHashMap<String, Object> jsonBodyMap
    );
}
