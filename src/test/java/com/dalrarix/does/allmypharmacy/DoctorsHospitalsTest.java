package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.CommentListActivity;
import com.dalrarix.does.allmypharmacy.activity.ImagesListActivity;
import com.dalrarix.does.allmypharmacy.activity.MapActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: doctors and hospitals, and the comments, images and map every place's detail screen opens. */
public class DoctorsHospitalsTest extends BackendTestCase {

    @Before
    public void signedIn() {
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
    }

    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    // ---- comments ----

    @Test
    public void commentAddedShowsFirstInTheList() {
        CommentListActivity activity = open(CommentListActivity.class, "come_from", "medical", "comman_id", "2");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.commentEt)).setText("Friendly pharmacist");
        activity.findViewById(R.id.sendButton).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        laidOut(activity, R.id.commentRv);
        assertEquals("Friendly pharmacist", text(rv, 0, R.id.msgTv));
        assertEquals(backend.query("SELECT custname FROM customer WHERE sysloginid = 1", Collections.emptyMap()).get(0).get("custname"),
                text(rv, 0, R.id.msgNameTv));
        assertEquals("Comment added", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.commentEt)).getText().toString());
    }

    @Test
    public void emptyCommentIsRefused() {
        CommentListActivity activity = open(CommentListActivity.class, "come_from", "doctor", "comman_id", "3");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.commentEt)).setText("   ");
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("Write comment first!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", backend.query("SELECT COUNT(*) AS n FROM comment WHERE type = 'doctor' AND id = 3", Collections.emptyMap()).get(0).get("n"));
    }

    @Test
    public void commentsPageOnScrolling() {
        CommentListActivity activity = open(CommentListActivity.class, "come_from", "pathology", "comman_id", "1");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        laidOut(activity, R.id.commentRv).scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
    }

    // ---- images ----

    @Test
    public void imagesScreenShowsThePlacesImages() {
        // Picasso's GETs go to the stand-in's media through the JVM's proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        try {
            ImagesListActivity activity = open(ImagesListActivity.class, "come_from", "hospital", "comman_id", "4");
            LinearLayout images = (LinearLayout) activity.findViewById(R.id.imagesLayout);
            waitFor(() -> images.getChildCount() == 3);
            // Picasso batches its deliveries 200 ms apart (on the paused clock)
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ((ImageView) images.getChildAt(2)).getDrawable() != null;
            });
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // ---- map ----

    @Test
    public void mapHandsTheCoordinatesToTheMapApp() {
        MapActivity activity = open(MapActivity.class, "come_from", "doctor", "lat", "18.5001", "lng", "73.8001", "data_name", "Clinic 1, MG Road, Pune");
        assertEquals("Clinic 1, MG Road, Pune", ((TextView) activity.findViewById(R.id.placeNameTv)).getText().toString());
        assertEquals("18.5001, 73.8001", ((TextView) activity.findViewById(R.id.coordinatesTv)).getText().toString());
        activity.findViewById(R.id.openMapButton).performClick();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:18.5001,73.8001?q=18.5001,73.8001(Clinic%201%2C%20MG%20Road%2C%20Pune)", geo.getDataString());
    }

    @Test
    public void mapWithoutALongitudeOffersNoLink() {
        MapActivity activity = open(MapActivity.class, "come_from", "doctor", "lat", "18.5007", "lng", "null", "data_name", "Clinic 7");
        assertEquals("Location not found", ((TextView) activity.findViewById(R.id.coordinatesTv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.openMapButton).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
