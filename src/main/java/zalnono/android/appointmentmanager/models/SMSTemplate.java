/*
 * Each getter returns exactly what its setter last stored, with no checks, parsing or copying, and
 * fields never set stay 0 or null.
 */
package zalnono.android.appointmentmanager.models;

/**
 * Plain holder for one SMS template row: id, title, body, last change time and the isUsed flag.
 */
public class SMSTemplate {
    private int templateId;
    private String templateTitle;
    private String templateBody;
    /**
     * Kept as text, so this class neither parses nor checks its date format; the code that sets it
     * chooses the format.
     */
    private String dateTime;
    /**
     * Held as an int rather than a boolean, and any value set is stored and returned unchanged.
     */
    private int isUsed;

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

    public String getTemplateBody() {
        return templateBody;
    }

    public void setTemplateBody(String templateBody) {
        this.templateBody = templateBody;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }
}
