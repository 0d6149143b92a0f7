package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Working-days grid; the same wrap-to-content behaviour as ExpandableHeightGridView once
 * setExpanded(true) is called.
 */
public class WrappedGridView extends ExpandableHeightGridView {

	public WrappedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
