// Stand-in for an unidentified screen-tagging SDK (the scrambled f.v.a.p_2): start-up does nothing.
package f.v.a;

import android.content.Context;

public class p_2 {
    public static void c(Context context) {
    }

    /** Tags the screen now shown: nothing is recorded. */
    public static void e(String screenName) {
    }
}
