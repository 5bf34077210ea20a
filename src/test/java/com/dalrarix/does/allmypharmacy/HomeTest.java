/*
 * Robolectric tests of the home screen and its adverts and entries, of the web view that an advert
 * link opens, of the call permission request, and of choosing a city from a list or by search.
 * They run against the in-process backend with a user signed in in Pune, Maharashtra. Expected
 * advert values are read from the backend's own table through ADS, in the order the backend lists
 * them, so no advert text is written in the tests. A screen started by a click is caught with
 * nextStarted and built from that same intent by open, which first checks the target class. A city
 * choice is checked in the stored settings and on the home screen built next.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.BloodBanckListActivity;
import com.dalrarix.does.allmypharmacy.activity.CityActivity;
import com.dalrarix.does.allmypharmacy.activity.DoctorListActivity;
import com.dalrarix.does.allmypharmacy.activity.HomeActivity;
import com.dalrarix.does.allmypharmacy.activity.HospitalListActivity;
import com.dalrarix.does.allmypharmacy.activity.MedicalListActivity;
import com.dalrarix.does.allmypharmacy.activity.MyOfferActivity;
import com.dalrarix.does.allmypharmacy.activity.NotificationActivity;
import com.dalrarix.does.allmypharmacy.activity.OfferListActivity;
import com.dalrarix.does.allmypharmacy.activity.PaythalogyListActivity;
import com.dalrarix.does.allmypharmacy.activity.ProfileActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchCityActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchMedicinesActivity;
import com.dalrarix.does.allmypharmacy.activity.TypesActivity;
import com.dalrarix.does.allmypharmacy.activity.WenViewActivity;
import com.dalrarix.does.allmypharmacy.adapter.HomeOneAdapter;
import com.dalrarix.does.allmypharmacy.dao.HomeOneDAO;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The home screen, changing the city and opening a link. */
public class HomeTest extends BackendTestCase {

    /** The home's adverts of a city as the stand-in orders them: the home's own adlocid 1 first. */
    private static final String ADS = "SELECT advertisementname AS name, mobileno AS num, url FROM advertisement"
            + " WHERE cityid = CAST(:cityid AS INT) ORDER BY CASE WHEN adlocid = 1 THEN 0 ELSE 1 END, advertisementid";

    @Before
    public void signedInInPune() {
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
        // The state settings are what the city screens work from: CityActivity is expected to list
        // the three cities of state 1, and a pick of Mumbai leaves login_state_id at "1".
        setting("login_state_id", "1");
        setting("login_state_name", "Maharashtra");
    }

    private static List<Map<String, Object>> ads(String cityId) {
        // The city id is bound to :cityid as a string; the query's CAST makes "1" match the
        // integer column.
        return backend.query(ADS, Collections.singletonMap("cityid", cityId));
    }

    private static HomeActivity home() {
        // The empty intent carries no extras, so the city the home shows can only come from the
        // settings of signedInInPune.
        return Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the home's adverts and opens the popup of card i. */
    private static Dialog advertPopup(HomeActivity home, int i, int count) {
        RecyclerView rv = (RecyclerView) home.findViewById(R.id.homeAdvRv);
        // The count wait makes sure the adverts reply is bound. The list is then scrolled to card
        // i and laid out at 1080 by 480, so card i has a holder whose advCv can be clicked; the
        // popup it opens is taken as the latest dialog.
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        rv.scrollToPosition(i);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 480);
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.advCv).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static Map<Integer, Class<?>> entries() {
        // A LinkedHashMap keeps the clicks in insertion order. Each key is a view id on the home,
        // and its value is the activity class that view must start.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.homeLocationLayout, CityActivity.class);
        entries.put(R.id.homeTypesTv, TypesActivity.class);
        entries.put(R.id.homeSearchMedicineTv, SearchMedicinesActivity.class);
        entries.put(R.id.homeDoctorTv, DoctorListActivity.class);
        entries.put(R.id.homeHospitalTv, HospitalListActivity.class);
        entries.put(R.id.homeMedicalTv, MedicalListActivity.class);
        entries.put(R.id.homeBloodBankTv, BloodBanckListActivity.class);
        entries.put(R.id.homePathologyTv, PaythalogyListActivity.class);
        entries.put(R.id.homeOfferTv, OfferListActivity.class);
        entries.put(R.id.homeMyOfferTv, MyOfferActivity.class);
        entries.put(R.id.homeNotificationTv, NotificationActivity.class);
        entries.put(R.id.homeProfileTv, ProfileActivity.class);
        return entries;
    }

