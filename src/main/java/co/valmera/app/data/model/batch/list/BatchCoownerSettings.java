/*
 * Five permission flags, for attendance, batch editing, student management, tests and resources,
 * each an int with a getter only. It parcels as its Gson JSON through GsonParcelable, and a flag
 * the JSON leaves out reads 0.
 */
package co.valmera.app.data.model.batch.list;

import co.valmera.app.data.model.base.GsonParcelable;

/** What a batch's co-owner (a faculty member) may do: AppConstants.YesNo values. */
public class BatchCoownerSettings extends GsonParcelable {
    public static final Creator<BatchCoownerSettings> CREATOR = creator(BatchCoownerSettings.class);

    private int attendancePermission;
    private int batchEditPermission;
    private int studentManagementPermission;
    private int testPermission;
    private int resourceManagementPermission;

    public int getAttendancePermission() {
        return attendancePermission;
    }

    public int getBatchEditPermission() {
        return batchEditPermission;
    }

    public int getStudentManagementPermission() {
        return studentManagementPermission;
    }

    public int getTestPermission() {
        return testPermission;
    }

    public int getResourceManagementPermission() {
        return resourceManagementPermission;
    }
}
