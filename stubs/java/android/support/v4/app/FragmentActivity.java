// Stand-in for the old support library's FragmentActivity (not in this build): Glide 3 names it in
// its with(...) overloads, so the compiler needs the type; the app's activities are AndroidX ones.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
