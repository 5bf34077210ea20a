/*
 * Robolectric tests of the doctor, hospital, comment, image and map screens, run against the
 * in-process backend that BackendTestCase starts, with a user signed in in Pune before each test.
 * Screens are built in one of two ways: directly, from an intent of string extras (open), or along
 * the path a user takes from a home entry to a list and from a list row to a detail (fromHome,
 * detailFromList), so the detail gets the intent the app itself built. Replies arrive on the main
 * looper, so every list check first waits with waitFor until the adapter holds the expected count.
 * Rows can be read only after laidOut has measured the RecyclerView. Ratings and comments that are
 * written are checked both on screen and in the backend's tables through count or backend.query.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.CommentListActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailDoctorActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailHospitalActivity;
import com.dalrarix.does.allmypharmacy.activity.DoctorListActivity;
import com.dalrarix.does.allmypharmacy.activity.DoctorProfileActivity;
import com.dalrarix.does.allmypharmacy.activity.HomeActivity;
import com.dalrarix.does.allmypharmacy.activity.HospitalListActivity;
import com.dalrarix.does.allmypharmacy.activity.ImagesListActivity;
import com.dalrarix.does.allmypharmacy.activity.MapActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchDoctorActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchHospitalActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Doctors and hospitals, and the ratings, comments, images and map of every place. */
public class DoctorsHospitalsTest extends BackendTestCase {

    @Before
    public void signedIn() {
        // These settings stand for the signed-in user and city. The list and search tests below
        // expect only Pune's rows, and the doctor list test checks that login_city is the name
        // shown.
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
    }

    /**
     * Builds the activity and runs it through setup (create, start, resume) with an intent whose
     * extras come as key, value pairs: open(X, "doc_id", "1") puts doc_id=1. An odd number of
     * extras throws ArrayIndexOutOfBoundsException at the last key, because i + 1 runs past the
     * end.
     */
    private static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A RecyclerView creates no view holders until it is measured and laid out, so
     * findViewHolderForAdapterPosition returns null before this call. An exact 1080 by 1920 size
     * binds the rows that fit on screen. Calling it again after a scroll or an adapter change is a
     * new layout pass, which ratingsStopAskingAfterAnEmptyPage uses as one frame.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView rv = (RecyclerView) activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * Only positions bound by the last layout have a holder; a row off screen gives null here and
     * a NullPointerException on itemView.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The SQL must name its count column n; the first row's value goes through String.valueOf, so
     * assertions compare against "2" whatever numeric type the query returns.
     */
    private static String count(String sql) {
        return String.valueOf(backend.query(sql, Collections.emptyMap()).get(0).get("n"));
    }

    /** The list screen as the home screen's entry opens it. */
    private static <T extends Activity> T fromHome(int entryId, Class<T> list) {
        // The started intent is checked to target the expected list class and is then used as is
        // to build that list, so any extras the home puts in reach the list unchanged.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(entryId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(list.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(list, intent).setup().get();
    }

    /** Opens the list screen and taps a row of its first page, as the app does; returns the detail screen. */
    private static <T extends Activity> T detailFromList(Class<? extends Activity> list, int rvId, int cardId, int position, Class<T> detail) {
        // The list gets no extras. Waiting for at least 10 rows makes sure the first page is bound
        // before the row is laid out and its card clicked. The detail is then built from the
        // intent that click started, so it shows only what the row passed on.
        Activity activity = Robolectric.buildActivity(list).setup().get();
        RecyclerView rv = (RecyclerView) activity.findViewById(rvId);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 10);
        row(laidOut(activity, rvId), position).findViewById(cardId).performClick();
        Intent intent = nextStarted();
        assertEquals(detail.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(detail, intent).setup().get();
    }

