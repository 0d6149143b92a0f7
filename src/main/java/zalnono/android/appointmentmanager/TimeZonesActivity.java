package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zalnono.android.appointmentmanager.adapters.TimeZonesAdapter;
import zalnono.android.appointmentmanager.dataproviders.TimeZoneList;
import zalnono.android.appointmentmanager.models.TimeZoneModel;

/**
 * Lists the time zones of TimeZoneList with a search box. A tapped zone is returned as RESULT_OK
 * with the "zone" (GMT offset) and "label" extras.
 */
public class TimeZonesActivity extends AppCompatActivity implements TimeZonesAdapter.OnClickItemListener,
        SearchView.OnQueryTextListener {

    /**
     * Static because the adapter's filter reports its match count through the static
     * updateViewsOnTimeZoneDetails; it always belongs to the latest created screen.
     */
    private static TextView sNotFoundView;
    private TimeZonesAdapter mTimeZonesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zones);
        sNotFoundView = findViewById(R.id.not_found);
        RecyclerView recyclerView = findViewById(R.id.main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A copy, because the adapter may clear and refill the list it is given, and TimeZoneList
        // hands out its one shared list.
        mTimeZonesAdapter = new TimeZonesAdapter(this, new ArrayList<>(TimeZoneList.getInstance().getTimeZones()));
        recyclerView.setAdapter(mTimeZonesAdapter);
        ((SearchView) findViewById(R.id.search_view)).setOnQueryTextListener(this);
    }

    /** Shows the "not found" label when the search matches no zone. */
    public static void updateViewsOnTimeZoneDetails(int count) {
        sNotFoundView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeZoneItemTapped(TimeZoneModel selectedModel) {
        Intent data = new Intent();
        data.putExtra("zone", selectedModel.getZone());
        data.putExtra("label", selectedModel.getLabel());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mTimeZonesAdapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
