// Stand-in for the Android support library's Fragment (see the class comment).
package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment: the platform fragment under the support name.
 */
public class Fragment extends android.app.Fragment {
}
