// Stand-in for an unidentified permission-request type (the scrambled q.a.c): the screens only pass arrays of it along.
package q.a;

public class c {
}
