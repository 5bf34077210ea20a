/*
 * Drives the medical-store, blood-bank and pathology-lab screens under Robolectric and checks the
 * rows, intent extras, toasts and dialogs each screen produces against the backend's data. Each
 * kind-specific test follows the same path: fromHome opens the list, allPages scrolls it to its
 * end, the list's search card starts the search screen, and open taps a result and captures the
 * detail intent. rateFour and linksOut then exercise that detail screen. Screens started by a
 * click are built by the test from the intent that started captured, so each click must be
 * followed by exactly one started call for the intents to line up.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.BloodBanckListActivity;
import com.dalrarix.does.allmypharmacy.activity.CommentListActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailBloodbankActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailMedicalActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailPathologyActivity;
import com.dalrarix.does.allmypharmacy.activity.HomeActivity;
import com.dalrarix.does.allmypharmacy.activity.HospitalListActivity;
import com.dalrarix.does.allmypharmacy.activity.ImagesListActivity;
import com.dalrarix.does.allmypharmacy.activity.MapActivity;
import com.dalrarix.does.allmypharmacy.activity.MedicalListActivity;
import com.dalrarix.does.allmypharmacy.activity.PaythalogyListActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchBloodBankActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchMedicalActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchPaythalogyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Medical stores, blood banks and pathology labs (list, search, detail, rating). */
public class MedicalBloodPathologyTest extends BackendTestCase {

    @Before
    public void signIn() {
        // Runs before every test. City id 1 limits lists to Pune's rows, which the search count of
        // six relies on. The city name is what the medical list shows in its header, and
        // login_name is the rater's name that rateFour expects on the first rating row.
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
        setting("login_name", "Ramesh Kulkarni");
    }

    @Test
    public void medicalStoresPageSearchAndRate() {
        // Home is only tapped here; the list itself is built from the intent that home started.
        MedicalListActivity list = fromHome(R.id.homeMedicalTv, MedicalListActivity.class);
        assertEquals("Pune", text(list.getWindow().getDecorView(), R.id.mediCityNameTv));
        // Pune has fourteen stores over two pages, so index 13 is the last of them.
        List<String> names = allPages(list.findViewById(R.id.medicalRv));
        assertEquals("Medical 1 Apna Chemist", names.get(0));
        assertEquals("Medical 14 Renuka Chemist", names.get(13));

        list.findViewById(R.id.searchCv).performClick();
        // The click only records a start request. The search screen is built from that intent, so
        // any extras set by the list reach it.
        SearchMedicalActivity search = Robolectric.buildActivity(SearchMedicalActivity.class, started(SearchMedicalActivity.class)).setup().get();
        RecyclerView found = search.findViewById(R.id.medicalRv);
        // "med" matches every store, but only the first page of 10 arrives, because nothing
        // scrolls the list.
        type(search, R.id.searchMedicalEt, "med");
        waitFor(() -> loaded(found, 10));
        type(search, R.id.searchMedicalEt, "medical 1");
        waitFor(() -> loaded(found, 6)); // 1, 10..14 of Pune; 15..17 are Mumbai's
        // The results come back as 1, 10, 11 and so on, so position 1 holds store 10, not store 2.
        assertEquals("Medical 10 Jai Hind Chemist", text(row(found, 1), R.id.nameTv));

        // Position 0 is store 1. Its contact data travels to the detail screen as string extras,
        // which are checked one by one below.
        Intent detail = open(found, 0, DetailMedicalActivity.class);
        assertEquals("1", detail.getStringExtra("medical_id"));
        assertEquals("Medical 1 Apna Chemist", detail.getStringExtra("medi_name"));
        assertEquals("020-26000001", detail.getStringExtra("phone_num"));
        assertEquals("9824000001", detail.getStringExtra("mobile_num"));
        assertEquals("Pharmacist 1", detail.getStringExtra("cnt_person"));
        DetailMedicalActivity screen = Robolectric.buildActivity(DetailMedicalActivity.class, detail).setup().get();
        assertEquals("Shop 1, Laxmi Road, Pune", text(screen.getWindow().getDecorView(), R.id.mediAddressTv));
        // Store 1 already has 10 ratings, a full first page. After the new one, the reloaded page
        // still holds 10; see the cap in rateFour.
        rateFour(screen, 10);
        linksOut(screen, "medical", "1", "18.6001", "73.7001", "Shop 1, Laxmi Road, Pune");
    }

