package zalnono.android.appointmentmanager;

import android.view.View;

import org.robolectric.annotation.GraphicsMode;

/** The start command on x86_64, where Robolectric's native graphics draws a real PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWithPicture extends Start {

    @Override
    protected void picture(View root) throws Exception {
        save(root);
    }
}
