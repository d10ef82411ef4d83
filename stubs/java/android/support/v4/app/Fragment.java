// Stand-in for the old support library's Fragment (not in this build): Glide 3 names it in its
// with(...) overloads, so the compiler needs the type; the app never uses it.
package android.support.v4.app;

public class Fragment {
}
