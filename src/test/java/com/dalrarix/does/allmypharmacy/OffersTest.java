/*
 * Drives the offer screens end to end under Robolectric against the backend of BackendTestCase.
 * Each test stores sign-in settings, starts a screen directly or through a home-screen entry, then
 * polls with waitFor until the asynchronous answers show up as adapter counts, toasts or dialog
 * text. Helpers lay out RecyclerViews at a fixed size so rows get view holders, idle the main
 * looper after spinner selections so listeners run, and fill the add form. The add-and-edit test
 * chains screens by starting each next screen from the Intent the previous one started. Tests that
 * call backend(false) or notJson() restore with backend(true) in a finally block.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.AddOfferActivity;
import com.dalrarix.does.allmypharmacy.activity.FrenchIgcseActivity;
import com.dalrarix.does.allmypharmacy.activity.HomeActivity;
import com.dalrarix.does.allmypharmacy.activity.MyOfferActivity;
import com.dalrarix.does.allmypharmacy.activity.OfferListActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchOfferActivity;
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.StateSpinnerDAO;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Offers: the city's list and search, my offers, and adding or editing an offer behind the paid gate. */
public class OffersTest extends BackendTestCase {

    /** Spinners tell their listener once, after layout, as on a device (not also at once, Robolectric's default). */
    @BeforeClass
    public static void realSpinnerSelection() {
        // Set before any test of the class runs, so every screen started here sees it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        // Cleared after the class so later test classes get Robolectric's default spinner
        // behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Must match the failure toast character for character, including the space before the
     * newline; the failed edit later in this file expects a different text.
     */
    private static final String FAILED = "Something went wrong \n Please try again";

    /**
     * The city name stored here is what the city list shows as its header, as the first test
     * checks.
     */
    private static void signIn(String userId, String cityId, String city) {
        setting("login_user_id", userId);
        setting("login_city_id", cityId);
        setting("login_city", city);
    }

    /** The settings a paid chemist would have; only tests set them. */
    private static void paid(String offerLimit) {
        setting("paid_status", "Yes");
        setting("remdays_status", "30");
        setting("offer_permission", "1");
        // Settings are stored as text, so the limit arrives as a string and the screen reads it
        // back as a number.
        setting("offer_limit", offerLimit);
        setting("offer_enddate", "2099-12-31");
    }

    /** Opens a screen as the app does: from the home screen's entry. */
    private static <T extends Activity> T fromHome(int entry, Class<T> screen) {
        // A fresh HomeActivity is built for each call, so no earlier screen state leaks into the
        // click.
        start(HomeActivity.class, null).findViewById(entry).performClick();
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Starting the screen with the captured Intent passes on any extras the home screen added.
        return start(screen, intent);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the full create, start and resume sequence, so views exist and requests
        // issued in onCreate have started.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a RecyclerView, and with a
        // NullPointerException if the screen has no such view.
        return laidOut((RecyclerView) activity.findViewById(id));
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // Without an explicit measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private static int count(RecyclerView rv) {
        // A missing adapter counts as zero, so waitFor can poll before the screen has attached
        // one.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static String text(RecyclerView rv, int position, int id) {
        // scrollToPosition only records the target; the layout that follows binds the row. For
        // example, position 13 in the 14-row city list brings the last row into view.
        rv.scrollToPosition(position);
        laidOut(rv);
        // Throws if position is at or beyond the item count, because no holder exists for it.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String popupMessage() {
        // Reads the most recently shown dialog, so call it right after the click that opens the
        // popup.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msgTv)).getText().toString();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // With real selection on, the spinner posts its listener call; idling the looper runs it
        // now, which is what reloads the cities after a state is picked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cityListShowsTheCityOffersNewestFirstAndPagesOn() {
        signIn("1", "1", "Pune");
        OfferListActivity activity = fromHome(R.id.homeOfferTv, OfferListActivity.class);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.offerListRv);
        // Rows 0 and 13 are the newest and oldest of the 14 offers: "Offer 14" comes first and
        // "Offer 1" last.
        failedPagesLeaveNoLoadingRow(activity, R.id.offerListRv, 10, 14);
        assertEquals("Pune", ((TextView) activity.findViewById(R.id.offerCityNameTv)).getText().toString());
        assertEquals("Offer 14 Festive deal", text(rv, 0, R.id.offerNameTv));
        // The double space between month and year is how the list formats dates.
        assertEquals("15 Mar  2030", text(rv, 0, R.id.expiryDateTv));
        assertEquals("Kulkarni Medicals", text(rv, 0, R.id.firmNameTv));
        assertEquals("9000000001", text(rv, 0, R.id.contactNumTv));
        assertEquals("Offer 1 Flat 15% off", text(rv, 13, R.id.offerNameTv));

        activity.findViewById(R.id.searchOfferCv).performClick();
        assertEquals(SearchOfferActivity.class.getName(), nextStarted().getComponent().getClassName());

        backend(false);
        try { // a failed first page says so
            // A fresh screen is needed so its first page is the request that fails.
            start(OfferListActivity.class, null);
            waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend(true);
        }
    }

