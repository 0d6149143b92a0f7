package zalnono.android.appointmentmanager.expense.models;

/**
 * One expense category row: id, name and the isUsed flag (non-zero when an expense uses it).
 */
public class ExpenseCategory {
    private int categoryId;
    private String categoryName;
    private int isUsed;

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

    public int getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }
}
