/*
 * Gson fills courseList from the response's "courseList" object, so getCourseList().getCourses()
 * gives the page; either step returns null when its key is absent.
 */
package co.valmera.app.data.model.videostore.course;

import java.util.ArrayList;

/** A page of courses ({"courseList": {"totalCount": n, "courses": [...]}}). */
public class CourseListModel {
    public static class CourseList {
        private int totalCount;
        private ArrayList<CourseBaseModel> courses;

        public int getTotalCount() {
            return totalCount;
        }

        public ArrayList<CourseBaseModel> getCourses() {
            return courses;
        }
    }

    private CourseList courseList;

    public CourseList getCourseList() {
        return courseList;
    }
}