    @Test
    public void searchFindsOffersOfTheCityOnly() {
        signIn("1", "1", "Pune");
        SearchOfferActivity activity = start(SearchOfferActivity.class, null);
        EditText search = (EditText) activity.findViewById(R.id.searchOfferEt);
        RecyclerView rv = laidOut(activity, R.id.offerRv);
        // An upper-case query that matches "Clearance sale" titles shows the match ignores case.
        search.setText("CLEARANCE");
        activity.findViewById(R.id.searchOfferIv).performClick();
        waitFor(() -> count(rv) == 3);
        // The three matches also come newest first: Offer 11 at row 0 and Offer 3 at row 2.
        assertEquals("Offer 11 Clearance sale", text(rv, 0, R.id.offerNameTv));
        assertEquals("Offer 3 Clearance sale", text(rv, 2, R.id.offerNameTv));
    }

    @Test
    public void searchedOffersPageOnAndAFailedSearchSaysSo() {
        signIn("1", "1", "Pune");
        SearchOfferActivity activity = start(SearchOfferActivity.class, null);
        ((EditText) activity.findViewById(R.id.searchOfferEt)).setText("Offer");
        activity.findViewById(R.id.searchOfferIv).performClick();
        failedPagesLeaveNoLoadingRow(activity, R.id.offerRv, 10, 14);

        backend(false);
        try {
            activity.findViewById(R.id.searchOfferIv).performClick();
            waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend(true);
        }
    }

    @Test
    public void searchNeedsThreeCharactersAndSaysWhenNothingIsFound() {
        signIn("1", "1", "Pune");
        SearchOfferActivity activity = start(SearchOfferActivity.class, null);
        EditText search = (EditText) activity.findViewById(R.id.searchOfferEt);
        search.setText("of");
        activity.findViewById(R.id.searchOfferIv).performClick();
        // Two characters are refused on the field itself, before any request.
        assertEquals("Enter minimum three character for search!", search.getError().toString());

        search.setText("no such offer");
        activity.findViewById(R.id.searchOfferIv).performClick();
        waitFor(() -> "More Data Not Found".equals(ShadowToast.getTextOfLatestToast()));
        // The screen sets an adapter even when nothing matches, so getAdapter() is not null here.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.offerRv)).getAdapter().getItemCount());
    }

