/*
 * Wraps a booking-related reply: a Status and Message pair, an ApplicationUrl string, and a ds
 * object whose Table array is decoded into BookTimeBooking rows.
 */
package zalnono.android.appointmentmanager.migration.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BookedResponse {
    @Expose
    @SerializedName("Status")
    private String status;
    @Expose
    @SerializedName("Message")
    private String message;
    @Expose
    @SerializedName("ApplicationUrl")
    private String applicationUrl;
    @Expose
    @SerializedName("ds")
    private DataSet dataset;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataSet getDataset() {
        return dataset;
    }

    public String getApplicationUrl() {
        return applicationUrl;
    }

    /**
     * This mirrors the nested ds object. Because it is an inner class, an instance can only be
     * created through an enclosing BookedResponse.
     */
    public class DataSet {
        @Expose
        @SerializedName("Table")
        private List<BookTimeBooking> bookings = new ArrayList<>();

        public List<BookTimeBooking> getBookings() {
            return bookings;
        }
    }
}
