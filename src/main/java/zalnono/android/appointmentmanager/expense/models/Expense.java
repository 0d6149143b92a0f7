package zalnono.android.appointmentmanager.expense.models;

/**
 * Plain holder for one expense row. The amount is kept as text; expenseDate is the chosen day and
 * expenseDateTime the moment of saving, both epoch milliseconds, while expenseDateFormatted is a
 * display copy of the date that nothing here keeps in step.
 */
public class Expense {
    private int expenseId;
    private int categoryId;
    private String categoryName;
    private String expenseAmount;
    private long expenseDate;
    private long expenseDateTime;
    private String expenseDateFormatted;
    private String note;

    public int getExpenseId() {
        return expenseId;
    }

    public void setExpenseId(int expenseId) {
        this.expenseId = expenseId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getExpenseAmount() {
        return expenseAmount;
    }

    public void setExpenseAmount(String expenseAmount) {
        this.expenseAmount = expenseAmount;
    }

    public long getExpenseDate() {
        return expenseDate;
    }

    public void setExpenseDate(long expenseDate) {
        this.expenseDate = expenseDate;
    }

    public long getExpenseDateTime() {
        return expenseDateTime;
    }

    public void setExpenseDateTime(long expenseDateTime) {
        this.expenseDateTime = expenseDateTime;
    }

    public String getExpenseDateFormatted() {
        return expenseDateFormatted;
    }

    public void setExpenseDateFormatted(String expenseDateFormatted) {
        this.expenseDateFormatted = expenseDateFormatted;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