    @Test
    public void bloodBanksPageSearchAndRate() {
        BloodBanckListActivity list = fromHome(R.id.homeBloodBankTv, BloodBanckListActivity.class);
        List<String> names = allPages(list.findViewById(R.id.bloodbankRv));
        // Only the first name is checked here; allPages has already asserted the total of 14.
        assertEquals("Blood Bank 1 Red Cross", names.get(0));

        list.findViewById(R.id.searchCv).performClick();
        SearchBloodBankActivity search = Robolectric.buildActivity(SearchBloodBankActivity.class, started(SearchBloodBankActivity.class)).setup().get();
        RecyclerView found = search.findViewById(R.id.bloodbankRv);
        type(search, R.id.searchBloodEt, "ba");
        assertNull(found.getAdapter()); // one or two letters send nothing
        type(search, R.id.searchBloodEt, "");
        waitFor(() -> loaded(found, 10)); // an emptied field lists the whole city
        // The match ignores case ("bank" finds "Bank"), and "Blood Bank 14" does not contain "bank
        // 4", so exactly one row is expected.
        type(search, R.id.searchBloodEt, "bank 4");
        waitFor(() -> loaded(found, 1));

        Intent detail = open(found, 0, DetailBloodbankActivity.class);
        assertEquals("4", detail.getStringExtra("bb_id"));
        assertEquals("Blood Bank 4 Aadhar", detail.getStringExtra("bb_name"));
        assertEquals("Officer 4", detail.getStringExtra("cnt_person"));
        // Bank 4 has no landline. The extra is present as an empty string rather than missing.
        assertEquals("", detail.getStringExtra("phone_num"));
        assertEquals("9825100004", detail.getStringExtra("mobile_num2"));
        DetailBloodbankActivity screen = Robolectric.buildActivity(DetailBloodbankActivity.class, detail).setup().get();
        // The second mobile number appears with a leading comma and space.
        assertEquals(", 9825100004", text(screen.getWindow().getDecorView(), R.id.mobileNumTv2));
        // Bank 4 starts with two ratings, so rateFour expects three after its own.
        rateFour(screen, 2);
        linksOut(screen, "bloodbank", "4", "18.7004", "73.6004", "Building 4, Tilak Road, Pune");
    }

    @Test
    public void pathologyLabsPageSearchAndRate() {
        PaythalogyListActivity list = fromHome(R.id.homePathologyTv, PaythalogyListActivity.class);
        RecyclerView labs = list.findViewById(R.id.pathologyRv);
        List<String> names = allPages(labs);
        assertEquals("Lab 1 Precise Diagnostics", names.get(0));
        // The list row shows the lab's services in serviceTv. The same text travels as the
        // "remark" extra below.
        assertEquals("X-Ray, Sonography", text(row(labs, 0), R.id.serviceTv));

        list.findViewById(R.id.searchCv).performClick();
        SearchPaythalogyActivity search = Robolectric.buildActivity(SearchPaythalogyActivity.class, started(SearchPaythalogyActivity.class)).setup().get();
        RecyclerView found = search.findViewById(R.id.pathologyRv);
        type(search, R.id.searchPathoEt, "lab 13");
        waitFor(() -> loaded(found, 1));
        assertEquals("Lab 13 Spectrum Diagnostics", text(row(found, 0), R.id.nameTv));
        // The search screen's detail intent must carry the same remark as the list's, so both
        // routes give the detail screen the services.
        assertEquals("X-Ray, Sonography", open(found, 0, DetailPathologyActivity.class).getStringExtra("remark"));

        // The list built earlier is still usable after the search screen. Its row 0 opens lab 1.
        Intent detail = open(labs, 0, DetailPathologyActivity.class);
        assertEquals("1", detail.getStringExtra("pathology_id"));
        assertEquals("X-Ray, Sonography", detail.getStringExtra("remark"));
        assertEquals("Dr. Pathologist Patel", detail.getStringExtra("doctor"));
        DetailPathologyActivity screen = Robolectric.buildActivity(DetailPathologyActivity.class, detail).setup().get();
        View v = screen.getWindow().getDecorView();
        assertEquals("Lab 1 Precise Diagnostics", text(v, R.id.mediNameTv));
        assertEquals("X-Ray, Sonography", text(v, R.id.serviceNameTv));
        assertEquals("Dr. Pathologist Patel", text(v, R.id.docNameTv));
        rateFour(screen, 10);
        linksOut(screen, "pathology", "1", "18.3001", "73.5001", "Unit 1, FC Road, Pune");
    }

