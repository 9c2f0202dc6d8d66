/*
 * The three states a Resource can report for its value.
 */
package co.valmera.app.ui.base

enum class ResourceStatus {
    LOADING,
    SUCCESS,
    ERROR
}
