/*
 * Feeds a RecyclerView with expense categories, drawing each as a swipeable row that shows only
 * the category name, with an optional progress row at the end. It keeps one list, results, for
 * both categories and the footer placeholder. addLoadingFooter appends a blank ExpenseCategory and
 * sets isLoadingAdded, and getItemViewType then reports the last position as LOADING until
 * removeLoadingFooter or clear resets the flag. add, remove and their bulk forms send RecyclerView
 * notifications for each changed position. Taps on a row or on its delete button are sent to the
 * OnCategoryItemListener that is current when the row is bound.
 */
package zalnono.android.appointmentmanager.expense.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.expense.models.ExpenseCategory;
import zalnono.android.appointmentmanager.util.SwipeRevealLayout;

public class ExpenseCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ExpenseCategory> results;
    /**
     * Set while the last list element is the footer placeholder; getItemViewType depends on it.
     */
    private boolean isLoadingAdded = false;
    private OnCategoryItemListener expenseItemListener;

    public ExpenseCategoriesAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
    }

    public void setOnItemListener(OnCategoryItemListener itemListener) {
        this.expenseItemListener = itemListener;
    }

    public interface OnCategoryItemListener {
        void onItemClick(ExpenseCategory expense);
        void onDeleteClick(ExpenseCategory expense);
    }

    /**
     * The caller gets the adapter's own list, so edits to it change what the rows show.
     */
    public ArrayList<ExpenseCategory> getItemData() {
        return results;
    }

    /**
     * The given list is kept by reference rather than copied; getItemCount treats null as empty.
     */
    public void setItemData(ArrayList<ExpenseCategory> data) {
        this.results = data;
    }

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only ITEM and LOADING come from getItemViewType, so one of these two cases is the one
        // that runs.
        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                View v2 = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.expense_category_item, parent, false);
        viewHolder = new DataViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Read for every position, including the footer, whose placeholder is simply not used.
        final ExpenseCategory result = results.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                dataViewHolder.categoryView.setText((result.getCategoryName()));
                // Rebinding sets fresh click listeners, since the holder may have been recycled
                // from another category.
                dataViewHolder.bind(result, expenseItemListener);
                break;
            case LOADING:
//                Do nothing
                break;
        }

    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the final position and only while isLoadingAdded is true; with three
        // elements and the flag set, position 2 is LOADING.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(ExpenseCategory r) {
        results.add(r);
        // The appended element sits at the old size, which is the new size minus one.
        notifyItemInserted(results.size() - 1);
    }

    public void addAll(ArrayList<ExpenseCategory> moveResults) {
        for (ExpenseCategory result : moveResults) {
            // Goes through add so each category is announced with its own insert.
            add(result);
        }
    }

    public void remove(ExpenseCategory city) {
        // Finds the first equal element; an element not in the list leaves everything unchanged.
        int position = results.indexOf(city);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // Resetting the flag before removing means no row is typed as the footer during the loop.
        isLoadingAdded = false;
        // Always removes position 0 until empty, one removal notification per element.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // The flag must be on before the add so the new last row binds as LOADING.
        isLoadingAdded = true;
        add(new ExpenseCategory());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = results.size() - 1;
        // The last element is removed whatever it is; after addLoadingFooter that is the blank
        // placeholder.
        ExpenseCategory result = getItem(position);
        if (result != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ExpenseCategory getItem(int position) {
        return results.get(position);
    }

    /**
     * Holder for the progress row; nothing is bound to it.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the row's child views, looked up once in the constructor.
     */
    protected class DataViewHolder extends RecyclerView.ViewHolder {
        public SwipeRevealLayout swipeLayout;
        public LinearLayout parentLayout;
        public TextView categoryView;
        public ImageButton deleteButton;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            categoryView = itemView.findViewById(R.id.expense_category);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }

        public void bind(final ExpenseCategory data, final OnCategoryItemListener listener) {
            parentLayout.setOnClickListener(v -> {

                // An open swipe row is closed by a tap instead of reporting a click.
                if(swipeLayout.isOpen()){
                    swipeLayout.close(true);
                } else {
                    listener.onItemClick(data);
                }
            });
            // Delete closes the row first, then reports this row's category to onDeleteClick.
            deleteButton.setOnClickListener(view -> {
                swipeLayout.close(true);
                listener.onDeleteClick(data);
            });
        }
    }

}
