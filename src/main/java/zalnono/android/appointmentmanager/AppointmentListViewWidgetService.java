/*
 * Supplies the widget's list view with data by returning a new AppointmentWidgetDataProvider,
 * built on this service, for each factory request.
 */
package zalnono.android.appointmentmanager;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class AppointmentListViewWidgetService extends RemoteViewsService {

    /**
     * To provide access to data in the list view.
     *
     * @param intent Calling intent
     * @return Appropriate adapter
     */
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return (new AppointmentWidgetDataProvider(this));
    }
}
