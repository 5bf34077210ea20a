/*
 * Drives the stockist, medical rep, company and division list, search and detail screens under
 * Robolectric and checks the rows their RecyclerViews bind and the intents their clicks start.
 * Every test begins signed in as user 1 in Pune. The private helpers form one chain: start or
 * startWith builds and sets up a screen, list lays its RecyclerView out at a fixed size so rows
 * get bound, and shown brings a position into view. From there, row reads a bound row's text,
 * while clickRow and opens follow the intent a click started. Lists are read only after a waitFor
 * on their row count. Detail screens are built from the exact intent a row click produced, so the
 * extras a list passes are the ones the detail screen reads.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.CompDivListActivity;
import com.dalrarix.does.allmypharmacy.activity.CompanyListActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailCompanyActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailCompanyDivisionActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailMrActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailStockistActivity;
import com.dalrarix.does.allmypharmacy.activity.GenericListActivity;
import com.dalrarix.does.allmypharmacy.activity.ImagesListActivity;
import com.dalrarix.does.allmypharmacy.activity.MedicineListActivity;
import com.dalrarix.does.allmypharmacy.activity.MrListActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchCompanyActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchMrActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchStockistActivity;
import com.dalrarix.does.allmypharmacy.activity.StockistListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stockists, medical reps, companies and divisions, through the real screens and the stand-in. */
public class StockistMrCompanyTest extends BackendTestCase {

    /**
     * Runs before every test, so each screen starts from the same login values. The Pune rows
     * expected below, and the Mumbai or Nagpur rows reached through chooseCity, are asserted
     * against city id 1 being Pune in state 1.
     */
    @Before
    public void signedIn() {
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
        setting("login_state_id", "1");
        setting("login_state_name", "Maharashtra");
    }

    /**
     * Extras come in key, value pairs. For example, start(MrListActivity.class, "mr_state",
     * "category", "category_id", "1") puts two string extras. An odd count makes extras[i + 1]
     * throw ArrayIndexOutOfBoundsException on the last key. setup() takes the activity through
     * create, start and resume, so the screen's first request is already under way when this
     * returns.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * RecyclerView binds no rows until it is measured and laid out. Without this exact 1080x1920
     * pass, findViewHolderForAdapterPosition finds no holder. It is called again on every read, so
     * new data and scroll positions are laid out before rows are looked up.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /**
     * A missing adapter counts as 0 rows, so a waitFor can poll this before the screen has set its
     * adapter.
     */
    private static int count(Activity activity, int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row's text views, as bound. */
    private static String row(Activity activity, int id, int position) {
        // Joins the four text views with "|". An empty view leaves an empty field, as in "Apex
        // Biotech||020-29000005, 9827000005|Pune", where the company row's second field is blank.
        View item = shown(activity, id, position).itemView;
        return text(item, R.id.tradeNameTv) + "|" + text(item, R.id.tradeSubTv) + "|" + text(item, R.id.tradeNumberTv)
                + "|" + text(item, R.id.tradeCityTv);
    }

    /**
     * Takes either an Activity or a row View. Any other object fails the cast, as does an id whose
     * view is not a TextView.
     */
    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Waits for the first page, scrolls to its end and waits for the second. */
    private static void twoPages(Activity activity, int id, int first, int total) {
        // Waits for exactly the first page, then scrolls far past its end to reach the last row.
        // It then waits until the adapter holds total items and the last one has view type 0.
        // Checking the view type means a trailing item of another type cannot make up the count.
        // Example: first = 10, total = 14 passes once the four rows of the second page are in.
        waitFor(() -> count(activity, id) == first);
        list(activity, id).scrollBy(0, 20000);
        waitFor(() -> count(activity, id) == total && ((RecyclerView) activity.findViewById(id)).getAdapter().getItemViewType(total - 1) == 0);
    }

    /**
     * scrollToPosition only takes effect on the next layout, so list lays the view out again
     * before the holder is looked up. Otherwise the holder of a row that was off screen would not
     * be found.
     */
    private static RecyclerView.ViewHolder shown(Activity activity, int id, int position) {
        list(activity, id).scrollToPosition(position);
        return list(activity, id).findViewHolderForAdapterPosition(position);
    }

    /**
     * Clicks the bound row itself, not a child view, and returns nextStarted(), the intent that
     * click is expected to start.
     */
    private static Intent clickRow(Activity activity, int id, int position) {
        shown(activity, id, position).itemView.performClick();
        return nextStarted();
    }

    /** Picks a city in the choose-city popup. */
    private static void chooseCity(Activity activity, String city) {
        // The popup is whichever dialog was shown last, so this must run right after the button
        // click opens it. The city list may fill later, which is why there is a waitFor on its
        // adapter.
        activity.findViewById(R.id.chooseCityBtn).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView cities = popup.findViewById(R.id.moreCityLv);
        waitFor(() -> cities.getAdapter() != null);
        // Builds each row through getView with no recycled view and compares its city_text
        // exactly, case included. It then clicks that position, using the position also as the
        // item id.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            View v = cities.getAdapter().getView(i, null, cities);
            if (text(v, R.id.city_text).equals(city)) {
                cities.performItemClick(v, i, i);
                return;
            }
        }
        // Reached only when no row matched, so a city missing from the popup fails the test here.
        throw new AssertionError(city + " not offered");
    }

