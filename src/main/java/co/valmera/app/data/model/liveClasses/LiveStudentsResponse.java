package co.valmera.app.data.model.liveClasses;

import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

/** The students of the batch or course a live class belongs to. */
public class LiveStudentsResponse {
    private ArrayList<StudentBaseModel> data;

    public ArrayList<StudentBaseModel> getData() {
        return data;
    }
}
