/*
 * Help slideshow that steps through snapsArray each time the button is tapped. It relabels the
 * button "Exit" on the last image and finishes on the next tap.
 */
package zalnono.android.appointmentmanager;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

public class WorkingDaysConfigHelpActivity extends FragmentActivity {
	/**
	 * Starts at 1, so the first tap shows snapsArray[1]; onCreate sets no image itself.
	 */
	int count =1;
	public int[] snapsArray = new int[] { R.drawable.ex_help_1, R.drawable.ex_help_2,
		R.drawable.ex_help_3, R.drawable.ex_help_4, R.drawable.ex_help_5, R.drawable.ex_help_6};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		Button nextButton = (Button) findViewById(R.id.next_button);
		final ImageView imageView = (ImageView) findViewById(R.id.imageView);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(count<snapsArray.length)
				{
				imageView.setImageDrawable(getResources().getDrawable(snapsArray[count]));
				// With six images this is true when count is 5. Then count becomes 6, and the
				// following tap fails the bounds check and finishes.
				if(count+1 == snapsArray.length)
				{
					((Button)v).setText("Exit");				
				}
				count++;
				}
				else
					finish();
			}
		});
		
	}

}