    /** Clicks a link of a detail screen and checks the screen it starts and the extras it gives. */
    private static Intent opens(Activity activity, int link, Class<?> screen, String... extras) {
        // Checks the started screen by class name and then each expected string extra, given as
        // key, value pairs as in start. The intent is returned so a test can build that screen
        // with startWith.
        activity.findViewById(link).performClick();
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], started.getStringExtra(extras[i]));
        }
        return started;
    }

    /**
     * Builds the screen from an intent a click produced, so it sees exactly the extras the
     * previous screen sent.
     */
    private static <T extends Activity> T startWith(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Only sets the text. Any search runs from the screen's own reaction to the change, which is
     * why callers wait or settle afterwards.
     */
    private static void search(Activity activity, int box, String text) {
        ((EditText) activity.findViewById(box)).setText(text);
    }

    @Test
    public void stockistsOfACategoryPage() {
        // With a first page of 10 and 14 rows in all, the second page holds 4. Names sort as text,
        // so "Stockist 9 Bafna Distributors" is last at position 13, after "Stockist 1", "Stockist
        // 10" to "Stockist 14" and "Stockist 2" to "Stockist 8".
        StockistListActivity screen = start(StockistListActivity.class, "stockist_state", "category", "category_id", "1");
        twoPages(screen, R.id.stoRecyclerView, 10, 14);
        assertEquals("Stockist 1 Shah Distributors|Manager 1|020-31000001, 9829000001|Pune", row(screen, R.id.stoRecyclerView, 0));
        assertTrue(row(screen, R.id.stoRecyclerView, 13).startsWith("Stockist 9 Bafna Distributors|"));
    }

    @Test
    public void stockistRowOpensItsDetailAndItsLinks() {
        StockistListActivity list = start(StockistListActivity.class, "stockist_state", "category", "category_id", "1");
        waitFor(() -> count(list, R.id.stoRecyclerView) == 10);
        // Position 1 is "Stockist 10 Chordia Distributors". "Stockist 1 " sorts first because a
        // space comes before the digit 0.
        Intent detailIntent = clickRow(list, R.id.stoRecyclerView, 1);
        assertEquals(DetailStockistActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailStockistActivity detail = startWith(DetailStockistActivity.class, detailIntent);
        assertEquals("Stockist 10 Chordia Distributors", text(detail, R.id.stcNameTv));
        assertEquals("020-31000010", text(detail, R.id.stcLandlineTv));
        assertEquals("9829000010", text(detail, R.id.stcMobTv));
        // The second mobile is expected with its leading ", " separator, while the view for a
        // third mobile is expected to be hidden.
        assertEquals(", 9829100010", text(detail, R.id.stcMobTv2));
        assertEquals(View.GONE, detail.findViewById(R.id.stcMobTv3).getVisibility());
        assertEquals("Manager 10", text(detail, R.id.stcLocationTv));
        assertEquals("Pune", text(detail, R.id.stocCityTv));

        opens(detail, R.id.stoMedicineCv, MedicineListActivity.class, "medicine_state", "stockist", "stc_id", "10");
        opens(detail, R.id.stoCompanyCv, CompanyListActivity.class, "company_state", "stockist", "stc_id", "10");
        opens(detail, R.id.stoDivCv, CompDivListActivity.class, "div_state", "stockist", "stc_id", "10");
        opens(detail, R.id.imagesCv, ImagesListActivity.class, "come_from", "stockist", "comman_id", "10");
        // This stockist opens no map. Only the "Location not found" toast is expected.
        detail.findViewById(R.id.geoLocationCv).performClick();
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        // The rep list is built from the very intent the link started, so it shows this stockist's
        // 3 reps. Row 2 is MR 11 Thorat of Trident Medicare.
        MrListActivity reps = startWith(MrListActivity.class, opens(detail, R.id.stoMrCv, MrListActivity.class, "mr_state", "stockist", "stc_id", "10"));
        waitFor(() -> count(reps, R.id.mrListRv) == 3);
        assertTrue(row(reps, R.id.mrListRv, 2).startsWith("MR 11 Thorat|Trident Medicare|"));
    }

    @Test
    public void stockistCitySwitchShowsTheOtherCitysStockists() {
        // The extra key is compny_id, the same spelling the company detail screen is expected to
        // pass for this state.
        StockistListActivity screen = start(StockistListActivity.class, "stockist_state", "company", "compny_id", "1");
        waitFor(() -> count(screen, R.id.stoRecyclerView) > 0);
        chooseCity(screen, "Mumbai");
        // Switching to Mumbai must replace the Pune rows: exactly 3 rows, the first Stockist 15
        // and the last in Mumbai.
        waitFor(() -> count(screen, R.id.stoRecyclerView) == 3);
        assertTrue(row(screen, R.id.stoRecyclerView, 0).startsWith("Stockist 15 "));
        assertTrue(row(screen, R.id.stoRecyclerView, 2).endsWith("|Mumbai"));
    }

    @Test
    public void stockistPagesOutliveFailuresAndCitySwitches() {
        StockistListActivity screen = start(StockistListActivity.class, "stockist_state", "category", "category_id", "1");
        failedPagesLeaveNoLoadingRow(screen, R.id.stoRecyclerView, 10, 14);
        // Picks the same city twice. twoPages first waits for exactly 10 rows, so this passes only
        // if each pick reloads from the first page rather than keeping or adding to the 14 rows
        // already shown.
        chooseCity(screen, "Pune");
        twoPages(screen, R.id.stoRecyclerView, 10, 14);
        chooseCity(screen, "Pune");
        twoPages(screen, R.id.stoRecyclerView, 10, 14);
        assertTrue(row(screen, R.id.stoRecyclerView, 13).startsWith("Stockist 9 Bafna Distributors|"));
    }

    @Test
    public void stockistSourceWithoutStockistsSaysSoAndOffersNoCity() {
        // Division 34 gives no stockists. The screen must say so with the toast below, offer no
        // city ("City Not Found") when asked, and keep an empty list.
        StockistListActivity screen = start(StockistListActivity.class, "stockist_state", "division", "div_id", "34");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No more Stockist found in this city\nPlease change your city", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.chooseCityBtn).performClick();
        waitFor(() -> "City Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(screen, R.id.stoRecyclerView));
    }

    @Test
    public void stockistSearchFindsByPartOfTheName() {
        StockistListActivity list = start(StockistListActivity.class, "stockist_state", "category", "category_id", "1");
        // The search card is only checked to start SearchStockistActivity. That screen is then
        // built separately with no extras.
        list.findViewById(R.id.stcSearchCv).performClick();
        assertEquals(SearchStockistActivity.class.getName(), nextStarted().getComponent().getClassName());

        SearchStockistActivity screen = start(SearchStockistActivity.class);
        // The lower-case part "agarw" must find "Agarwal", so the match ignores case and may sit
        // anywhere in the name.
        search(screen, R.id.searchEt, "agarw");
        waitFor(() -> count(screen, R.id.stoRecyclerView) == 1);
        assertTrue(row(screen, R.id.stoRecyclerView, 0).startsWith("Stockist 2 Agarwal Distributors|Manager 2|"));
        Intent detail = clickRow(screen, R.id.stoRecyclerView, 0);
        assertEquals(DetailStockistActivity.class.getName(), detail.getComponent().getClassName());
        // The row click passes the stockist's id and address as extras, so the detail screen needs
        // no further lookup to show them.
        assertEquals("2", detail.getStringExtra("stc_id"));
        assertEquals("Godown 2, Market Yard, Pune", detail.getStringExtra("stc_address"));
    }

    @Test
    public void stockistSearchShowsOnlyTheLastQueryAndOutlivesFailedPages() {
        SearchStockistActivity screen = start(SearchStockistActivity.class);
        // Two queries in a row. After settle only the second query's first page of 10 may remain,
        // not the 1 row of the first query added to it.
        search(screen, R.id.searchEt, "agarw");
        search(screen, R.id.searchEt, "distributors");
        settle();
        assertEquals(10, count(screen, R.id.stoRecyclerView));
        failedPagesLeaveNoLoadingRow(screen, R.id.stoRecyclerView, 10, 14);
        assertTrue(row(screen, R.id.stoRecyclerView, 0).startsWith("Stockist 1 Shah Distributors|"));
    }

    @Test
    public void repsOfACategoryPage() {
        // Same paging as for stockists: 10 rows, then 14, sorted by rep name as text, so "MR 9
        // Salunkhe" is last.
        MrListActivity screen = start(MrListActivity.class, "mr_state", "category", "category_id", "1");
        twoPages(screen, R.id.mrListRv, 10, 14);
        assertEquals("MR 1 Joshi|Sunrise Pharma|020-32000001, 9830000001|Pune", row(screen, R.id.mrListRv, 0));
        assertTrue(row(screen, R.id.mrListRv, 13).startsWith("MR 9 Salunkhe|"));
    }

    @Test
    public void repRowOpensItsDetailAndItsLinks() {
        MrListActivity list = start(MrListActivity.class, "mr_state", "category", "category_id", "1");
        waitFor(() -> count(list, R.id.mrListRv) == 10);
        // Position 4 is MR 13 Naik, after MR 1, MR 10, MR 11 and MR 12 in text order of the names.
        Intent detailIntent = clickRow(list, R.id.mrListRv, 4);
        assertEquals(DetailMrActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailMrActivity detail = startWith(DetailMrActivity.class, detailIntent);
        assertEquals("MR 13 Naik", text(detail, R.id.dMrNameTv));
        assertEquals("Coastal Remedies", text(detail, R.id.companyTv));
        assertEquals("020-32000013", text(detail, R.id.phoneNumTv));
        assertEquals("9830000013", text(detail, R.id.dMrMobileTv));
        assertEquals("Pune", text(detail, R.id.dMrCityTv));
        assertEquals("Maharashtra", text(detail, R.id.dMrStateTv));

        opens(detail, R.id.mrMedicineCv, MedicineListActivity.class, "medicine_state", "mr", "mr_id", "13");
        opens(detail, R.id.mrCompanyCv, CompanyListActivity.class, "company_state", "mr", "mr_id", "13");
        opens(detail, R.id.mrDivisionCv, CompDivListActivity.class, "div_state", "mr", "mr_id", "13");
        opens(detail, R.id.mrGenericCv, GenericListActivity.class, "generic_state", "mr", "mr_id", "13");
        StockistListActivity stockists = startWith(StockistListActivity.class,
                opens(detail, R.id.mrStockistCv, StockistListActivity.class, "stockist_state", "mr", "mr_id", "13"));
        waitFor(() -> count(stockists, R.id.stoRecyclerView) == 2);
        assertTrue(row(stockists, R.id.stoRecyclerView, 0).startsWith("Stockist 12 Mutha Distributors|"));
    }

    @Test
    public void repCitySwitchShowsTheOtherCitysReps() {
        MrListActivity screen = start(MrListActivity.class, "mr_state", "category", "category_id", "1");
        waitFor(() -> count(screen, R.id.mrListRv) == 10);
        chooseCity(screen, "Nagpur");
        waitFor(() -> count(screen, R.id.mrListRv) == 1);
        // A rep with a landline and three mobiles shows all four in the number field, joined by ",
        // ".
        assertEquals("MR 18 Shinde|Sunrise Pharma|020-32000018, 9830000018, 9830100018, 9830200018|Nagpur", row(screen, R.id.mrListRv, 0));
    }

    @Test
    public void repPagesOutliveFailuresAndCitySwitches() {
        MrListActivity screen = start(MrListActivity.class, "mr_state", "category", "category_id", "1");
        failedPagesLeaveNoLoadingRow(screen, R.id.mrListRv, 10, 14);
        chooseCity(screen, "Pune");
        twoPages(screen, R.id.mrListRv, 10, 14);
        chooseCity(screen, "Pune");
        twoPages(screen, R.id.mrListRv, 10, 14);
        assertTrue(row(screen, R.id.mrListRv, 13).startsWith("MR 9 Salunkhe|"));
    }

    @Test
    public void repSearchFindsByPartOfTheName() {
        MrListActivity list = start(MrListActivity.class, "mr_state", "category", "category_id", "1");
        list.findViewById(R.id.searchMrCv).performClick();
        assertEquals(SearchMrActivity.class.getName(), nextStarted().getComponent().getClassName());

        SearchMrActivity screen = start(SearchMrActivity.class);
        search(screen, R.id.searchMrEt, "deshm");
        waitFor(() -> count(screen, R.id.mrListRv) == 1);
        assertTrue(row(screen, R.id.mrListRv, 0).startsWith("MR 8 Deshmukh|Vital Drugs|"));
        assertEquals("8", clickRow(screen, R.id.mrListRv, 0).getStringExtra("mr_id"));
    }

    @Test
    public void repSearchShowsOnlyTheLastQueryAndOutlivesFailedPages() {
        SearchMrActivity screen = start(SearchMrActivity.class);
        search(screen, R.id.searchMrEt, "deshm");
        // "mr " with its trailing space matches the names starting "MR ", giving 15 rows in all,
        // against 14 for the category list.
        search(screen, R.id.searchMrEt, "mr ");
        settle();
        assertEquals(10, count(screen, R.id.mrListRv));
        failedPagesLeaveNoLoadingRow(screen, R.id.mrListRv, 10, 15);
        assertTrue(row(screen, R.id.mrListRv, 0).startsWith("MR 1 Joshi|"));
    }

    @Test
    public void companiesOfACategoryPage() {
        CompanyListActivity screen = start(CompanyListActivity.class, "company_state", "category", "category_id", "1");
        // Companies of category 1 fill 12 rows: 10, then 2. Row 0 is Apex Biotech, whose second
        // field is empty.
        twoPages(screen, R.id.cmpRecyclerView, 10, 12);
        assertEquals("Apex Biotech||020-29000005, 9827000005|Pune", row(screen, R.id.cmpRecyclerView, 0));
        assertTrue(row(screen, R.id.cmpRecyclerView, 11).startsWith("Zenith Remedies|"));
    }

    @Test
    public void companyPagesOutliveFailuresAndAnOfflineStartLeavesNoDialog() {
        CompanyListActivity screen = start(CompanyListActivity.class, "company_state", "category", "category_id", "1");
        failedPagesLeaveNoLoadingRow(screen, R.id.cmpRecyclerView, 10, 12);
        // With the network off, a freshly built company list must not leave its last dialog
        // showing.
        network(false);
        start(CompanyListActivity.class, "company_state", "category", "category_id", "1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void companyRowOpensItsDetailAndItsDivisions() {
        CompanyListActivity list = start(CompanyListActivity.class, "company_state", "category", "category_id", "1");
        waitFor(() -> count(list, R.id.cmpRecyclerView) == 10);
        // Row 0, Apex Biotech, carries company id 5, which every link of the detail screen below
        // is expected to pass on.
        Intent detailIntent = clickRow(list, R.id.cmpRecyclerView, 0);
        assertEquals(DetailCompanyActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailCompanyActivity detail = startWith(DetailCompanyActivity.class, detailIntent);
        assertEquals("Apex Biotech", text(detail, R.id.dCmpNameTv));
        assertEquals("020-29000005", text(detail, R.id.dCmplandLinelTv));
        assertEquals("9827000005", text(detail, R.id.dCmpmobileTv));
        assertEquals("Pune", text(detail, R.id.dcmpCityTv));

        opens(detail, R.id.cmpMedicineCv, MedicineListActivity.class, "medicine_state", "company", "company_id", "5");
        opens(detail, R.id.cmpStockistCv, StockistListActivity.class, "stockist_state", "company", "compny_id", "5");
        opens(detail, R.id.cmpMrCv, MrListActivity.class, "mr_state", "company", "company_id", "5");
        opens(detail, R.id.cmpGenericCv, GenericListActivity.class, "generic_state", "company", "company_id", "5");
        CompDivListActivity divisions = startWith(CompDivListActivity.class,
                opens(detail, R.id.cmpDivCv, CompDivListActivity.class, "div_state", "company", "company_id", "5"));
        waitFor(() -> count(divisions, R.id.divRecyclerView) == 2);
        // The division list built from the link shows the company's 2 divisions, with the company
        // name as the row's second field.
        assertEquals("Apex Biotech Care Division|Apex Biotech|020-30000052, 9828000052|Pune", row(divisions, R.id.divRecyclerView, 0));
    }

    @Test
    public void companySearchFindsByPartOfTheName() {
        CompanyListActivity list = start(CompanyListActivity.class, "company_state", "category", "category_id", "1");
        list.findViewById(R.id.searchComCv).performClick();
        assertEquals(SearchCompanyActivity.class.getName(), nextStarted().getComponent().getClassName());

        SearchCompanyActivity screen = start(SearchCompanyActivity.class);
        // Upper-case "PHARMA" finds 3 companies, so matching ignores case. Rows come back sorted
        // by name, so Sunrise Pharma, id 1, is last at position 2.
        search(screen, R.id.searchCmpEt, "PHARMA");
        waitFor(() -> count(screen, R.id.cmpRecyclerView) == 3);
        assertTrue(row(screen, R.id.cmpRecyclerView, 0).startsWith("Evergreen Pharma|"));
        assertTrue(row(screen, R.id.cmpRecyclerView, 2).startsWith("Sunrise Pharma|"));
        assertEquals("1", clickRow(screen, R.id.cmpRecyclerView, 2).getStringExtra("cmp_id"));
    }

    @Test
    public void companySearchWaitsForThreeLettersAndAnEmptyBoxListsAll() {
        SearchCompanyActivity screen = start(SearchCompanyActivity.class);
        // Two letters must start no search. After the main looper is idled, the list still has no
        // rows.
        search(screen, R.id.searchCmpEt, "Su");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(screen, R.id.cmpRecyclerView));
        // "Sunr" followed at once by an empty box must end with the first page of all companies:
        // 10 rows starting at Apex Biotech, not the Sunrise match.
        search(screen, R.id.searchCmpEt, "Sunr");
        search(screen, R.id.searchCmpEt, "");
        waitFor(() -> count(screen, R.id.cmpRecyclerView) == 10);
        assertTrue(row(screen, R.id.cmpRecyclerView, 0).startsWith("Apex Biotech|"));
    }

    @Test
    public void companySearchTappedTwiceListsOnceAndOutlivesFailedPages() {
        SearchCompanyActivity screen = start(SearchCompanyActivity.class);
        // Two taps on the search icon must give one first page of 10 rows, not 20.
        screen.findViewById(R.id.searchCmpIv).performClick();
        screen.findViewById(R.id.searchCmpIv).performClick();
        settle();
        assertEquals(10, count(screen, R.id.cmpRecyclerView));
        failedPagesLeaveNoLoadingRow(screen, R.id.cmpRecyclerView, 10, 15);
    }

    @Test
    public void divisionRowOpensItsDetailAndItsLinks() {
        CompDivListActivity list = start(CompDivListActivity.class, "div_state", "company", "company_id", "2");
        waitFor(() -> count(list, R.id.divRecyclerView) == 2);
        // Company 2 has 2 divisions. Row 1 is Medilife Labs Prime Division, id 3, which its links
        // pass on as div_id.
        Intent detailIntent = clickRow(list, R.id.divRecyclerView, 1);
        assertEquals(DetailCompanyDivisionActivity.class.getName(), detailIntent.getComponent().getClassName());
        DetailCompanyDivisionActivity detail = startWith(DetailCompanyDivisionActivity.class, detailIntent);
        assertEquals("Medilife Labs Prime Division", text(detail, R.id.dDivNameTv));
        assertEquals("Medilife Labs", text(detail, R.id.dComNameTv));
        assertEquals("020-30000021", text(detail, R.id.dDivLandlineTv));
        assertEquals("9828000021", text(detail, R.id.dMobileTv));
        assertEquals("Cardiac and diabetic range", text(detail, R.id.dDivRemarkTv));
        assertEquals("Pune", text(detail, R.id.dDivCityTv));
        assertEquals("Maharashtra", text(detail, R.id.dDivStateTv));

        opens(detail, R.id.divMedicineCv, MedicineListActivity.class, "medicine_state", "division", "div_id", "3");
        opens(detail, R.id.divCompCv, CompanyListActivity.class, "company_state", "division", "div_id", "3");
        opens(detail, R.id.divMrCv, MrListActivity.class, "mr_state", "division", "div_id", "3");
        opens(detail, R.id.divGenericCv, GenericListActivity.class, "generic_state", "division", "div_id", "3");
        StockistListActivity stockists = startWith(StockistListActivity.class,
                opens(detail, R.id.divStockistCv, StockistListActivity.class, "stockist_state", "division", "div_id", "3"));
        waitFor(() -> count(stockists, R.id.stoRecyclerView) == 2);
        assertTrue(row(stockists, R.id.stoRecyclerView, 1).startsWith("Stockist 2 Agarwal Distributors|"));
    }

    @Test
    public void divisionPagesOutliveFailures() {
        // Divisions of stockist 19 fill 12 rows: 10, then 2.
        CompDivListActivity screen = start(CompDivListActivity.class, "div_state", "stockist", "stc_id", "19");
        failedPagesLeaveNoLoadingRow(screen, R.id.divRecyclerView, 10, 12);
    }
}
