/*
 * Drives the medicine, generic, uses, substitute, type and category screens and the franchise
 * contacts under Robolectric, checking rows, extras, popups and toasts against counts read from
 * the backend. Screens are built by open, either from an intent captured by started after a click
 * or from alternating key/value extras. The list helpers work in a chain: rows waits for a first
 * page, settle lays the list out so its scroll listener can ask for more and waits until no
 * loading row is left, and row scrolls a position into view before reading its attached holder.
 * The @Before step stores a signed-in Pune user. paid adds the settings that the detail and uses
 * screens consult before they open stockists, uses or companies, or show a refusing popup.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.CategoryActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailGenericActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailMedicinesActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailUsesActivity;
import com.dalrarix.does.allmypharmacy.activity.FrenchIgcseActivity;
import com.dalrarix.does.allmypharmacy.activity.GenericListActivity;
import com.dalrarix.does.allmypharmacy.activity.MedicineListActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchGenericActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchMedicinesActivity;
import com.dalrarix.does.allmypharmacy.activity.SearchUsesActivity;
import com.dalrarix.does.allmypharmacy.activity.StockistListActivity;
import com.dalrarix.does.allmypharmacy.activity.SubtitudeActivity;
import com.dalrarix.does.allmypharmacy.activity.TypesActivity;
import com.dalrarix.does.allmypharmacy.activity.UsesListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/** Medicines, generics, uses, substitutes, types and categories, and the franchise contacts. */
public class MedicinesTest extends BackendTestCase {

