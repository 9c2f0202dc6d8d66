// Stand-in for an unidentified library class (scrambled q.a.c): a pending request for a topic.
package q.a;

public class c_2 {
    public final String topic;

    public c_2(String topic) {
        this.topic = topic;
    }
}
