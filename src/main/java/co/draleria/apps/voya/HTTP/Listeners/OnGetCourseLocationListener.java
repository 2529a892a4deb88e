/*
 * Callback that receives the CourseLocation result of a course location lookup.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.CourseLocation;

public interface OnGetCourseLocationListener {
    void onComplete(CourseLocation location);
}
