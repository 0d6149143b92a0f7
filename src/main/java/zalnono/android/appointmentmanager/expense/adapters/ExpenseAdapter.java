/*
 * Feeds a RecyclerView with expenses, drawing each one as a swipeable row that shows its amount,
 * date and category, with an optional progress row at the end for paged loading. Data rows and the
 * footer share one list, results. addLoadingFooter appends a blank Expense and sets
 * isLoadingAdded, and getItemViewType then treats the last position as the footer until
 * removeLoadingFooter or clear resets the flag. Every mutator changes the list and then sends the
 * matching insert or remove notification. Row taps and delete taps go to the
 * OnExpenseItemListener, which is read each time a row is bound.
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
import zalnono.android.appointmentmanager.expense.models.Expense;
import zalnono.android.appointmentmanager.util.SwipeRevealLayout;

public class ExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Expense> results;
    /**
     * True while the last element of results is the placeholder for the progress footer;
     * getItemViewType reads it.
     */
    private boolean isLoadingAdded = false;
    private OnExpenseItemListener expenseItemListener;
    /**
     * Text placed before every amount, as given to the constructor.
     */
    private String currency;

    public ExpenseAdapter(Context context, String currency) {
        this.context = context;
        this.currency = currency;
        results = new ArrayList<>();
    }

    public void setOnItemListener(OnExpenseItemListener itemListener) {
        this.expenseItemListener = itemListener;
    }

    public interface OnExpenseItemListener {
        void onItemClick(Expense expense);
        void onDeleteClick(Expense expense);
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes to it show up in the rows.
     */
    public ArrayList<Expense> getItemData() {
        return results;
    }

    /**
     * Stores the given list itself, so later add and remove calls change that same list; a null
     * list makes getItemCount report 0.
     */
    public void setItemData(ArrayList<Expense> data) {
        this.results = data;
    }

    /**
     * View types that getItemViewType returns and that creation and binding switch on.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType produces only ITEM and LOADING, so one of these two cases is the one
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
        View v1 = inflater.inflate(R.layout.expense_item, parent, false);
        viewHolder = new DataViewHolder(v1);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The element is fetched before the type check, so the footer row also reads its blank
        // placeholder, which it then ignores.
        final Expense result = results.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                DataViewHolder dataViewHolder = (DataViewHolder) holder;
                // The text is "Amount: ", then the currency, a space and the amount's string form;
                // with currency "EUR" it begins "Amount: EUR ".
                dataViewHolder.amountView.setText(("Amount: "+currency+" "+result.getExpenseAmount()));
                dataViewHolder.dateView.setText((result.getExpenseDateFormatted()));
                dataViewHolder.categoryView.setText((result.getCategoryName()));
                // Listeners are attached again on every bind because a recycled holder may have
                // shown a different expense before.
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
        // Only the last position can be the footer, and only while the flag is set; with five
        // elements and the flag set, position 4 is LOADING and positions 0 to 3 are ITEM.
        return (position == results.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    public void add(Expense r) {
        results.add(r);
        // The new element is last, so its index is the size minus one.
        notifyItemInserted(results.size() - 1);
    }

    public void addAll(ArrayList<Expense> moveResults) {
        for (Expense result : moveResults) {
            // Each element is added through add, so each one gets its own insert notification.
            add(result);
        }
    }

    public void remove(Expense city) {
        // indexOf matches by equals and returns the first match; if nothing matches, the list is
        // left as it is and no notification is sent.
        int position = results.indexOf(city);
        if (position > -1) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first so the last row stops counting as the footer while elements
        // are removed.
        isLoadingAdded = false;
        // Removes from the front until the list is empty, sending one removal notification for
        // each element.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void addLoadingFooter() {
        // The flag is set before the add so the inserted row already reports LOADING when it is
        // bound.
        isLoadingAdded = true;
        add(new Expense());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = results.size() - 1;
        // Takes whatever element is last, which is the placeholder if addLoadingFooter was the
        // last thing to append.
        Expense result = getItem(position);
        if (result != null) {
            results.remove(position);
            notifyItemRemoved(position);
        }
    }

    public Expense getItem(int position) {
        return results.get(position);
    }

    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding only sets text
     * and listeners.
     */
    protected class DataViewHolder extends RecyclerView.ViewHolder {
        public SwipeRevealLayout swipeLayout;
        public LinearLayout parentLayout;
        public TextView amountView;
        public TextView dateView;
        public TextView categoryView;
        public ImageButton deleteButton;

        public DataViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            parentLayout = itemView.findViewById(R.id.parent_layout);
            amountView = itemView.findViewById(R.id.expense_amount);
            dateView = itemView.findViewById(R.id.expense_date);
            categoryView = itemView.findViewById(R.id.expense_category);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }

        public void bind(final Expense data, final OnExpenseItemListener listener) {
            parentLayout.setOnClickListener(v -> {

                // While the row is swiped open, a tap only closes it; the item click fires only on
                // a closed row.
                if(swipeLayout.isOpen()){
                    swipeLayout.close(true);
                } else {
                    listener.onItemClick(data);
                }
            });
            deleteButton.setOnClickListener(view -> {
                // The delete tap first closes the swiped row and then passes this row's expense to
                // onDeleteClick.
                swipeLayout.close(true);
                listener.onDeleteClick(data);
            });
        }
    }

}
