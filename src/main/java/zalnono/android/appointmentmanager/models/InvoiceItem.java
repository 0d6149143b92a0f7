package zalnono.android.appointmentmanager.models;

/**
 * One line of an invoice: serial number, item name and amount. The amount is kept as the text
 * entered, with no parsing.
 */
public class InvoiceItem {
    private int serialIndex;
    private String itemName;
    private String amount;

    public int getSerialIndex() {
        return serialIndex;
    }

    public void setSerialIndex(int serialIndex) {
        this.serialIndex = serialIndex;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
