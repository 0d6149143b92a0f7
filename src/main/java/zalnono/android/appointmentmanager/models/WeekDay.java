package zalnono.android.appointmentmanager.models;

import java.util.ArrayList;

/**
 * Working hours of one weekday. startTime and endTime hold the stored "hh:mm a" text, while
 * userStartTime and userEndTime hold the same times in the user's format; the two pairs are set
 * separately and not kept in sync here. Break slots come as plain strings (breakTimes) or as
 * BreakTime rows (breakTimesList), depending on the caller; both lists are stored by reference.
 */
public class WeekDay {
    private int dayId;
    private String weekDay;
    private int isWorking;
    private String startTime;
    private String endTime;
    private String userStartTime;
    private String userEndTime;
    private ArrayList<String> breakTimes;
    private ArrayList<BreakTime> breakTimesList;

    public int getDayId() {
        return dayId;
    }

    public void setDayId(int dayId) {
        this.dayId = dayId;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public int getIsWorking() {
        return isWorking;
    }

    public void setIsWorking(int isWorking) {
        this.isWorking = isWorking;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUserStartTime() {
        return userStartTime;
    }

    public void setUserStartTime(String userStartTime) {
        this.userStartTime = userStartTime;
    }

    public String getUserEndTime() {
        return userEndTime;
    }

    public void setUserEndTime(String userEndTime) {
        this.userEndTime = userEndTime;
    }

    public ArrayList<String> getBreakTimes() {
        return breakTimes;
    }

    public void setBreakTimes(ArrayList<String> breakTimes) {
        this.breakTimes = breakTimes;
    }

    public ArrayList<BreakTime> getBreakTimesList() {
        return breakTimesList;
    }

    public void setBreakTimesList(ArrayList<BreakTime> breakTimesList) {
        this.breakTimesList = breakTimesList;
    }
}
