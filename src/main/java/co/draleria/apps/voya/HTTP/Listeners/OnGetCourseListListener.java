/*
 * Callback that receives the list of Course objects when a course request completes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.Course;

import java.util.List;

public interface OnGetCourseListListener {
    void onComplete(List<Course> courses);
}
