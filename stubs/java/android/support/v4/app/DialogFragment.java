// Stand-in for the Android support library's DialogFragment (see the class comment).
package android.support.v4.app;

/**
 * Stand-in for the support library's DialogFragment: the platform dialog fragment under the
 * support name.
 */
public class DialogFragment extends android.app.DialogFragment {
}