    /** A row re-bound to a place with no landline and no ratings shows neither (hospitals, medical stores, blood banks). */
    @Test
    @SuppressWarnings("unchecked")
    public void aReboundRowKeepsNoNumberOrStarsOfTheRowBefore() {
        // In each list, row 0 has a landline and ratings while row 7 has neither. Binding both
        // into one holder shows whether the second bind clears what the first one set.
        for (RecyclerView rv : Arrays.asList(firstPage(HospitalListActivity.class, R.id.hospitalRv),
                firstPage(MedicalListActivity.class, R.id.medicalRv), firstPage(BloodBanckListActivity.class, R.id.bloodbankRv))) {
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
            // View type 0 is the ordinary row; the loading row has another type, as loaded checks.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, 0); // row 1: a landline and ratings
            assertFalse(text(holder.itemView, R.id.numberTv).isEmpty());
            adapter.bindViewHolder(holder, 7); // row 8: neither
            assertEquals("", text(holder.itemView, R.id.numberTv));
            assertEquals(0f, ((RatingBar) holder.itemView.findViewById(R.id.ratingBar)).getRating(), 0f);
        }
    }

    /** The blood bank's advert popup shows the advert's message, not its link. */
    @Test
    public void bloodBankAdvertPopupShowsItsMessageNotItsLink() {
        // The first bank of the first page is opened directly, without passing through home.
        RecyclerView banks = firstPage(BloodBanckListActivity.class, R.id.bloodbankRv);
        DetailBloodbankActivity screen = Robolectric.buildActivity(DetailBloodbankActivity.class,
                open(banks, 0, DetailBloodbankActivity.class)).setup().get();
        // A one-element array lets the lambda hand the popup view it found back to the test.
        View[] popup = new View[1];
        waitFor(() -> { // the popup is filled once the advert's reply is in (no image is loaded here)
            screen.findViewById(R.id.advIv).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            popup[0] = dialog.getWindow().getDecorView();
            dialog.dismiss();
            return !text(popup[0], R.id.nameTv).isEmpty();
        });
        assertEquals("http://www.example.com/ad26", text(popup[0], R.id.linkTv)); // adlocid 26: a link, no message
        // With no message, the whole message layout is hidden, not just left empty.
        assertEquals(View.GONE, popup[0].findViewById(R.id.messageLayout).getVisibility());
    }

    /** Lists, ratings and searches of the three kinds: failed pages and earlier search text leave nothing behind. */
    @Test
    public void pagesOutliveFailuresAndASearchShowsOnlyItsLastText() throws InterruptedException {
        // Each call passes the kind string stored in the rating table's type column, and a word
        // that matches all 14 names of that kind.
        pagesOutliveFailures(MedicalListActivity.class, R.id.medicalRv, DetailMedicalActivity.class, "medical",
                SearchMedicalActivity.class, R.id.searchMedicalEt, "medical");
        pagesOutliveFailures(BloodBanckListActivity.class, R.id.bloodbankRv, DetailBloodbankActivity.class, "bloodbank",
                SearchBloodBankActivity.class, R.id.searchBloodEt, "bank");
        pagesOutliveFailures(PaythalogyListActivity.class, R.id.pathologyRv, DetailPathologyActivity.class, "pathology",
                SearchPaythalogyActivity.class, R.id.searchPathoEt, "lab");
    }