    @Before
    public void signedIn() {
        // No paid status is stored here, and the tests that never call paid expect the free user's
        // popups.
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
        setting("login_state_id", "1");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the screen through create, start and resume, so its first request has been
        // made when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The extras must come as key/value pairs with an even count. For example, ("medicine_state",
     * "company", "company_id", "1") gives two extras.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return open(screen, intent);
    }

    /** Waits until the list shows at least n rows, lays it out and returns it. */
    private static RecyclerView rows(Activity a, int id, int n) {
        // The wait uses at least n, not exactly n, because more rows may already have arrived.
        RecyclerView rv = a.findViewById(id);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        // settle then lets the scroll listener fetch any further page that the first layout brings
        // into view.
        settle(rv);
        return rv;
    }

    /** Lays the list out (its scroll listener may ask for the next page) and waits until no loading row is left. */
    private static void settle(RecyclerView rv) {
        // The second layout after the wait attaches the rows that the new page added.
        layout(rv);
        waitFor(() -> loaded(rv));
        layout(rv);
    }

    private static void layout(RecyclerView rv) {
        // Uses a fixed 1080x1920 viewport so the rows on screen, and therefore the scroll
        // listener's decision, are the same on every run.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** The last row is a medicine, not the loading row. */
    private static boolean loaded(RecyclerView rv) {
        // The adapter must already be set. An empty adapter counts as not loaded, so waitFor keeps
        // waiting until a row arrives.
        int n = rv.getAdapter().getItemCount();
        return n > 0 && rv.getAdapter().getItemViewType(n - 1) == 0;
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns only attached holders, so the position is
        // scrolled into view and laid out first. Scrolling near the end can also fetch the next
        // page.
        rv.scrollToPosition(position);
        settle(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int count(String sql) {
        // The SQL must name its count column n, as every caller's COUNT(*) AS n does.
        // String.valueOf before parseInt accepts the count whether it comes back as a number or as
        // text.
        return Integer.parseInt(String.valueOf(backend.query(sql, Collections.emptyMap()).get(0).get("n")));
    }

    private static void paid(String remdays, String pkgDevice) {
        // remdays "0" stands for used-up paid days. A pkg_device_id other than the logged device
        // "dev-1" stands for another device, as expiredOrOtherDevicePaidUserIsRefused uses both.
        setting("paid_status", "Yes");
        setting("remdays_status", remdays);
        setting("log_device_id", "dev-1");
        setting("pkg_device_id", pkgDevice);
    }

    private static Dialog popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if no dialog was ever shown, or if the latest one is already dismissed.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    private static Intent started(Class<?> screen) {
        Intent i = nextStarted();
        // Comparing class names gives a readable expected-versus-actual message when the wrong
        // screen starts.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void typesOpenCategoriesWhoseRowOpensTheListOfThatKind() {
        TypesActivity types = open(TypesActivity.class);
        // The medicine card skips the category screen and goes straight to the medicine list of
        // category 1.
        types.findViewById(R.id.tMedicineCv).performClick();
        Intent medicines = started(MedicineListActivity.class);
        assertEquals("category", medicines.getStringExtra("medicine_state"));
        assertEquals("1", medicines.getStringExtra("category_id"));

        types.findViewById(R.id.tGenericCv).performClick();
        CategoryActivity categories = open(CategoryActivity.class, started(CategoryActivity.class));
        // The category screen exposes the chosen kind as a static field, which the test reads
        // directly.
        assertEquals("generic", CategoryActivity.categoryString);
        assertEquals("Generic", text(categories.getWindow().getDecorView(), R.id.categoryBackTv));
        ListView list = categories.findViewById(R.id.categoryLv);
        // Generics have three categories; the list's adapter fills asynchronously, so the count is
        // awaited.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Row 0's view is passed in as the convertView for row 1. A view reused by the adapter
        // must show Ayurvedic, not row 0's name.
        View ayurvedic = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // a re-bound row
        assertEquals("Ayurvedic", text(ayurvedic, R.id.nameTv));
        ayurvedic.findViewById(R.id.categoryCv).performClick();
        Intent generics = started(GenericListActivity.class);
        // Ayurvedic is category 2, and the generic list receives that id with the "category"
        // state.
        assertEquals("2", generics.getStringExtra("category_id"));
        assertEquals("category", generics.getStringExtra("generic_state"));

        GenericListActivity genericList = open(GenericListActivity.class, generics);
        RecyclerView rv = rows(genericList, R.id.medicinesRv, 2);
        // Category 2 has exactly two generics, so no second page follows.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Ashwagandha", text(row(rv, 0), R.id.genericNameTv));
    }

    @Test
    public void medicineListPagesAndItsRowOpensTheDetailWithItsNineExtras() {
        MedicineListActivity list = open(MedicineListActivity.class, "medicine_state", "company", "company_id", "1");
        // Company 1 has 12 medicines: a page of 10, then 2 more once row 9 is reached, then an
        // empty page reported by a toast.
        RecyclerView rv = rows(list, R.id.medicinesRv, 10);
        rv.scrollToPosition(9);
        settle(rv);
        assertEquals(12, rv.getAdapter().getItemCount());
        rv.scrollToPosition(11);
        settle(rv);
        assertEquals("More Data Not Found", ShadowToast.getTextOfLatestToast());
        // The empty third page adds nothing and leaves no loading row.
        assertEquals(12, rv.getAdapter().getItemCount());

        row(rv, 11).findViewById(R.id.medicineCv).performClick();
        Intent detail = started(DetailMedicinesActivity.class);
        String id = detail.getStringExtra("medi_id");
        // The expected extras are read from the backend by the id in the intent, so the check
        // holds for whichever medicine ends up at row 11. The id is parsed as an int before it is
        // joined into the SQL.
        java.util.Map<String, Object> m = backend.query("SELECT m.medicinename, m.mrp, m.pack, m.primaryuse, m.genericformula, m.mcompanyid,"
                + " co.companyname, d.divisionname FROM medicine m JOIN company co ON co.mcompanyid = m.mcompanyid"
                + " JOIN division d ON d.divisionid = m.divisionid WHERE m.medicineid = " + Integer.parseInt(id), Collections.emptyMap()).get(0);
        assertEquals("1", detail.getStringExtra("company_id"));
        assertEquals(m.get("medicinename"), detail.getStringExtra("medi_name"));
        assertEquals(m.get("mrp"), detail.getStringExtra("medi_price"));
        assertEquals(m.get("pack"), detail.getStringExtra("medi_pack"));
        assertEquals(m.get("primaryuse"), detail.getStringExtra("primary_use"));
        assertEquals(m.get("genericformula"), detail.getStringExtra("generic_formula"));
        assertEquals(m.get("companyname"), detail.getStringExtra("medi_company"));
        assertEquals(m.get("divisionname"), detail.getStringExtra("medi_division"));

        DetailMedicinesActivity dm = open(DetailMedicinesActivity.class, detail);
        // The price is shown after the rupee sign and one space.
        assertEquals("\u20b9 " + m.get("mrp"), text(dm.getWindow().getDecorView(), R.id.mediPriceTv));
        assertEquals(m.get("companyname"), text(dm.getWindow().getDecorView(), R.id.mediCompanyTv));
    }

    @Test
    public void medicineListInlineSearchReplacesTheRows() throws InterruptedException {
        MedicineListActivity list = open(MedicineListActivity.class, "medicine_state", "category", "category_id", "1");
        RecyclerView rv = rows(list, R.id.medicinesRv, 10);
        ((EditText) list.findViewById(R.id.searchEt)).setText("glucorex");
        // the search starts 1 s after typing stops, and only once the wall clock shows 0.5 s since the last edit
        Thread.sleep(600);
        // idleFor advances the main looper's clock by 1 s, so the delayed search runs. The real
        // 600 ms sleep covers the wall-clock check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The search matches names by prefix, and the expected count comes from the same prefix in
        // SQL.
        waitFor(() -> rv.getAdapter().getItemCount() == count("SELECT COUNT(*) AS n FROM medicine WHERE medicinename LIKE 'Glucorex%'"));
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            assertTrue(text(row(rv, i), R.id.medicineNameTv).startsWith("Glucorex"));
        }
    }

    @Test
    public void medicinePagesOutliveFailuresAndAShortSearchPagesItsOwnResults() throws InterruptedException {
        // Company 1's 12 medicines exercise failures on a full page of 10 and on the last 2.
        failedPagesLeaveNoLoadingRow(open(MedicineListActivity.class, "medicine_state", "company", "company_id", "1"),
                R.id.medicinesRv, 10, 12);

        MedicineListActivity list = open(MedicineListActivity.class, "medicine_state", "category", "category_id", "1");
        RecyclerView rv = rows(list, R.id.medicinesRv, 10);
        ((EditText) list.findViewById(R.id.searchEt)).setText("pl");
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        settle(rv);
        // The search results page as well: reaching row 9 fetches a second page, giving 20.
        assertEquals(20, rv.getAdapter().getItemCount());
        for (int i = 0; i < 20; i++) {
            assertTrue(text(row(rv, i), R.id.medicineNameTv).contains(" Plus "));
        }

        SearchMedicinesActivity search = open(SearchMedicinesActivity.class);
        ((EditText) search.findViewById(R.id.searchMedicinEt)).setText("plus");
        search.findViewById(R.id.searchMedIv).performClick();
        // The search screen's "plus" results page the same way, 10 and then 20.
        failedPagesLeaveNoLoadingRow(search, R.id.medicineSrcRv, 10, 20);
    }

    @Test
    public void medicineAdvertLinkWithoutASchemeOpensAsAWebPage() {
        MedicineListActivity list = open(MedicineListActivity.class, "medicine_state", "company", "company_id", "1");
        // Row 0 of company 1 leads to the medicine whose advert is checked.
        row(rows(list, R.id.medicinesRv, 10), 0).findViewById(R.id.medicineCv).performClick();
        DetailMedicinesActivity dm = open(DetailMedicinesActivity.class, started(DetailMedicinesActivity.class));
        settle();
        dm.findViewById(R.id.advIv).performClick();
        TextView link = popup().findViewById(R.id.linkTv);
        assertEquals("www.example.com/ad5", link.getText().toString());
        link.performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com/ad5", web.getDataString());
    }

    @Test
    public void stockistMedicinesPageThroughTheServerCursor() {
        // Counts the medicines in every division that stockist 1 carries.
        int all = count("SELECT COUNT(*) AS n FROM medicine WHERE divisionid IN (SELECT divisionid FROM stockist_division WHERE stockistid = 1)");
        MedicineListActivity list = open(MedicineListActivity.class, "medicine_state", "stockist", "stc_id", "1");
        RecyclerView rv = rows(list, R.id.medicinesRv, 10);
        // Three scrolls to the last row load every page of this data set. The count assertion
        // below fails if any page is missing.
        for (int page = 0; page < 3; page++) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            settle(rv);
        }
        assertEquals(all, rv.getAdapter().getItemCount());
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < all; i++) {
            names.add(text(row(rv, i), R.id.medicineNameTv));
        }
        // Distinct names equal to the count show that no page repeated rows, given that names are
        // unique.
        assertEquals(all, names.size());
    }

    @Test
    public void searchMedicinesNeedsThreeCharactersThenLists() {
        SearchMedicinesActivity search = open(SearchMedicinesActivity.class);
        EditText box = search.findViewById(R.id.searchMedicinEt);
        box.setText("am");
        // The search action with two letters sets an error on the box instead of searching.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter minimum three character for search!", String.valueOf(box.getError()));

        box.setText("amlo");
        search.findViewById(R.id.searchMedIv).performClick();
        RecyclerView rv = rows(search, R.id.medicineSrcRv, 1);
        // The match ignores case and position; for example, "amlo" counts "Amlopress 5".
        assertEquals(count("SELECT COUNT(*) AS n FROM medicine WHERE LOWER(medicinename) LIKE '%amlo%'"),
                rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.medicineCv).performClick();
        assertTrue(started(DetailMedicinesActivity.class).getStringExtra("medi_name").startsWith("Amlopress"));
    }

    private DetailMedicinesActivity medicineDetail() {
        // Builds a new detail screen each time with the extras a list row would pass for medicine
        // 5 of company 1. Building it fresh means the paid settings in force at creation are the
        // ones applied.
        return open(DetailMedicinesActivity.class, "medi_id", "5", "company_id", "1", "medi_name", "Amlopress 5",
                "medi_price", "205.00", "medi_company", "Sunrise Pharma", "medi_division", "Sunrise Pharma Care Division");
    }

    @Test
    public void unpaidUserGetsTheContactPopupWhoseButtonOpensTheFranchises() {
        DetailMedicinesActivity dm = medicineDetail();
        // An unpaid user gets the free-trial popup instead of the stockist list.
        dm.findViewById(R.id.stockistCv).performClick();
        Dialog d = popup();
        assertTrue(text(d.getWindow().getDecorView(), R.id.msgTv).startsWith("For free trial version"));
        d.findViewById(R.id.contactButton).performClick();
        started(FrenchIgcseActivity.class);
        // Opening the franchises also closes the popup.
        assertTrue(!d.isShowing());
    }

    @Test
    public void paidUserOnTheBoundDeviceOpensTheStockistsOfTheMedicine() {
        // Thirty paid days left, on the device this login is bound to.
        paid("30", "dev-1");
        DetailMedicinesActivity dm = medicineDetail();
        dm.findViewById(R.id.stockistCv).performClick();
        Intent i = started(StockistListActivity.class);
        assertEquals("5", i.getStringExtra("medicine_id"));
        assertEquals("1", i.getStringExtra("compny_id"));
        assertEquals("medicines", i.getStringExtra("stockist_state"));
        // The paid path must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView stockists = open(StockistListActivity.class, i).findViewById(R.id.stoRecyclerView);
        waitFor(() -> stockists.getAdapter() != null && stockists.getAdapter().getItemCount() > 0);
    }

    @Test
    public void expiredOrOtherDevicePaidUserIsRefused() {
        paid("0", "dev-1");
        DetailMedicinesActivity dm = medicineDetail();
        // With no days left, the company name is hidden from the start, and the company card
        // refuses with a popup.
        assertEquals(View.GONE, dm.findViewById(R.id.mediCompanyTv).getVisibility());
        dm.findViewById(R.id.companyCv).performClick();
        assertTrue(text(popup().getWindow().getDecorView(), R.id.msgTv).startsWith("Your paid days complete"));

        // With days left on another device, the company name shows, but the MR card refuses.
        paid("30", "dev-2");
        dm = medicineDetail();
        assertEquals("Sunrise Pharma", text(dm.getWindow().getDecorView(), R.id.mediCompanyTv));
        dm.findViewById(R.id.mrCardView).performClick();
        assertTrue(text(popup().getWindow().getDecorView(), R.id.msgTv).startsWith("You are already login another device"));
        // Neither refusal may start any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void genericRowOpensItsDetailWhoseLinksListItsMedicines() {
        GenericListActivity list = open(GenericListActivity.class, "generic_state", "category", "category_id", "1");
        RecyclerView rv = rows(list, R.id.medicinesRv, 10);
        // Category 1's first generic is Amlodipine, id 5, whose detail text travels as
        // "generic_detail".
        assertEquals("Amlodipine", text(row(rv, 0), R.id.genericNameTv));
        row(rv, 0).findViewById(R.id.genericCv).performClick();
        Intent detail = started(DetailGenericActivity.class);
        assertEquals("5", detail.getStringExtra("generic_id"));
        assertEquals("Amlodipine", detail.getStringExtra("generic_name"));
        assertEquals("Calcium channel blocker", detail.getStringExtra("generic_detail"));

        DetailGenericActivity dg = open(DetailGenericActivity.class, detail);
        assertEquals("Calcium channel blocker", text(dg.getWindow().getDecorView(), R.id.genericDetailTv));
        // The combination card lists the medicines that pair the generic with another, all named
        // with " Plus ".
        dg.findViewById(R.id.genCombinationCv).performClick();
        Intent comb = started(MedicineListActivity.class);
        assertEquals("combGeneric", comb.getStringExtra("medicine_state"));
        MedicineListActivity meds = open(MedicineListActivity.class, comb);
        RecyclerView mrv = rows(meds, R.id.medicinesRv, 1);
        for (int i = 0; i < mrv.getAdapter().getItemCount(); i++) {
            assertTrue(text(row(mrv, i), R.id.medicineNameTv).contains(" Plus "));
        }
    }

    @Test
    public void genericSearchKeepsTheCategoryOfItsList() {
        // Category 2's search must receive category 2 from its list, where "pha" matches only
        // Triphala.
        GenericListActivity list = open(GenericListActivity.class, "generic_state", "category", "category_id", "2");
        list.findViewById(R.id.searchCv).performClick();
        Intent i = started(SearchGenericActivity.class);
        assertEquals("2", i.getStringExtra("category_id"));
        SearchGenericActivity search = open(SearchGenericActivity.class, i);
        ((EditText) search.findViewById(R.id.searchGenericEt)).setText("pha");
        RecyclerView rv = rows(search, R.id.genericRv, 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Triphala", text(row(rv, 0), R.id.genericNameTv));
    }

    @Test
    public void genericSearchFromACompanyListSearchesAllCategories() {
        // A list opened by company hands its search no category limit, so Arnica Montana is found
        // across categories.
        GenericListActivity list = open(GenericListActivity.class, "generic_state", "company", "company_id", "1");
        rows(list, R.id.medicinesRv, 1);
        list.findViewById(R.id.searchCv).performClick();
        SearchGenericActivity search = open(SearchGenericActivity.class, started(SearchGenericActivity.class));
        ((EditText) search.findViewById(R.id.searchGenericEt)).setText("arnica");
        RecyclerView rv = rows(search, R.id.genericRv, 1);
        assertEquals("Arnica Montana", text(row(rv, 0), R.id.genericNameTv));
    }

    @Test
    public void genericPagesOutliveFailuresAndTheSearchShowsOnlyTheLastQuery() {
        failedPagesLeaveNoLoadingRow(open(GenericListActivity.class, "generic_state", "category", "category_id", "1"),
                R.id.medicinesRv, 10, 14);

        SearchGenericActivity search = open(SearchGenericActivity.class);
        EditText box = search.findViewById(R.id.searchGenericEt);
        box.setText("para");
        // Two texts are typed back to back, and only the last one's rows may show. "para" results
        // must not replace "triphala".
        box.setText("triphala");
        settle();
        RecyclerView rv = rows(search, R.id.genericRv, 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Triphala", text(row(rv, 0), R.id.genericNameTv));
        box.setText("");
        // An emptied box lists all 17 generics, paged 10 and then 7.
        failedPagesLeaveNoLoadingRow(search, R.id.genericRv, 10, 17);
    }

    @Test
    public void usesRowIsRefusedUnpaidAndOpensItsDetailPaid() {
        UsesListActivity list = open(UsesListActivity.class, "uses_state", "category", "category_id", "1");
        RecyclerView rv = rows(list, R.id.usesRv, 10);
        assertEquals("Acidity", text(row(rv, 0), R.id.usesNameTv));
        // Unpaid, the uses row shows the contact popup instead of its detail.
        row(rv, 0).findViewById(R.id.usesCv).performClick();
        Dialog d = popup();
        d.findViewById(R.id.contactButton).performClick();
        started(FrenchIgcseActivity.class);

        paid("30", "dev-1");
        // The same list, without being rebuilt, now opens the detail, so the row reads the paid
        // settings at click time.
        row(rv, 0).findViewById(R.id.usesCv).performClick();
        Intent detail = started(DetailUsesActivity.class);
        assertEquals("Acidity", detail.getStringExtra("uses_name"));
        DetailUsesActivity du = open(DetailUsesActivity.class, detail);
        du.findViewById(R.id.usesMedicineCv).performClick();
        MedicineListActivity meds = open(MedicineListActivity.class, started(MedicineListActivity.class));
        RecyclerView mrv = rows(meds, R.id.medicinesRv, 1);
        // The medicines of a use are those whose primaryuse equals it, counted in SQL.
        assertEquals(count("SELECT COUNT(*) AS n FROM medicine WHERE primaryuse = 'Acidity'"), mrv.getAdapter().getItemCount());
        row(mrv, 0).findViewById(R.id.medicineCv).performClick();
        assertEquals("Acidity", started(DetailMedicinesActivity.class).getStringExtra("primary_use"));
    }

    @Test
    public void usesSearchListsMatchesAndClearingListsAllAgain() {
        UsesListActivity list = open(UsesListActivity.class, "uses_state", "category", "category_id", "1");
        list.findViewById(R.id.usesSearchCv).performClick();
        SearchUsesActivity search = open(SearchUsesActivity.class, started(SearchUsesActivity.class));
        EditText box = search.findViewById(R.id.searchUsesEt);
        box.setText("infection");
        // "infection" matches two uses.
        RecyclerView rv = rows(search, R.id.usesRv, 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        box.setText("");
        // An emptied box brings back the first page of all uses.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }

    @Test
    public void usesPagesOutliveFailuresAndTheSearchShowsOnlyTheLastQuery() {
        failedPagesLeaveNoLoadingRow(open(UsesListActivity.class, "uses_state", "category", "category_id", "1"),
                R.id.usesRv, 10, 14);

        // Opened with category 1 directly, as the list's search card would open it.
        SearchUsesActivity search = open(SearchUsesActivity.class, "category_id", "1");
        EditText box = search.findViewById(R.id.searchUsesEt);
        box.setText("infection");
        box.setText("fever");
        settle();
        RecyclerView rv = rows(search, R.id.usesRv, 1);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Fever", text(row(rv, 0), R.id.usesNameTv));
        box.setText("");
        // Cleared, the search pages category 1's 14 uses like the list.
        failedPagesLeaveNoLoadingRow(search, R.id.usesRv, 10, 14);
    }

    @Test
    public void substitutesShareTheFormulaAndOpenTheirDetail() {
        SubtitudeActivity subs = open(SubtitudeActivity.class, "subtitude_state", "medicine", "compny_id", "1", "medicine_id", "1");
        RecyclerView rv = rows(subs, R.id.subtitudeRv, 1);
        // Substitutes are the other medicines with medicine 1's formula. Only the first page of at
        // most 10 is loaded, hence the min.
        int n = count("SELECT COUNT(*) AS n FROM medicine WHERE medicineid <> 1"
                + " AND genericformula = (SELECT genericformula FROM medicine WHERE medicineid = 1)");
        assertEquals(Math.min(n, 10), rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertTrue(text(first, R.id.subNameTv).startsWith("Febrinil"));
        first.findViewById(R.id.subtitudeCv).performClick();
        Intent detail = started(DetailMedicinesActivity.class);
        // A substitute is never the medicine itself, yet it shares its Paracetamol formula.
        assertNotEquals("1", detail.getStringExtra("medi_id"));
        assertEquals("Paracetamol", detail.getStringExtra("generic_formula"));
    }

    @Test
    public void substitutePageAskedForOfflineLeavesNoLoadingRow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitudeActivity.class)
                .putExtra("subtitude_state", "medicine").putExtra("compny_id", "1").putExtra("medicine_id", "1");
        // Only create runs here, so the network can be switched off between the first request and
        // the first layout.
        ActivityController<SubtitudeActivity> screen = Robolectric.buildActivity(SubtitudeActivity.class, intent).create();
        network(false); // the first page is asked for; the short list asks for the next at its first layout, once shown
        SubtitudeActivity subs = screen.start().postCreate(null).resume().visible().get();
        RecyclerView rv = subs.findViewById(R.id.subtitudeRv);
        waitFor(() -> rv.getAdapter() != null);
        // This first layout makes the short list ask for its next page while offline.
        layout(rv);
        waitFor(() -> "Network is not available".equals(ShadowToast.getTextOfLatestToast()) && loaded(rv));
        // The first page's 2 rows remain, and no loading row is left behind by the failed page.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void franchisesOfTheCityCanBeCalled() {
        // Granting CALL_PHONE lets the call intent start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FrenchIgcseActivity screen = open(FrenchIgcseActivity.class);
        // Pune has three franchises.
        RecyclerView rv = rows(screen, R.id.frenchRv, 3);
        assertEquals(3, rv.getAdapter().getItemCount());
        View second = row(rv, 1);
        assertTrue(text(second, R.id.frenchNameTv).contains("Pune"));
        assertEquals(View.VISIBLE, second.findViewById(R.id.contactNumTwoTv).getVisibility());
        // Only the second franchise has a second number, so only its second-number view is
        // visible.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.contactNumTwoTv).getVisibility());
        second.findViewById(R.id.personNumTv).performClick();
        ((android.support.v7.app.AlertDialog) popup()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work, so the call intent has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed number is the second franchise's contact number, as a tel: URI.
        assertEquals("tel:9831000002", call.getDataString());
    }
}
