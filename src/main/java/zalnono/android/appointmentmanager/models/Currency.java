/*
 * Mutable holder whose three fields are only set and read back through accessors; nothing here
 * splits, parses or validates them.
 */
package zalnono.android.appointmentmanager.models;

/**
 * One entry of the currency picker, built from an "id,name,symbol" resource string.
 */
public class Currency {
    /**
     * Reads 0 until set, and uniqueness is not checked here.
     */
    private int currencyId;
    private String currencyName;
    /**
     * Kept as text, so a symbol of several characters fits.
     */
    private String currencySymbol;

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
