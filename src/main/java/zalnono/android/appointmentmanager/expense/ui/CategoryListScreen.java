/*
 * Lists expense categories in a RecyclerView and lets the user edit, delete or add them. Tapping a
 * row opens AddCategoryDialog with the row's "categoryId" and "name" arguments. Delete is refused
 * for categories marked as used, and otherwise confirmed in DeleteCategoryDialog. The add button
 * opens the dialog only when the "in_app_expiry_date" preference is above 0, and otherwise starts
 * PremiumDetailsActivity. Every change ends in getCategoriesAndPopulate, which is called from
 * onCreate, from onCategorySaved and from the delete confirmation. The delete dialog reaches the
 * activity through the static self handle.
 */
package zalnono.android.appointmentmanager.expense.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.PremiumDetailsActivity;
import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.adapters.AppointmentManagerDatabase;
import zalnono.android.appointmentmanager.expense.adapters.ExpenseCategoriesAdapter;
import zalnono.android.appointmentmanager.expense.models.ExpenseCategory;
import zalnono.android.appointmentmanager.models.Utilities;

public class CategoryListScreen extends AppCompatActivity implements AddCategoryDialog.SaveCategoryListener {

    /**
     * Static handle used by DeleteCategoryDialog to reach the database and refresh the list. It
     * holds the latest created instance until that instance is destroyed.
     */
    private static CategoryListScreen self;
    private TextView noDataView;

    private ExpenseCategoriesAdapter categoriesAdapter;
    private RecyclerView mainRecyclerView;
    /**
     * Read both by the add button's gate and by the ad listener.
     */
    private SharedPreferences sharedPrefs;
    private AppointmentManagerDatabase dbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Utilities.applyWindowsInsets(this, toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Utilities.applyBottomInsets(findViewById(R.id.coordinate_layout));

        self = this;
        sharedPrefs = AppController.getInstance().getPrefsManager();

        noDataView = findViewById(R.id.not_found);

        mainRecyclerView = findViewById(R.id.main_recycler);
        dbAdapter = AppController.getInstance().getDbAdapter();

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mainRecyclerView.setLayoutManager(mLayoutManager);
        mainRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mainRecyclerView.setItemAnimator(new DefaultItemAnimator());

        categoriesAdapter = new ExpenseCategoriesAdapter(this);
        mainRecyclerView.setAdapter(categoriesAdapter);

        categoriesAdapter.setOnItemListener(new ExpenseCategoriesAdapter.OnCategoryItemListener() {
            @Override
            public void onItemClick(ExpenseCategory expenseCategory) {
                final AddCategoryDialog editDialog = new AddCategoryDialog();
                Bundle args = new Bundle();
                args.putInt("categoryId", expenseCategory.getCategoryId());
                args.putString("name", expenseCategory.getCategoryName());
                editDialog.setArguments(args);
                editDialog.show(getSupportFragmentManager(), "edit_category_dialog");
            }

            @Override
            public void onDeleteClick(ExpenseCategory expenseCategory) {
                // A positive isUsed count, loaded from the database row, blocks deletion before
                // any dialog is shown.
                if(expenseCategory.getIsUsed() > 0) {
                    Utilities.showAlertDialog(CategoryListScreen.this, "This category can't be deleted!", false);
                } else {
                    final DeleteCategoryDialog delDialog = new DeleteCategoryDialog(expenseCategory);
                    delDialog.show(getSupportFragmentManager(), "delete_category");
                }
            }
        });

        final FloatingActionButton fabBtn = findViewById(R.id.fab_add_new);
        fabBtn.setOnClickListener(v -> {
            // Adding is allowed only when a positive expiry time is stored. A value of 0 (or a
            // missing value) sends the user to the premium screen instead.
            long expiryTime = sharedPrefs.getLong("in_app_expiry_date", 0);
            if(expiryTime > 0) {
                final AddCategoryDialog addDialog = new AddCategoryDialog();
                addDialog.show(getSupportFragmentManager(), "add_category_dialog");
            } else {
                final Intent addIntent = new Intent(CategoryListScreen.this, PremiumDetailsActivity.class);
                startActivity(addIntent);
            }
        });

        final AdView mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Once an ad loads, it is hidden when any nonzero expiry time is stored.
        mAdView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                long expiryTime = sharedPrefs.getLong("in_app_expiry_date", 0);
                if(expiryTime == 0)
                    mAdView.setVisibility(View.VISIBLE);
                else
                    mAdView.setVisibility(View.GONE);
            }
        });

        getCategoriesAndPopulate();
    }

    /**
     * Clears the handle only if it still points at this instance. This way, a newer instance
     * created before this one is destroyed keeps its handle.
     */
    @Override
    protected void onDestroy() {
        if(self == this)
            self = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method to get all categories and populate to list.
     */
    private void getCategoriesAndPopulate() {
        // The adapter is emptied first, so each reload replaces the rows rather than appending
        // duplicates.
        categoriesAdapter.clear();

        dbAdapter.open();
        final Cursor cursor = dbAdapter.getExpenseCategories();
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final ExpenseCategory expenseCategory = new ExpenseCategory();
                    expenseCategory.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                    expenseCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("categoryName")));
                    // isUsed is loaded here, because onDeleteClick decides on it without querying
                    // the database again.
                    expenseCategory.setIsUsed(cursor.getInt(cursor.getColumnIndex("isUsed")));

                    categoriesAdapter.add(expenseCategory);
                } while (cursor.moveToNext());
            }

            if(!cursor.isClosed())
                cursor.close();
        }
        dbAdapter.close();

        // Shows the empty-state view when no rows were added. This covers an empty result as well
        // as a null cursor.
        if(categoriesAdapter.getItemCount() > 0) {
            mainRecyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            mainRecyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCategorySaved() {
        getCategoriesAndPopulate();
    }

    @SuppressLint("ValidFragment")
    public static class DeleteCategoryDialog extends DialogFragment {

        /**
         * Set only by the one-argument constructor. Deletion reads the id from the arguments
         * instead, so a fragment recreated through the no-argument constructor still deletes the
         * right row.
         */
        private ExpenseCategory category;

        public DeleteCategoryDialog() {
        }

        /**
         * The category id is also stored in the arguments Bundle, so the framework can recreate
         * this fragment through the no-argument constructor.
         */
        public DeleteCategoryDialog(ExpenseCategory category) {
            this.category = category;
            final Bundle args = new Bundle();
            args.putInt("categoryId", category.getCategoryId());
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\nDo you want to delete this category?\n");
            // Deletes by the id from the arguments and then reloads the list. This needs a
            // CategoryListScreen to have set self and not yet been destroyed.
            builder.setPositiveButton(getString(R.string.label_yes), (dialog, id) -> {
                self.dbAdapter.open();
                self.dbAdapter.deleteExpenseCategory(getArguments().getInt("categoryId"));
                self.dbAdapter.close();
                self.getCategoriesAndPopulate();
            });
            builder.setNegativeButton(getString(R.string.label_no), (dialog, which) -> dialog.dismiss());
            return builder.create();
        }
    }
}
