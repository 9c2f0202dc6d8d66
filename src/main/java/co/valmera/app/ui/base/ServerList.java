/*
 * Wraps a vertical layout of header, empty text and ListView, and keeps the loaded items, the
 * filtered subset and the adapter's lines in step. load subscribes to a reply on an io thread. On
 * the main thread it turns the reply's data array into items and passes them to setItems, which
 * reapplies the current query through filter. filter rebuilds shown and the adapter together, so a
 * tapped row's position indexes shown and reaches the pick listener as its JSON item.
 */
package co.valmera.app.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import co.valmera.kic.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the server's items (a collection's page, {data: [...]}) as one line of text each, with
 * a header, an empty text, a search filter and a pick listener. The homes' tabs and the small
 * screens they open show their data with it.
 */
public class ServerList {
    public interface RowText {
        String of(JsonObject item);
    }

    public interface OnPick {
        void onPick(JsonObject item);
    }

    private final LinearLayout root;
    private final TextView header;
    private final TextView empty;
    private final ArrayAdapter<String> adapter;
    /**
     * items holds every loaded item; shown holds those passing the current query, in the same
     * order as the adapter's lines, which the click handler relies on.
     */
    private final List<JsonObject> items = new ArrayList<>();
    private final List<JsonObject> shown = new ArrayList<>();
    /**
     * Until load supplies one, a row shows the item's name field or, without it, the whole JSON
     * text.
     */
    private RowText rowText = item -> item.has("name") ? item.get("name").getAsString() : item.toString();
    /**
     * Kept lower-cased; the empty query matches every line, since any string contains the empty
     * string.
     */
    private String query = "";
    private OnPick onPick;

    public ServerList(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setId(R.id.list_header);
        // Padding values are in pixels; the header stays hidden until setHeader gets non-empty
        // text.
        header.setPadding(32, 24, 32, 8);
        header.setVisibility(View.GONE);
        empty = new TextView(context);
        empty.setId(R.id.list_empty);
        empty.setPadding(32, 24, 32, 24);
        ListView list = new ListView(context);
        list.setId(R.id.list_items);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // A row's position indexes shown directly, as the list has no header rows of its own.
            if (onPick != null) onPick.onPick(shown.get(position));
        });
        root.addView(header);
        root.addView(empty);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return root;
    }

    public void setHeader(String text) {
        header.setText(text);
        header.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setOnPick(OnPick onPick) {
        this.onPick = onPick;
    }

    /** Loads the reply's items on the main thread; a failure shows its message in the empty text. */
    public Disposable load(Single<JsonObject> reply, RowText rowText) {
        this.rowText = rowText;
        // The loading text stays until filter or an error replaces it; a failure changes only the
        // text, not whether the empty view is visible.
        empty.setText(R.string.loading);
        return reply.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    List<JsonObject> loaded = new ArrayList<>();
                    for (JsonElement e : page.getAsJsonArray("data")) loaded.add(e.getAsJsonObject());
                    setItems(loaded);
                }, error -> empty.setText(error.getMessage()));
    }

    public void setItems(List<JsonObject> loaded) {
        items.clear();
        items.addAll(loaded);
        // Reapplying the stored query keeps an active search after a reload.
        filter(query);
    }

    public List<JsonObject> getItems() {
        return items;
    }

    /** Shows the items whose line contains the query, ignoring case. */
    public void filter(String query) {
        this.query = query == null ? "" : query.toLowerCase();
        shown.clear();
        adapter.clear();
        for (JsonObject item : items) {
            String line = rowText.of(item);
            // Example: query "Ma" is stored as "ma"; a line "Maths 101" lowers to "maths 101" and
            // is shown.
            if (line.toLowerCase().contains(this.query)) {
                shown.add(item);
                adapter.add(line);
            }
        }
        empty.setText(R.string.nothing_here);
        empty.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A string field of an item, or "". */
    public static String text(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    /** A query map from key, value pairs. */
    public static java.util.Map<String, String> query(String... keysAndValues) {
        java.util.Map<String, String> query = new java.util.LinkedHashMap<>();
        // Pairs are read two at a time; an odd trailing key is dropped, so ("a","1","b") gives
        // {a=1}, and a repeated key keeps its last value in its first position.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) query.put(keysAndValues[i], keysAndValues[i + 1]);
        return query;
    }
}
