// Stand-in for an unidentified analytics tracker (the scrambled f.m.a.f.b.a): one per context, tracks nothing.
package f.m.a.f.b;

import android.content.Context;

public class a {
    private static a instance;

    public static synchronized a i(Context context) {
        if (instance == null) instance = new a();
        return instance;
    }
}
