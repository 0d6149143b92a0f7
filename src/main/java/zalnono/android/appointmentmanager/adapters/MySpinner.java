package zalnono.android.appointmentmanager.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports every setSelection to its listener, also when the same item is picked
 * again, so a hash tag can be inserted twice in a row. The listener is called with a null parent
 * and view; template dialogs rely on the null parent to tell this spinner from their title
 * spinner. Position 0 is also reported, including for setSelection(0) made from code.
 */
public class MySpinner extends Spinner {

	private OnItemSelectedListener mListener;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the listener here only; the normal Spinner callback is not registered.
	 */
	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (mListener != null) {
			mListener.onItemSelected(null, null, position, 0);
		}
	}
}
