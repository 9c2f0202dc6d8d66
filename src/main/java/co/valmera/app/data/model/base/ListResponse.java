package co.valmera.app.data.model.base;

import java.util.ArrayList;

/** One page of a server list: its items and how many there are in all. */
public class ListResponse<T> {
    private ArrayList<T> data;
    private int total;
    private int page;

    public ArrayList<T> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }
}
