/*
 * Login details for a parent: the shared login fields plus the parent's id and the linked
 * children.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

/** A parent's login details: the linked children. */
public class ParentLoginDetails extends UserLoginDetails {
    private int parentId;
    /**
     * Starts as an empty list, so getChildren gives an empty list rather than null when the data
     * omits children.
     */
    private ArrayList<StudentBaseModel> children = new ArrayList<>();

    public int getParentId() {
        return parentId;
    }

    public ArrayList<StudentBaseModel> getChildren() {
        return children;
    }
}