    @Test
    public void withoutNetworkTheListSaysSoAndAsksNothing() {
        // With no active network info, the list's connectivity check fails before anything is
        // asked of the backend.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        PaythalogyListActivity list = Robolectric.buildActivity(PaythalogyListActivity.class).setup().get();
        assertEquals("Network is not available", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) list.findViewById(R.id.pathologyRv)).getAdapter());
        // No dialog may be left showing, since no request was started.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- steps shared by the three kinds ----

    private static <T extends Activity> T fromHome(int entry, Class<T> screen) {
        // Home is built only so that the entry can be tapped. The target screen is then built from
        // the intent home started.
        Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** First page of 10, the app's own scroll listener asks for page two (4 more), then the end is told. */
    private static List<String> allPages(RecyclerView rv) {
        waitFor(() -> loaded(rv, 10));
        // The first layout lets the app's scroll listener see the last row and ask for page two.
        layout(rv);
        waitFor(() -> loaded(rv, 14));
        layout(rv);
        // Scrolling far past the end makes the listener ask for one more page, which holds no rows
        // and is reported by the toast awaited next.
        rv.scrollBy(0, 5000);
        waitFor(() -> "More Data Not Found".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at 14: the empty page adds no row and leaves no loading row behind.
        assertEquals(14, rv.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            names.add(text(row(rv, i), R.id.nameTv));
        }
        return names;
    }

    /**
     * The list, the ratings of its first row and the search of one kind: a page asked for offline or
     * while the backend fails leaves no loading row and comes at the next scroll; a search typed
     * over an earlier one shows only its own rows.
     */
    private static void pagesOutliveFailures(Class<? extends Activity> listScreen, int rvId, Class<? extends Activity> detailScreen,
            String kind, Class<? extends Activity> searchScreen, int searchEtId, String word) throws InterruptedException {
        Activity list = Robolectric.buildActivity(listScreen).setup().get();
        // Every kind pages in tens and has 14 places in Pune, so the first page holds 10 and the
        // second holds 4.
        failedPagesLeaveNoLoadingRow(list, rvId, 10, 14);
        Activity detail = Robolectric.buildActivity(detailScreen, open(list.findViewById(rvId), 0, detailScreen)).setup().get();
        // Row 0 is place id 1. Its rating count is read from the rating table, so the expectation
        // follows the data of each kind.
        failedPagesLeaveNoLoadingRow(detail, R.id.rattingRv, 10, backend.query(
                "SELECT ratingid FROM rating WHERE type = :type AND id = 1", Collections.singletonMap("type", kind)).size());
        Activity search = Robolectric.buildActivity(searchScreen).setup().get();
        type(search, searchEtId, word);
        // The search word matches all 14 places, so the search pages exactly like the list.
        failedPagesLeaveNoLoadingRow(search, rvId, 10, 14);
        type(search, searchEtId, word + " 1");
        Thread.sleep(500); // its answer waits, undelivered, while the next text is typed
        // "word 1" would match several places, while "word 13" matches one. A single row
        // containing " 13 " therefore shows that the earlier, slower answer was not put on screen.
        type(search, searchEtId, word + " 13");
        settle();
        RecyclerView found = search.findViewById(rvId);
        assertEquals(1, found.getAdapter().getItemCount());
        assertTrue(text(row(found, 0), R.id.nameTv).contains(" 13 "));
    }

    private static RecyclerView firstPage(Class<? extends Activity> screen, int rvId) {
        // Builds the list screen with no intent, so the city comes from the signed-in settings
        // alone.
        RecyclerView rv = Robolectric.buildActivity(screen).setup().get().findViewById(rvId);
        waitFor(() -> loaded(rv, 10));
        return rv;
    }

    /** Zero stars are refused; four stars are saved and the reloaded list starts with them. */
    private static void rateFour(Activity screen, int given) {
        RecyclerView ratings = screen.findViewById(R.id.rattingRv);
        // given is the number of ratings the detail screen first loads for this place.
        waitFor(() -> loaded(ratings, given));
        screen.findViewById(R.id.giveRatingTv).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Saving before any star is set must only show a toast and keep the popup open.
        popup.findViewById(R.id.saveButton).performClick();
        assertEquals("Give ratting first!", ShadowToast.getTextOfLatestToast());
        ((RatingBar) popup.findViewById(R.id.ratingBar)).setRating(4);
        popup.findViewById(R.id.saveButton).performClick();
        // The cap of one page holds because the newest rating is row 0. With 2 ratings the list
        // grows to 3; with 10 it stays at 10.
        waitFor(() -> "Thank you for your rating".equals(ShadowToast.getTextOfLatestToast())
                && loaded(ratings, Math.min(given + 1, 10)) && text(row(ratings, 0), R.id.nameTv).equals("Ramesh Kulkarni"));
        assertEquals(4f, ((RatingBar) row(ratings, 0).findViewById(R.id.ratingBar)).getRating(), 0f);
        // A successful save closes the popup.
        assertFalse(popup.isShowing());
    }

    /** Comments and images open with the kind and the id, the map with the place. */
    private static void linksOut(Activity screen, String kind, String id, String lat, String lng, String address) {
        Intent comments = click(screen, R.id.commentTv, CommentListActivity.class);
        // Comments and images receive the kind and id in the same two extras, "come_from" and
        // "comman_id".
        assertEquals(Arrays.asList(kind, id), Arrays.asList(comments.getStringExtra("come_from"), comments.getStringExtra("comman_id")));
        Intent images = click(screen, R.id.imagesCv, ImagesListActivity.class);
        assertEquals(Arrays.asList(kind, id), Arrays.asList(images.getStringExtra("come_from"), images.getStringExtra("comman_id")));
        Intent map = click(screen, R.id.geoLocationCv, MapActivity.class);
        // The map receives the coordinates as strings and the address under "data_name".
        assertEquals(Arrays.asList(lat, lng, address),
                Arrays.asList(map.getStringExtra("lat"), map.getStringExtra("lng"), map.getStringExtra("data_name")));
    }

    // ---- view helpers ----

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void layout(RecyclerView rv) {
        // Measures and lays the list out at a fixed 1080x1920, giving it a viewport of known size
        // so that it attaches rows and its scroll listener can run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** n rows, none of them the loading row. */
    private static boolean loaded(RecyclerView rv, int n) {
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        // The n == 0 case skips the type check, which would otherwise read position -1. For
        // example, 10 rows ending in an ordinary row count as loaded; 11 rows ending in the
        // loading row do not.
        return adapter != null && adapter.getItemCount() == n && (n == 0 || adapter.getItemViewType(n - 1) == 0);
    }

    /** A row bound by the screen's own adapter. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView rv, int position) {
        // Creates and binds a fresh holder instead of reading an attached child, so any position
        // can be read without scrolling or laying out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // The holder is created with the position's own view type, so the loading row binds with
        // its own layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent; the text is read as a plain string.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent open(RecyclerView rv, int position, Class<?> detail) {
        // Clicks the row's root view, so the adapter's click listener must sit on itemView itself.
        row(rv, position).performClick();
        return started(detail);
    }

    private static Intent click(Activity screen, int id, Class<?> target) {
        screen.findViewById(id).performClick();
        return started(target);
    }

    private static Intent started(Class<?> target) {
        Intent intent = nextStarted();
        // On a mismatch, the failure message is the class that was actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(target.getName()));
        return intent;
    }
}
