/*
 * One Robolectric test of LocalSettings. validateUserID reports false until setUserID has been
 * given a value, and true afterwards. A course list parsed with Course.fromJson survives a store
 * and reload with its title intact. Storing an empty list replaces the previous list rather than
 * leaving it in place.
 */
package co.draleria.apps.voya.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import co.draleria.apps.voya.HTTP.Objects.Course;

@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {
    @Test
    public void userIdGateAndCachedCourseList() {
        LocalSettings settings = LocalSettings.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(settings.validateUserID());
        settings.setUserID("golfer");
        assertTrue(settings.validateUserID());

        // The JSON uses the server's field names, id, nation_id, title and ver, which fromJson
        // maps onto the Course fields.
        Course course = Course.fromJson("{\"id\":81,\"nation_id\":82,\"title\":\"Sample\",\"ver\":2}");
        settings.setCachedCourseList(Arrays.asList(course));
        Course cached = settings.getCachedCourseList().get(0);
        assertEquals("Sample", cached.title);
        // Storing an empty list has to overwrite the cached course rather than be skipped.
        settings.setCachedCourseList(Collections.emptyList());
        assertTrue(settings.getCachedCourseList().isEmpty());
    }
}
