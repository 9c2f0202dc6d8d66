// Stand-in for a JW Player SDK configuration class whose scrambled name can't be read (not served here).
package f.o.a.k;

/** An unreadable player setting, made by a.b(flag). */
public final class d_2 {
    public final boolean flag;

    private d_2(boolean flag) {
        this.flag = flag;
    }

    public static final class a {
        public static d_2 b(boolean flag) {
            return new d_2(flag);
        }
    }
}
