/*
 * Holds one filter's definition and the user's current choice of it. The definition fields have
 * getters only; the selected range bounds and the selected-option map are the writable parts,
 * which GenericFilterBottomSheet updates when filters are applied.
 */
package co.valmera.app.ui.common.filters.generic;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One filter of a list: a choice among options (selectedOptions maps the chosen options' ids to
 * their names) or a range ("range": min..max, chosen selectedMin..selectedMax).
 */
public class FilterItem {
    public static class Option {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private String key;
    private String type;
    private String title;
    private ArrayList<Option> options;
    private HashMap<String, String> selectedOptions;
    /**
     * Ints default to 0, so an item with no range data reads as 0..0.
     */
    private int min;
    private int max;
    private int selectedMin;
    private int selectedMax;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    /**
     * The map is created lazily so callers never get null; an item with no stored selection yields
     * an empty map, and later writes go into that same map.
     */
    public HashMap<String, String> getSelectedOptions() {
        if (selectedOptions == null) {
            selectedOptions = new HashMap<>();
        }
        return selectedOptions;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getSelectedMin() {
        return selectedMin;
    }

    public void setSelectedMin(int selectedMin) {
        this.selectedMin = selectedMin;
    }

    public int getSelectedMax() {
        return selectedMax;
    }

    public void setSelectedMax(int selectedMax) {
        this.selectedMax = selectedMax;
    }
}