    @Test
    public void homeShowsTheCityItsAdvertsAndStartsItsEntries() {
        List<Map<String, Object>> ads = ads("1");
        HomeActivity home = home();
        assertEquals("Pune", text(home, R.id.homeCityNameTv));

        // The popup of the first advert shows that advert's name and number; it is closed with
        // cancelIv before the entries are clicked.
        Dialog popup = advertPopup(home, 0, ads.size());
        assertEquals(ads.get(0).get("name"), ((TextView) popup.findViewById(R.id.nameTv)).getText().toString());
        assertEquals(ads.get(0).get("num"), ((TextView) popup.findViewById(R.id.contactNumTv)).getText().toString());
        popup.findViewById(R.id.cancelIv).performClick();

        for (Map.Entry<Integer, Class<?>> entry : entries().entrySet()) {
            // nextStarted takes the started intent off the queue, so each pass sees only the
            // activity that its own click started.
            home.findViewById(entry.getKey()).performClick();
            assertEquals(entry.getValue().getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void advertLinkOpensTheWebView() {
        HomeActivity home = home();
        Dialog popup = advertPopup(home, 0, ads("1").size());
        // The expected link is the url of city 1's first advert, read from the backend.
        String link = String.valueOf(ads("1").get(0).get("url"));
        popup.findViewById(R.id.linkTv).performClick();

        WenViewActivity web = open(WenViewActivity.class, nextStarted());
        assertEquals(link, web.getIntent().getStringExtra("url_link"));
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // Following the link closes the popup as well as opening WenViewActivity, whose WebView
        // loads the same url passed as url_link.
        assertFalse(popup.isShowing());
    }

    @Test
    public void advertWithoutLinkOrMessageHidesThem() {
        List<Map<String, Object>> ads = ads("1");
        int i = 0;
        // Finds the first advert in city 1 whose url is the empty string; if there is none, get
        // runs past the end and throws IndexOutOfBoundsException.
        while (!"".equals(ads.get(i).get("url"))) {
            i++;
        }
        Dialog popup = advertPopup(home(), i, ads.size());
        assertEquals(View.GONE, popup.findViewById(R.id.linkTv).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.messageLayout).getVisibility());
    }

    @Test
    public void aReboundAdvertCardKeepsNoPictureOfTheCardBefore() throws Exception {
        // a Picasso of this test's app, as at a fresh start: one kept from an earlier test delivers nothing
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Two adverts: one with an image path on the backend, one with an empty image.
        HomeOneDAO pictured = new HomeOneDAO();
        pictured.setImage("media/advert.png");
        HomeOneDAO bare = new HomeOneDAO();
        bare.setImage("");
        HomeOneAdapter adapter = new HomeOneAdapter(home(), new ArrayList<>(Arrays.asList(pictured, bare)));
        // One holder is bound twice, first to the pictured advert and then to the bare one, as
        // happens when a card is recycled.
        HomeOneAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.imageView);
        // Picasso's GETs go to the stand-in's media through the JVM's proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        try {
            // Binding the pictured advert loads its image through Picasso, whose request goes to
            // the backend by way of the proxy properties set above.
            adapter.bindViewHolder(holder, 0);
            waitFor(() -> { // Picasso batches its deliveries 200 ms apart: the looper's clock goes on
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() != null;
            });
            adapter.bindViewHolder(holder, 1);
            // After rebinding to the bare advert, the view has no drawable and the progress view
            // is hidden, so nothing from the earlier card remains.
            assertNull(image.getDrawable());
            assertEquals(View.GONE, holder.itemView.findViewById(R.id.imgProgress).getVisibility());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void linkWithoutSchemeGetsHttp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WenViewActivity.class)
                .putExtra("url_link", " www.example.com/offer ");
        WenViewActivity web = Robolectric.buildActivity(WenViewActivity.class, intent).setup().get();
        assertEquals("http://www.example.com/offer", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void homeAsksForCallPhoneOnlyWhileNotGranted() {
        HomeActivity home = home();
        // Without the permission, the first home asks for CALL_PHONE. After the grant, a new home
        // asks for nothing.
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.CALL_PHONE));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertNull(shadowOf(home()).getLastRequestedPermission());
    }

