package y;

import android.app.Application;

/**
 * Stand-in for the app's Application base class, which can't be had: a plain Application.
 */
public class b_2 extends Application {
}
