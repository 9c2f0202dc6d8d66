// Stand-in for the droidninja FilePicker library's sort orders (not served here).
package droidninja.filepicker.models.sort;

public enum SortingTypes {
    NAME, NONE
}