    @Test
    public void unpaidUserAddIsRefusedWithTheContactPopup() {
        signIn("1", "1", "Pune");
        OfferListActivity list = start(OfferListActivity.class, null);
        list.findViewById(R.id.floatinButton).performClick();
        assertEquals("You have not permission to add offer", ShadowToast.getTextOfLatestToast());
        assertTrue(popupMessage().startsWith("You have not permission to add offer"));
        // The popup's contact button opens FrenchIgcseActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.contactButton).performClick();
        assertEquals(FrenchIgcseActivity.class.getName(), nextStarted().getComponent().getClassName());

        MyOfferActivity mine = start(MyOfferActivity.class, null);
        mine.findViewById(R.id.floatinButton).performClick();
        assertEquals("You are not a paid Member Please Contact Here", popupMessage());
        // nextStarted() above already took the contact Intent, so only a screen started by
        // MyOfferActivity's refusal could appear here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void paidUserAtTheOfferLimitIsRefused() throws Exception {
        signIn("1", "1", "Pune");
        paid("14");
        MyOfferActivity mine = start(MyOfferActivity.class, null);
        // myOfferLimit is private and is read by reflection. The click waits until it holds 14, so
        // the refusal is decided on the loaded limit and not on the field's initial value.
        java.lang.reflect.Field limit = MyOfferActivity.class.getDeclaredField("myOfferLimit");
        limit.setAccessible(true);
        waitFor(() -> {
            try {
                return limit.getInt(mine) == 14;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        mine.findViewById(R.id.floatinButton).performClick();
        assertEquals("You have no offer limit", ShadowToast.getTextOfLatestToast());
        assertEquals("You have no offer limit, Please Contact Here", popupMessage());
    }

    @Test
    public void myOffersOfAUserWithNoneSayDataNotFound() {
        // User 99 is used as an id with no offers.
        signIn("99", "1", "Pune");
        start(MyOfferActivity.class, null);
        waitFor(() -> "Data Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myOffersAnswerThatIsNotJsonClosesTheDialog() throws Exception {
        signIn("1", "1", "Pune");
        HttpServer page = notJson();
        try {
            start(MyOfferActivity.class, null);
            // The dialog is captured before waiting; the test passes once that dialog is no longer
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
        } finally {
            page.stop(0);
            backend(true);
        }
    }

    @Test
    public void emptyFieldsAndAMissingDateAreRefused() {
        signIn("2", "2", "Mumbai");
        // A snapshot of the offer count as JSON text; it is compared at the end to show that none
        // of the refused submits stored a row.
        String before = offers();
        AddOfferActivity add = start(AddOfferActivity.class, new Intent().putExtra("come_from", "add_offer"));
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter offer first!", ((EditText) add.findViewById(R.id.offerEt)).getError().toString());

        // An empty quantity passes the offer check and is caught next. Each submit reports only
        // the first missing value: offer, then quantity, then date.
        fill(add, "Winter deal", "Coughex Syrup", "120", "99", "1 bottle", "");
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter quantity first!", ((EditText) add.findViewById(R.id.qntEt)).getError().toString());

        ((EditText) add.findViewById(R.id.qntEt)).setText("5");
        add.findViewById(R.id.submitButton).performClick();
        assertEquals("Select expiry date first!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, offers());
    }

    @Test
    public void paidUserAddsAnOfferSeesItInMyOffersAndTheCityListAndEditsIt() {
        signIn("2", "2", "Mumbai");
        paid("50");
        MyOfferActivity mine = fromHome(R.id.homeMyOfferTv, MyOfferActivity.class);
        RecyclerView mineRv = laidOut(mine, R.id.offerListRv);
        // User 2 starts with three offers, so the saved one makes four.
        waitFor(() -> count(mineRv) == 3);
        mine.findViewById(R.id.floatinButton).performClick();
        Intent addIntent = nextStarted();
        assertEquals(AddOfferActivity.class.getName(), addIntent.getComponent().getClassName());

        AddOfferActivity add = start(AddOfferActivity.class, addIntent);
        Spinner states = (Spinner) add.findViewById(R.id.regStateSpinner);
        Spinner cities = (Spinner) add.findViewById(R.id.regCitySpinner);
        waitFor(() -> states.getAdapter() != null && states.getAdapter().getCount() == 3);
        // Before any state is picked, the city spinner already has two entries.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        select(states, stateIndex(states, "Maharashtra"));
        // The city adapter is replaced after the state changes, so the test waits for the new list
        // before taking Mumbai's index; otherwise cityIndex could return -1.
        waitFor(() -> cities.getAdapter().getCount() == 3 && cityIndex(cities, "Mumbai") >= 0);
        select(cities, cityIndex(cities, "Mumbai"));
        fill(add, "Monsoon deal", "Coughex Syrup", "120", "99", "1 bottle", "5");
        add.findViewById(R.id.calendarIv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2031, 0, 20) is 20 January, shown as 2031-01-20.
        picker.updateDate(2031, 0, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener that writes dateTv.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2031-01-20", ((TextView) add.findViewById(R.id.dateTv)).getText().toString());
        add.findViewById(R.id.submitButton).performClick();
        waitFor(() -> "Offer data saved".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save sends the user to HomeActivity.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());

        MyOfferActivity mineAgain = start(MyOfferActivity.class, null);
        RecyclerView rv = laidOut(mineAgain, R.id.offerListRv);
        waitFor(() -> count(rv) == 4);
        assertEquals("Monsoon deal", text(rv, 0, R.id.offerNameTv));
        // Tapping a row starts the add screen in edit mode, with come_from set to edit_offer.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editIntent = nextStarted();
        assertEquals("edit_offer", editIntent.getStringExtra("come_from"));

        AddOfferActivity edit = start(AddOfferActivity.class, editIntent);
        Spinner editCities = (Spinner) edit.findViewById(R.id.regCitySpinner);
        // The edit screen selects the stored city asynchronously, so the wait checks the selected
        // item and not just the adapter.
        waitFor(() -> editCities.getSelectedItem() != null
                && "Mumbai".equals(((CitySpinnerDAO) editCities.getSelectedItem()).getCityName()));
        assertEquals("2031-01-20", ((TextView) edit.findViewById(R.id.dateTv)).getText().toString());
        ((EditText) edit.findViewById(R.id.offerPriceEt)).setText("89");
        ((EditText) edit.findViewById(R.id.offerEt)).setText("Monsoon mega deal");
        edit.findViewById(R.id.submitButton).performClick();
        waitFor(() -> "Offer data updated".equals(ShadowToast.getTextOfLatestToast()));

        OfferListActivity list = start(OfferListActivity.class, null);
        RecyclerView listRv = laidOut(list, R.id.offerListRv);
        // Three seeded offers plus the new one, and the edited offer sorts first.
        waitFor(() -> count(listRv) == 4);
        assertEquals("Monsoon mega deal", text(listRv, 0, R.id.offerNameTv));
        assertEquals("89", text(listRv, 0, R.id.offerPriceTv));
        assertEquals("20 Jan  2031", text(listRv, 0, R.id.expiryDateTv));
        // The firm name comes from user 2, who created the offer.
        assertEquals("Patel Pharma", text(listRv, 0, R.id.firmNameTv));

        setting("login_user_id", "1"); // the offer is not user 1's: nothing changes and the app says so
        // The edit screen is still open with the same offer, so the submit targets that offer
        // under another user id.
        edit.findViewById(R.id.submitButton).performClick();
        waitFor(() -> "Some thing went wrong\nPlease try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Arguments go in form order; an empty string leaves a field blank for the validation tests.
     */
    private static void fill(Activity add, String offer, String product, String mrp, String offerPrice, String pack, String qnt) {
        ((EditText) add.findViewById(R.id.offerEt)).setText(offer);
        ((EditText) add.findViewById(R.id.productEt)).setText(product);
        ((EditText) add.findViewById(R.id.mrpEt)).setText(mrp);
        ((EditText) add.findViewById(R.id.offerPriceEt)).setText(offerPrice);
        ((EditText) add.findViewById(R.id.packEt)).setText(pack);
        ((EditText) add.findViewById(R.id.qntEt)).setText(qnt);
    }

    private static int stateIndex(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((StateSpinnerDAO) spinner.getAdapter().getItem(i)).getStateName().equals(name)) {
                return i;
            }
        }
        // Returns -1 when no entry has that name. Unlike the city lookup, the caller does not wait
        // for a match before selecting.
        return -1;
    }

    private static int cityIndex(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((CitySpinnerDAO) spinner.getAdapter().getItem(i)).getCityName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String offers() {
        // The empty map means the count query needs no bound parameters.
        return backend.json(backend.query("SELECT COUNT(*) AS n FROM offer", Collections.emptyMap()));
    }
}
