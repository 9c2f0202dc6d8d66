/*
 * Holds a coupon's settings in mutable fields, each with a plain getter and setter, so a create or
 * edit screen can fill it in step by step and pass it on whole. No setter checks or converts its
 * value: limits, dates and amounts are kept exactly as given. The two filter arrays are stored by
 * reference, so later changes to a JsonArray that was passed in show up in the model.
 */
package co.valmera.app.data.model.coupon;

import com.google.gson.JsonArray;

/**
 * A coupon as it is created or edited. Start and end are epoch milliseconds as strings (end "-1":
 * no end); -1 limits and maxAmount mean no limit. The applied filters are the logs of the course
 * and student choices (FILTER, SEARCH, CHECK, UNCHECK, SELECT_ALL, DESELECT_ALL, SUBMIT).
 */
public class CouponCreateModel {
    private String name;
    private String code;
    private String couponType;
    /**
     * Reflection-based mapping such as Gson uses the field names, which keep the "is" prefix. The
     * accessors drop it, as in setApplicableToAllStudents.
     */
    private boolean isApplicableToAllStudents;
    private boolean isApplicableToAllCourses;
    /**
     * These are plain ints, so a limit that was never set reads 0, not -1. To mean no limit, -1
     * has to be set explicitly, and the same holds for maxAmount, which also starts at 0.
     */
    private int totalLimit;
    private int userLimit;
    private boolean isVisible;
    private String discountType;
    private String creditMode;
    private float amount;
    private float maxAmount;
    /**
     * Kept as strings, not numbers: 3600000 ms is held as "3600000". A null end is not the same as
     * "-1", which is the value that marks no end.
     */
    private String startDateTime;
    private String endDateTime;
    /**
     * Starts at 0 like every float here that was never set.
     */
    private float minimumCartValueAllowed;
    /**
     * Like isVisible, this is false unless its setter is called.
     */
    private boolean isActive;
    /**
     * Null until set. A default Gson leaves null fields out of its JSON, so an unset log would not
     * appear when serialised that way.
     */
    private JsonArray appliedFiltersUsers;
    private JsonArray appliedFiltersCourses;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getCouponType() { return couponType; }
    public void setCouponType(String couponType) { this.couponType = couponType; }
    public boolean isApplicableToAllStudents() { return isApplicableToAllStudents; }
    public void setApplicableToAllStudents(boolean value) { this.isApplicableToAllStudents = value; }
    public boolean isApplicableToAllCourses() { return isApplicableToAllCourses; }
    public void setApplicableToAllCourses(boolean value) { this.isApplicableToAllCourses = value; }
    public int getTotalLimit() { return totalLimit; }
    public void setTotalLimit(int totalLimit) { this.totalLimit = totalLimit; }
    public int getUserLimit() { return userLimit; }
    public void setUserLimit(int userLimit) { this.userLimit = userLimit; }
    public boolean isVisible() { return isVisible; }
    public void setVisible(boolean visible) { this.isVisible = visible; }
    public String getDiscountType() { return discountType; }
    public void setDiscountType(String discountType) { this.discountType = discountType; }
    public String getCreditMode() { return creditMode; }
    public void setCreditMode(String creditMode) { this.creditMode = creditMode; }
    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public float getMaxAmount() { return maxAmount; }
    public void setMaxAmount(float maxAmount) { this.maxAmount = maxAmount; }
    public String getStartDateTime() { return startDateTime; }
    public void setStartDateTime(String startDateTime) { this.startDateTime = startDateTime; }
    public String getEndDateTime() { return endDateTime; }
    public void setEndDateTime(String endDateTime) { this.endDateTime = endDateTime; }
    public float getMinimumCartValueAllowed() { return minimumCartValueAllowed; }
    public void setMinimumCartValueAllowed(float value) { this.minimumCartValueAllowed = value; }
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { this.isActive = active; }
    public JsonArray getAppliedFiltersUsers() { return appliedFiltersUsers; }
    public void setAppliedFiltersUsers(JsonArray appliedFiltersUsers) { this.appliedFiltersUsers = appliedFiltersUsers; }
    public JsonArray getAppliedFiltersCourses() { return appliedFiltersCourses; }
    public void setAppliedFiltersCourses(JsonArray appliedFiltersCourses) { this.appliedFiltersCourses = appliedFiltersCourses; }
}
