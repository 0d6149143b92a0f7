package zalnono.android.appointmentmanager.ratings.models;

/**
 * One client's rating and review as shown in the ratings list. The rating is kept as text (a
 * whole number), dateTime is already formatted for display, and index is the row's position in
 * the loaded list.
 */
public class RatingReview {
    private int index;
    private int clientId;
    private String clientName;
    private String clientPhotoPath;
    private String rating;
    private String userReview;
    private String dateTime;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getClientId() {
        return clientId;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientPhotoPath() {
        return clientPhotoPath;
    }

    public void setClientPhotoPath(String clientPhotoPath) {
        this.clientPhotoPath = clientPhotoPath;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUserReview() {
        return userReview;
    }

    public void setUserReview(String userReview) {
        this.userReview = userReview;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