    /**
     * Uses >= so that a loading row added after the page still ends the wait;
     * ratingsStopAskingAfterAnEmptyPage relies on this when it sees 3.
     */
    private static RecyclerView ratings(Activity detail, int size) {
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.rattingRv);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= size);
        return rv;
    }

    // ---- doctors ----

    @Test
    public void doctorListShowsTheCitysRowsAndASecondPageOnScrolling() {
        DoctorListActivity activity = fromHome(R.id.homeDoctorTv, DoctorListActivity.class);
        assertEquals("Pune", text(activity, R.id.mediCityNameTv));
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.doctorRv);
        // The first page holds 10 rows, so this count means the first reply is bound and no
        // loading row is left.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        laidOut(activity, R.id.doctorRv);
        assertEquals("Doctor 1 Patel  (MBBS, MD)", text(rv, 0, R.id.nameTv));
        assertEquals("General Physician", text(rv, 0, R.id.specialityTv));

        // Bringing the last row of the first page into view makes the list ask for page two, which
        // brings rows 11 to 14.
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
        // Row 13 has a holder only after the list scrolls to it and is laid out again, so its
        // address is read from a fresh layout.
        laidOut(activity, R.id.doctorRv).scrollToPosition(13);
        assertEquals("Clinic 14, MG Road, Pune", text(laidOut(activity, R.id.doctorRv), 13, R.id.addressTv));
        // the next page is empty: paging stops there and the loading row goes
        waitFor(() -> "More Data Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    @Test
    public void doctorSearchFindsByPartOfANameInTheCity() {
        SearchDoctorActivity activity = open(SearchDoctorActivity.class);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.doctorRv);
        ((EditText) activity.findViewById(R.id.searchDoctorEt)).setText("kulk");
        // Doctor 16 Kulkarni is in Mumbai
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // "kulk" matches "Kulkarni" regardless of case, and only the Pune doctor of that name is
        // listed.
        assertEquals("Doctor 2 Kulkarni  (MBBS, MS)", text(laidOut(activity, R.id.doctorRv), 0, R.id.nameTv));
    }

    @Test
    public void doctorPagesOutliveFailures() {
        // Each paged screen goes through the same failure sequence, with 10 rows on the first page
        // and 14 in all. The search gets an empty text first, so it lists every doctor of the
        // city. On the detail screen the paged list is the ratings of doc_id 1, and the other
        // extras are given empty values.
        failedPagesLeaveNoLoadingRow(open(DoctorListActivity.class), R.id.doctorRv, 10, 14);
        SearchDoctorActivity search = open(SearchDoctorActivity.class);
        ((EditText) search.findViewById(R.id.searchDoctorEt)).setText("");
        failedPagesLeaveNoLoadingRow(search, R.id.doctorRv, 10, 14);
        failedPagesLeaveNoLoadingRow(open(DetailDoctorActivity.class, "doc_id", "1", "doc_name", "Doctor 1", "doc_degree", "",
                "doc_address", "Clinic 1", "phone_num", "", "mobile_num", "", "mobile_num2", "", "mobile_num3", "",
                "doc_lat", "", "doc_lng", "", "doc_rating", ""), R.id.rattingRv, 10, 14);
    }

    @Test
    public void searchesShowOnlyTheRowsOfTheLastText() {
        // a letter taken back and typed again: the replies to the earlier texts are not added
        SearchDoctorActivity doctors = open(SearchDoctorActivity.class);
        EditText doctorEt = (EditText) doctors.findViewById(R.id.searchDoctorEt);
        doctorEt.setText("kulk");
        doctorEt.setText("kul");
        doctorEt.setText("kulk");
        SearchHospitalActivity hospitals = open(SearchHospitalActivity.class);
        EditText hospitalEt = (EditText) hospitals.findViewById(R.id.searchHospitalEt);
        hospitalEt.setText("Sahya");
        hospitalEt.setText("Sahy");
        hospitalEt.setText("Sahya");
        // Six searches were sent, one for each setText. settle runs the looper for a full second
        // so every reply, late ones included, has been handled before counting; a waitFor on the
        // count could pass before a reply to an earlier text added rows.
        settle();
        assertEquals(1, ((RecyclerView) doctors.findViewById(R.id.doctorRv)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) hospitals.findViewById(R.id.hospitalRv)).getAdapter().getItemCount());
    }

    @Test
    public void doctorRowOpensItsDetailWithItsValuesAndRatings() {
        // Position 5 is the sixth row, Doctor 6, and its card click must carry the name, address,
        // speciality, contact person and phone numbers through the intent.
        DetailDoctorActivity detail = detailFromList(DoctorListActivity.class, R.id.doctorRv, R.id.doctorCv, 5, DetailDoctorActivity.class);
        assertEquals("Doctor 6 Rao  (MBBS, MD)", text(detail, R.id.mediNameTv));
        assertEquals("Clinic 6, MG Road, Pune", text(detail, R.id.mediAddressTv));
        assertEquals("Gynaecologist", text(detail, R.id.specNameTv));
        assertEquals("Receptionist 6", text(detail, R.id.contactPersonTv));
        assertEquals("020-24000006", text(detail, R.id.phoneNumTv));
        assertEquals("9822000006", text(detail, R.id.mobileNumTv));
        // The second mobile number is shown with a comma and a space on each side, so it sits
        // between the first and third numbers when the views line up.
        assertEquals(", 9822100006, ", text(detail, R.id.mobileNumTv2));
        assertEquals("9822200006", text(detail, R.id.mobileNumTv3));
        // Doctor 6 has two ratings in the backend; the overall bar shows 4.5, with a tolerance of
        // 0.01 for float rounding.
        RecyclerView rv = ratings(detail, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating(), 0.01f);
    }

    @Test
    public void phoneIsCalledAfterTheConfirmDialog() {
        // CALL_PHONE is granted before the screen opens, so tapping the number leads to the
        // confirm dialog rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        DetailDoctorActivity detail = open(DetailDoctorActivity.class, "doc_id", "1", "doc_name", "Doctor 1", "doc_degree", "",
                "doc_address", "Clinic 1", "phone_num", "020-24000001", "mobile_num", "9822000001", "mobile_num2", "",
                "mobile_num3", "", "doc_lat", "18.5001", "doc_lng", "73.8001", "doc_rating", "");
        detail.findViewById(R.id.phoneNumTv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the number starts nothing by itself; the call waits for the dialog's positive
        // button.
        assertNull(shadowOf(detail).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted, so the call intent is
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI is the phone_num extra exactly as given, dashes kept.
        assertEquals("tel:020-24000001", call.getDataString());
    }

    @Test
    public void zeroStarsAreRefused() {
        DetailDoctorActivity detail = open(DetailDoctorActivity.class, "doc_id", "3", "doc_name", "Doctor 3", "doc_degree", "",
                "doc_address", "Clinic 3", "phone_num", "", "mobile_num", "", "mobile_num2", "", "mobile_num3", "",
                "doc_lat", "", "doc_lng", "", "doc_rating", "");
        // The wait makes sure doctor 3's two existing ratings are loaded, so the count checked at
        // the end is the count before the click.
        ratings(detail, 2);
        detail.findViewById(R.id.giveRatingTv).performClick();
        // The popup is saved without touching its bar, so the rating is 0 stars.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveButton).performClick();
        assertEquals("Give ratting first!", ShadowToast.getTextOfLatestToast());
        // Doctor 3 still has exactly its two rows in the rating table, so nothing was stored for
        // the refused save.
        assertEquals("2", count("SELECT COUNT(*) AS n FROM rating WHERE type = 'doctor' AND id = 3"));
    }

    @Test
    public void ratingsStopAskingAfterAnEmptyPage() {
        DetailDoctorActivity detail = open(DetailDoctorActivity.class, "doc_id", "4", "doc_name", "Doctor 4", "doc_degree", "",
                "doc_address", "Clinic 4", "phone_num", "", "mobile_num", "", "mobile_num2", "", "mobile_num3", "",
                "doc_lat", "", "doc_lng", "", "doc_rating", "");
        RecyclerView rv = ratings(detail, 2);
        laidOut(detail, R.id.rattingRv);
        // the end is in sight: a loading row, and the next page is asked for
        assertEquals(3, rv.getAdapter().getItemCount());
        // A second frame. waitFor then idles the looper until the empty page's reply takes the
        // loading row away, which leaves the 2 ratings.
        laidOut(detail, R.id.rattingRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // the page was empty: the next frames ask for nothing more
        laidOut(detail, R.id.rattingRv);
        // The loading row does not come back, so no further page request was made after the empty
        // one.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void detailOpensMapImagesAndCommentsOfItsPlace() {
        // Row 0 is Doctor 1, which has coordinates. The map intent carries come_from, lat, lng and
        // the address as data_name; the images intent carries the doctor's id as comman_id; the
        // comments intent carries both come_from and comman_id.
        DetailDoctorActivity detail = detailFromList(DoctorListActivity.class, R.id.doctorRv, R.id.doctorCv, 0, DetailDoctorActivity.class);
        detail.findViewById(R.id.geoLocationCv).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("doctor", map.getStringExtra("come_from"));
        assertEquals("18.5001", map.getStringExtra("lat"));
        assertEquals("73.8001", map.getStringExtra("lng"));
        assertEquals("Clinic 1, MG Road, Pune", map.getStringExtra("data_name"));
        detail.findViewById(R.id.imagesCv).performClick();
        Intent images = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagesListActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("1", images.getStringExtra("comman_id"));
        detail.findViewById(R.id.commentTv).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("doctor", comments.getStringExtra("come_from"));
        assertEquals("1", comments.getStringExtra("comman_id"));
    }

    @Test
    public void placeWithoutCoordinatesHasNoMap() {
        // Position 4 is Doctor 5, whose row gives the detail no usable coordinates, so the map
        // card shows a toast and starts no activity.
        DetailDoctorActivity detail = detailFromList(DoctorListActivity.class, R.id.doctorRv, R.id.doctorCv, 4, DetailDoctorActivity.class);
        detail.findViewById(R.id.geoLocationCv).performClick();
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void doctorProfileOpensWithOneSlotChosenAtATime() {
        // The profile screen adds 9 slot views. After a click on the first slot and then the
        // second, the second is white (0xffffffff, opaque) and the first is back to black, so only
        // one slot reads as chosen.
        DoctorProfileActivity activity = open(DoctorProfileActivity.class);
        LinearLayout slots = (LinearLayout) activity.findViewById(R.id.apointmentLayout);
        assertEquals(9, slots.getChildCount());
        TextView first = (TextView) slots.getChildAt(0).findViewById(R.id.timeTv);
        TextView second = (TextView) slots.getChildAt(1).findViewById(R.id.timeTv);
        first.performClick();
        second.performClick();
        assertEquals(0xffffffff, second.getCurrentTextColor());
        assertEquals(0xff000000, first.getCurrentTextColor());
    }

    // ---- hospitals ----

    @Test
    public void hospitalListShowsTheCitysRowsAndASecondPageOnScrolling() {
        HospitalListActivity activity = fromHome(R.id.homeHospitalTv, HospitalListActivity.class);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.hospitalRv);
        // As with doctors, the first page of the city's hospitals holds 10 rows, and bringing row
        // 9 into view loads the rest, 14 in all.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertEquals("Hospital 1 Sanjeevani", text(laidOut(activity, R.id.hospitalRv), 0, R.id.nameTv));
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
    }

    @Test
    public void hospitalPagesOutliveFailures() {
        // The same failure sequence as for doctors: the hospital list, the search with an empty
        // text, and the ratings of hos_id 1.
        failedPagesLeaveNoLoadingRow(open(HospitalListActivity.class), R.id.hospitalRv, 10, 14);
        SearchHospitalActivity search = open(SearchHospitalActivity.class);
        ((EditText) search.findViewById(R.id.searchHospitalEt)).setText("");
        failedPagesLeaveNoLoadingRow(search, R.id.hospitalRv, 10, 14);
        failedPagesLeaveNoLoadingRow(open(DetailHospitalActivity.class, "hos_id", "1", "hos_name", "Hospital 1", "hos_address", "",
                "hos_number", "", "hos_mobno", "", "hos_mobno2", "", "hos_mobno3", "", "ohter_one", "", "other_two", "",
                "cnt_person", "", "hos_lat", "", "hos_lng", "", "hos_rating", ""), R.id.rattingRv, 10, 14);
    }

    @Test
    public void hospitalSearchFindsByPartOfANameInTheCity() {
        SearchHospitalActivity activity = open(SearchHospitalActivity.class);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.hospitalRv);
        ((EditText) activity.findViewById(R.id.searchHospitalEt)).setText("Sahya");
        // "Sahya" matches only Hospital 3 Sahyadri among the city's hospitals.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Hospital 3 Sahyadri", text(laidOut(activity, R.id.hospitalRv), 0, R.id.nameTv));
    }

    @Test
    public void hospitalRowOpensItsDetailAndARatingGivenShowsInItsRatings() {
        // Position 2 is Hospital 3; hospital rows carry their click on medicalCv. doctorsTv shows
        // the hospital's doctor names joined by a comma and a space.
        DetailHospitalActivity detail = detailFromList(HospitalListActivity.class, R.id.hospitalRv, R.id.medicalCv, 2, DetailHospitalActivity.class);
        assertEquals("Hospital 3 Sahyadri", text(detail, R.id.mediNameTv));
        assertEquals("Dr. A Rao, Dr. B Mehta", text(detail, R.id.doctorsTv));
        assertEquals("Orthopaedic", text(detail, R.id.specialityTv));
        RecyclerView rv = ratings(detail, 2);

        // Four stars are set in the popup and saved. The ratings list reaching 3 rows shows that
        // the new rating was stored and the list reloaded.
        detail.findViewById(R.id.giveRatingTv).performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((RatingBar) popup.findViewById(R.id.ratingBar)).setRating(4);
        popup.findViewById(R.id.saveButton).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Thank you for your rating", ShadowToast.getTextOfLatestToast());
        laidOut(detail, R.id.rattingRv);
        // The new rating comes first and carries the signed-in customer's name. That name is
        // looked up in the customer table by sysloginid 1, the login_user_id set in signedIn,
        // rather than written in the test.
        assertEquals(String.valueOf(backend.query("SELECT custname FROM customer WHERE sysloginid = 1", Collections.emptyMap()).get(0).get("custname")),
                text(rv, 0, R.id.nameTv));
        assertEquals(4f, ((RatingBar) row(rv, 0).findViewById(R.id.ratingBar)).getRating(), 0.01f);
    }

    // ---- comments ----

    @Test
    public void commentAddedShowsFirstInTheList() {
        // medical 2 starts with two comments; the count is awaited before sending, so the third
        // row can only be the new one.
        CommentListActivity activity = open(CommentListActivity.class, "come_from", "medical", "comman_id", "2");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        ((EditText) activity.findViewById(R.id.commentEt)).setText("Friendly pharmacist");
        // After the send, the list reloads to 3 rows with the new comment on top under the
        // customer's name, and the input is emptied.
        activity.findViewById(R.id.sendButton).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        laidOut(activity, R.id.commentRv);
        assertEquals("Friendly pharmacist", text(rv, 0, R.id.msgTv));
        assertEquals(backend.query("SELECT custname FROM customer WHERE sysloginid = 1", Collections.emptyMap()).get(0).get("custname"),
                text(rv, 0, R.id.msgNameTv));
        assertEquals("Comment added", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.commentEt));
    }

    @Test
    public void emptyCommentIsRefused() {
        CommentListActivity activity = open(CommentListActivity.class, "come_from", "doctor", "comman_id", "3");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        ((EditText) activity.findViewById(R.id.commentEt)).setText("   ");
        // A text of spaces only counts as empty, so it is refused with a toast, and doctor 3 keeps
        // its two comments in the table.
        activity.findViewById(R.id.sendButton).performClick();
        assertEquals("Write comment first!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", count("SELECT COUNT(*) AS n FROM comment WHERE type = 'doctor' AND id = 3"));
    }

    @Test
    public void commentsPageOnScrolling() {
        CommentListActivity activity = open(CommentListActivity.class, "come_from", "pathology", "comman_id", "1");
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.commentRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Comments page like the lists: 10 rows first, then 14 once row 9 is in view.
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
            // Hospital 4 has three images, each an ImageView added to the layout; the count shows
            // that the list reply is bound.
            waitFor(() -> images.getChildCount() == 3);
            // Picasso batches its deliveries 200 ms apart (on the paused clock)
            waitFor(() -> {
                // Each pass moves the paused looper clock on by 100 ms, so Picasso's delayed batch
                // runs; the wait ends when the third image has a drawable.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ((ImageView) images.getChildAt(2)).getDrawable() != null;
            });
        } finally {
            // Cleared in finally, so later tests' HTTP requests do not go through the proxy even
            // when an assertion fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // ---- map ----

    @Test
    public void mapHandsTheCoordinatesToTheMapApp() {
        MapActivity activity = open(MapActivity.class, "come_from", "doctor", "lat", "18.5001", "lng", "73.8001", "data_name", "Clinic 1, MG Road, Pune");
        assertEquals("Clinic 1, MG Road, Pune", text(activity, R.id.placeNameTv));
        // placeNameTv shows data_name, and coordinatesTv shows lat and lng joined by a comma and a
        // space.
        assertEquals("18.5001, 73.8001", text(activity, R.id.coordinatesTv));
        activity.findViewById(R.id.openMapButton).performClick();
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI gives lat,lng and then q= with the same pair and the place name in
        // parentheses as a label; the name is percent-encoded, so a space becomes %20 and a comma
        // %2C.
        assertEquals("geo:18.5001,73.8001?q=18.5001,73.8001(Clinic%201%2C%20MG%20Road%2C%20Pune)", geo.getDataString());
    }

    @Test
    public void mapWithoutALongitudeOffersNoLink() {
        // A longitude that is the text "null" counts as missing: the coordinates line says so, and
        // the button that would start a map is hidden.
        MapActivity activity = open(MapActivity.class, "come_from", "doctor", "lat", "18.5007", "lng", "null", "data_name", "Clinic 7");
        assertEquals("Location not found", text(activity, R.id.coordinatesTv));
        assertEquals(View.GONE, activity.findViewById(R.id.openMapButton).getVisibility());
    }
}
