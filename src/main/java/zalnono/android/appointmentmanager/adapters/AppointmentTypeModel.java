/*
 * Holds one appointment type's id, name, colour, consumed marker, amount and duration. Every field
 * is set once by the constructor and only read afterwards, as no setters exist.
 */
package zalnono.android.appointmentmanager.adapters;

public class AppointmentTypeModel {
    private int mTypeId;
    private String mTypeName;
    private String mTypeColor;
    private int mIsConsumed;
    private long mAmount;
    private String mDuration;

    public AppointmentTypeModel(int typeId, String typeName, int consumed, String typeColor, long amount, String duration) {
        mTypeId = typeId;
        mTypeName = typeName;
        mTypeColor = typeColor;
        mIsConsumed = consumed;
        mAmount = amount;
        mDuration = duration;
    }

    public int getTypeId() {
        return mTypeId;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getTypeColor() {
        return mTypeColor;
    }

    /**
     * Returned as an int rather than a boolean; the list adapter hides a type's delete control
     * when this equals 1.
     */
    public int getConsumed() {
        return mIsConsumed;
    }

    public long getAmount() {
        return mAmount;
    }

    public String getDuration() {
        return mDuration;
    }
}
