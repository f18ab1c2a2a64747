/*
 * Checks the project map screen. Two users each save a project, and the main screen's content
 * fragment view is taken as the Baidu map. Once that map shows two markers, their latitudes must
 * match the saved projects. A tap beside the southern marker must start the project screen for
 * that project, read-only and filled with its saved values.
 */
package com.eldatra.zgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.eldatra.zgc.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ProjectMapFragmentTest extends AppTest {

    @Test
    public void eachProjectHasAMarkerThatOpensItReadOnly() throws Exception {
        signUp("13830000001", User.Type.PROJECT);
        ProjectActivityTest.saveProject("North", 39.925, 116.404);
        signUp("13830000002", User.Type.PROJECT);
        String south = ProjectActivityTest.saveProject("South", 39.905, 116.404);

        ProjectMainActivity a = Robolectric.setupActivity(ProjectMainActivity.class);
        MapView map = (MapView) a.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView();
        // Markers arrive after the screen is set up, so the test polls for the count instead of
        // reading it at once.
        await(() -> map.getMap().getMarkers().size() == 2);
        // Latitudes go into a set so the check holds whatever order the map returns its markers
        // in.
        Set<Double> latitudes = new HashSet<>();
        for (Marker marker : map.getMap().getMarkers()) {
            latitudes.add(marker.getPosition().latitude);
        }
        assertEquals(new HashSet<>(Arrays.asList(39.925, 39.905)), latitudes);

        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(39.905, 116.404));
        // The tap lands 3 pixels right of and above the southern project's screen point, so a tap
        // near, not exactly on, a marker must still select it.
        ProjectActivityTest.tap(map, p.x + 3, p.y - 3);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(south, opened.getStringExtra("id"));
        assertTrue(opened.getBooleanExtra("readonly", false));
        ProjectActivityTest.openFilled(opened, "South");
    }
}