    @Test
    public void cityPickedFromTheStateIsStoredAndShownOnHome() {
        CityActivity city = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
        ListView list = (ListView) city.findViewById(R.id.cityListView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        int mumbai = -1;
        // Each row is rendered to find which position holds Mumbai, so the test does not depend on
        // the order in which the cities arrive.
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.cityTv)).getText().toString().equals("Mumbai")) {
                mumbai = i;
            }
        }
        list.performItemClick(null, mumbai, mumbai);

        // The pick stores Mumbai's id 2 and name and keeps state 1. The home built from the intent
        // that was started shows Mumbai and city 2's adverts.
        assertEquals("2", setting("login_city_id"));
        assertEquals("Mumbai", setting("login_city"));
        assertEquals("1", setting("login_state_id"));
        HomeActivity home = open(HomeActivity.class, nextStarted());
        assertEquals("Mumbai", text(home, R.id.homeCityNameTv));
        Dialog popup = advertPopup(home, 0, ads("2").size());
        assertEquals(ads("2").get(0).get("name"), ((TextView) popup.findViewById(R.id.nameTv)).getText().toString());
    }

    @Test
    public void cityFoundBySearchIsStoredWithItsStateAndShownOnHome() {
        CityActivity city = Robolectric.buildActivity(CityActivity.class, new Intent()).setup().get();
        city.findViewById(R.id.citySearchTv).performClick();
        SearchCityActivity search = open(SearchCityActivity.class, nextStarted());

        ((EditText) search.findViewById(R.id.searchCityTv)).setText("pun");
        ((EditText) search.findViewById(R.id.searchCityTv)).setText("sur"); // at once: only its cities stay
        ListView list = (ListView) search.findViewById(R.id.searchCityListView);
        // Both searches get their replies within the second settle runs, and only Surat, the one
        // match for "sur", is listed.
        settle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        // Surat is stored with id 5 and its own state 2, not the state 1 that was set before, so a
        // city found by search carries its state with it.
        assertEquals("5", setting("login_city_id"));
        assertEquals("Surat", setting("login_city"));
        assertEquals("2", setting("login_state_id"));
        assertEquals("Surat Selected", ShadowToast.getTextOfLatestToast());
        assertEquals("Surat", text(open(HomeActivity.class, nextStarted()), R.id.homeCityNameTv));
    }

    @Test
    public void cityListFailureClosesTheDialogAndSaysSo() {
        String url = System.getProperty("backend.url");
        // Port 1 has nothing listening, so the city list request fails; the saved url is put back
        // in finally so later tests reach the backend.
        System.setProperty("backend.url", "http://127.0.0.1:1");
        try {
            Robolectric.buildActivity(CityActivity.class, new Intent()).setup();
            waitFor(() -> "Something went wrong \n Please try again".equals(ShadowToast.getTextOfLatestToast()));
            // Once the failure toast has appeared, the latest dialog is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("backend.url", url);
        }
    }
}
