// Stand-in for an outside library the app knows only by this shrunk name (no readable twin): the app
// calls its static initialiser once with the application; it keeps that context.
package i.a.a.a;

import android.content.Context;

public final class a_2 {

    private static Context context;

    private a_2() {
    }

    public static void a(Context application) {
        context = application.getApplicationContext();
    }
}
