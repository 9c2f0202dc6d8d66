package co.valmera.app.ui.common.filters.generic;

import java.util.ArrayList;

/** The filters a list offers, as the server lists them ({"data": [filter, ...]}). */
public class GenericFiltersModel {
    private ArrayList<FilterItem> data;

    /** The filters as data().filters(). */
    public Data data() {
        return new Data();
    }

    /** The filters as getFilters().getFilterList(). */
    public Filters getFilters() {
        return new Filters();
    }

    public class Data {
        public ArrayList<FilterItem> filters() {
            return data;
        }
    }

    public class Filters {
        public ArrayList<FilterItem> getFilterList() {
            return data;
        }
    }
}
