/*
 * Drives the app's profile, notification and add-data screens under Robolectric and checks both
 * what the screens show and what the backend holds afterwards. Each test starts from the login
 * values written in the @Before method and usually opens its screen by clicking a home entry. It
 * then takes the Intent that click started from nextStarted and builds the next activity from that
 * Intent, so extras pass along the same chain the app uses. Results are read back from the
 * widgets, from SQL counts on the backend, or by posting the same list actions over HTTP and
 * searching the JSON reply for the added row.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.AddCompanyActivity;
import com.dalrarix.does.allmypharmacy.activity.AddDataCategoryActivity;
import com.dalrarix.does.allmypharmacy.activity.AddDivisionActivity;
import com.dalrarix.does.allmypharmacy.activity.AddMedicineActivity;
import com.dalrarix.does.allmypharmacy.activity.DetailNotificationActivity;
import com.dalrarix.does.allmypharmacy.activity.EditProfileActivity;
import com.dalrarix.does.allmypharmacy.activity.HomeActivity;
import com.dalrarix.does.allmypharmacy.activity.NotificationActivity;
import com.dalrarix.does.allmypharmacy.activity.ProfileActivity;
import com.dalrarix.does.allmypharmacy.activity.WenViewActivity;
import com.dalrarix.does.allmypharmacy.adapter.InboxAdapter;
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.CmpSpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.InboxDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.Function;

/** The profile, the notifications and adding a company, division or medicine. */
public class ProfileNotificationAddDataTest extends BackendTestCase {

    /**
     * Runs before every test and writes login settings for user 1 in city 1. Tests that need
     * another user overwrite these values in their own body, as the paid-user test does with user
     * 2.
     */
    @Before
    public void signedInInPune() {
        setting("login_user_id", "1");
        setting("login_city_id", "1");
        setting("login_city", "Pune");
        setting("login_state_id", "1");
        // granted at home's first ask, so no permission screen comes between the started screens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * Reads a TextView's current text by id. A wrong id fails the test loudly: a view that is not
     * a TextView throws ClassCastException, and a missing view throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same as the Activity overload, but for views outside an activity's hierarchy, such as a view
     * holder's itemView bound by hand.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * setText replaces the whole value at once instead of appending to what the field already
     * held.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The query must return a first row with a column aliased n, as in SELECT COUNT(*) AS n.
     * String.valueOf lets the count parse whatever numeric type the backend hands back.
     */
    private static int count(String sql) {
        return Integer.parseInt(String.valueOf(backend.query(sql, Collections.emptyMap()).get(0).get("n")));
    }

    /** Posts an action to the stand-in, as the list screens do, and returns its reply. */
    private static String post(String... kv) throws Exception {
        // kv holds keys and values alternately, so an odd length throws
        // ArrayIndexOutOfBoundsException at kv[i + 1]. Only values are URL-encoded; keys go in as
        // they are. For example, ("action", "allcompany", "from", "0") becomes
        // action=allcompany&from=0.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + "/amp/json_backend.php").openConnection();
        c.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream, or the connection refuses to send a
        // request body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The \A delimiter matches only at the start of input, so next() returns the whole reply
        // as one token. An empty reply would make next() throw NoSuchElementException.
        try (InputStream in = c.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Picks the row named so once the spinner holds it, and lets the selection reach the screen. */
    private static void select(Spinner spinner, String name, Function<Object, String> nameOf) {
        // A one-element array lets the lambda record the index, since a lambda can only capture
        // effectively final locals; -1 means the name has not been found yet.
        int[] at = {-1};
        waitFor(() -> {
            // The adapter is null-checked and rescanned on every check because the spinner's rows
            // may not have arrived yet. If several rows share the name, the last one wins.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (nameOf.apply(spinner.getAdapter().getItem(i)).equals(name)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        spinner.setSelection(at[0]);
        // the spinner tells its listener on the next layout pass
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Default for company spinners: each row is read as a CmpSpinnerDAO, so a spinner holding any
     * other row type throws ClassCastException.
     */
    private static void select(Spinner spinner, String name) {
        select(spinner, name, o -> ((CmpSpinnerDAO) o).getCmpName());
    }

    /** Opens the screen a home entry starts. */
    private static <T extends Activity> T fromHome(int entryId, Class<T> screen) {
        // Builds a fresh home screen on every call. setup() takes it through create, start and
        // resume, so its click listeners exist before performClick.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        home.findViewById(entryId).performClick();
        // Checking the started class name fails the test right here if the entry opened a
        // different screen.
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The target is built from the started Intent itself, so any extras the home screen put in
        // reach the new activity.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Add data from home: the categories from medcategory; the first (Allopathic) opens the kind's form. */
    private static Activity openAddForm(int entryId, Class<? extends Activity> form) {
        AddDataCategoryActivity list = fromHome(entryId, AddDataCategoryActivity.class);
        ListView lv = list.findViewById(R.id.categoryLv);
        // The wait ends only at exactly three categories. Any other count keeps it waiting instead
        // of failing at this line.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // With a null convertView, getView inflates and binds a new row. This lets row 0 be
        // checked and clicked without laying out the ListView.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Allopathic", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        row.findViewById(R.id.categoryCv).performClick();
        Intent started = nextStarted();
        assertEquals(form.getName(), started.getComponent().getClassName());
        // The id of the first category travels as the string extra "1", and the form is built from
        // that same Intent.
        assertEquals("1", started.getStringExtra("category_id"));
        return Robolectric.buildActivity(form, started).setup().get();
    }

    @Test
    public void profileShowsTheUsersValuesAndNoEditWhenUnpaid() {
        // The @Before settings write no paid_status, and under those settings the edit entry must
        // be GONE.
        ProfileActivity p = fromHome(R.id.homeProfileTv, ProfileActivity.class);
        // The profile values arrive after setup, so the test waits for the name before reading the
        // other fields.
        waitFor(() -> text(p, R.id.profileNameTv).equals("Ramesh Kulkarni"));
        assertEquals("9000000001", text(p, R.id.mobileNumTv));
        assertEquals("Kulkarni Medicals", text(p, R.id.firmNameTv));
        assertEquals("Shop 5, Deccan, Pune", text(p, R.id.addressTv));
        assertEquals("020-25500001", text(p, R.id.landLineTv));
        assertEquals("Maharashtra", text(p, R.id.stateTv));
        assertEquals("Pune", text(p, R.id.cityTv));
        assertEquals(View.GONE, p.findViewById(R.id.editLayout).getVisibility());
    }

    @Test
    public void paidUserEditsProfileAndSeesItSaved() {
        // Overwrites the @Before user with user 2 and writes the paid and remaining-days settings
        // under which the edit entry must be visible.
        setting("login_user_id", "2");
        setting("paid_status", "Yes");
        setting("remdays_status", "30");
        ProfileActivity p = fromHome(R.id.homeProfileTv, ProfileActivity.class);
        assertEquals(View.VISIBLE, p.findViewById(R.id.editLayout).getVisibility());
        p.findViewById(R.id.editLayout).performClick();
        Intent edit = nextStarted();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());

        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        Spinner city = e.findViewById(R.id.profileCitySpinner);
        // Waits until the city spinner has loaded and shows the user's stored city before any
        // field is changed.
        waitFor(() -> city.getSelectedItem() != null && ((CitySpinnerDAO) city.getSelectedItem()).getCityName().equals("Mumbai"));
        assertEquals("Suresh Patel", text(e, R.id.nameEt));
        type(e, R.id.firmNameEt, "Patel Pharma Plus");
        type(e, R.id.landLineEt, "022-24000002");
        // City rows are CitySpinnerDAO, so this call passes its own name reader instead of the
        // company default.
        select(city, "Nagpur", o -> ((CitySpinnerDAO) o).getCityName());
        e.findViewById(R.id.saveButton).performClick();

        // Saving must start the profile screen again and finish the edit screen.
        Intent back = nextStarted();
        assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(e.isFinishing());
        // A new profile screen built from that Intent must read the saved values back, so these
        // checks cover the stored data and not the edit form.
        ProfileActivity fresh = Robolectric.buildActivity(ProfileActivity.class, back).setup().get();
        waitFor(() -> text(fresh, R.id.firmNameTv).equals("Patel Pharma Plus"));
        assertEquals("Suresh Patel", text(fresh, R.id.profileNameTv));
        assertEquals("022-24000002", text(fresh, R.id.landLineTv));
        assertEquals("Nagpur", text(fresh, R.id.cityTv));
    }

    @Test
    public void notificationsListNewestFirstAndPageOnScrolling() {
        NotificationActivity n = fromHome(R.id.homeNotificationTv, NotificationActivity.class);
        RecyclerView rv = n.findViewById(R.id.commentRv);
        failedPagesLeaveNoLoadingRow(n, R.id.commentRv, 10, 16);
        // Scrolls back to the top and forces a 1080x1920 measure and layout.
        // findViewHolderForAdapterPosition only returns holders that have been laid out, and
        // nothing lays the list out otherwise.
        rv.scrollToPosition(0);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Position 0 must hold the newest notice, number 16, which shows the list is ordered
        // newest first.
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Notice 16: free health check-up camp on Sunday, call 9876543216",
                ((TextView) first.findViewById(R.id.notiMsgTv)).getText().toString());
        assertEquals("16-08-2024", ((TextView) first.findViewById(R.id.notiDateTv)).getText().toString());

        // The finally block calls backend(true) even when the wait fails, so later tests in the
        // class are not left with backend(false).
        backend(false);
        try { // a failed first page says so
            Robolectric.buildActivity(NotificationActivity.class, new Intent()).setup();
            waitFor(() -> "Something went wrong \n Please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend(true);
        }
    }

    private static DetailNotificationActivity openNotification(int position) {
        NotificationActivity n = fromHome(R.id.homeNotificationTv, NotificationActivity.class);
        RecyclerView rv = n.findViewById(R.id.commentRv);
        // Waits for at least ten items, then lays the list out so view holders exist for the rows
        // that get clicked.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 10);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Position 0 is the newest notice and position 1 the next; a position that is not laid out
        // returns null here and throws.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = nextStarted();
        assertEquals(DetailNotificationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DetailNotificationActivity.class, started).setup().get();
    }

    @Test
    public void notificationLinkOpensInTheWebView() {
        // Notice 15 carries a link and no phone number, so the number view must be GONE.
        DetailNotificationActivity d = openNotification(1);
        assertEquals("Notice 15: new medicines listed this week, see www.example.com/news15", text(d, R.id.motiMsgTv));
        assertEquals(View.GONE, d.findViewById(R.id.mNumberTv).getVisibility());
        d.findViewById(R.id.mLinkTv).performClick();
        Intent web = nextStarted();
        assertEquals(WenViewActivity.class.getName(), web.getComponent().getClassName());
        // The link is handed to the web screen as it appears in the message, without a scheme
        // added.
        assertEquals("www.example.com/news15", web.getStringExtra("url_link"));
    }

    @Test
    public void notificationNumberIsCalledAndNoLinkShown() {
        // Notice 16 carries a number and no link, the reverse of the previous test.
        DetailNotificationActivity d = openNotification(0);
        assertEquals(View.GONE, d.findViewById(R.id.mLinkTv).getVisibility());
        assertEquals("9876543216", text(d, R.id.mNumberTv));

        // Denies the call permission first, so the first confirmation must lead to a permission
        // request and not to a call.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.mNumberTv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the permission request queued by the confirmation run before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(nextStarted().getAction())); // the permission screen, no call

        // With the permission granted, the same click and confirmation must now place the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.mNumberTv).performClick();
        // The latest dialog is fetched again because the second click shows a new one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call's data is tel: followed by the number shown in the view.
        assertEquals("tel:9876543216", call.getDataString());
    }

    @Test
    public void aRecycledCategoryRowOpensItsOwnCategory() {
        AddDataCategoryActivity list = fromHome(R.id.homeAddCompanyTv, AddDataCategoryActivity.class);
        ListView lv = list.findViewById(R.id.categoryLv);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // Renders row 0, then passes that view as convertView for row 2, so the adapter has to
        // rebind a recycled row. The click must then carry category 3, not the 1 the view first
        // showed.
        View row = lv.getAdapter().getView(2, lv.getAdapter().getView(0, null, lv), lv);
        assertEquals("Homeopathic", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        row.findViewById(R.id.categoryCv).performClick();
        assertEquals("3", nextStarted().getStringExtra("category_id"));
    }

    @Test
    public void aReboundMessageRowKeepsNoNameOrTimeOfTheRowBefore() {
        ArrayList<InboxDAO> messages = new ArrayList<>();
        // The second message holds the literal text "null" in both name and time, so rebinding has
        // to blank those fields instead of showing that text.
        for (String name : new String[]{"Customer 1 Pawar", "null"}) {
            InboxDAO message = new InboxDAO();
            message.setName(name);
            message.setTime(name.equals("null") ? "null" : "2024-07-02 11:30:00");
            message.setMessage("Very helpful staff.");
            messages.add(message);
        }
        InboxAdapter adapter = new InboxAdapter(RuntimeEnvironment.getApplication(), messages);
        // The FrameLayout only serves as a parent for inflation; a single holder is bound twice to
        // mimic recycling.
        InboxAdapter.MyViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Customer 1 Pawar", text(holder.itemView, R.id.msgNameTv));
        // Rebinding the same holder with row 1 must clear the name and time that row 0 left in it.
        adapter.bindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.msgNameTv));
        assertEquals("", text(holder.itemView, R.id.msgTimeTv));
    }

    @Test
    public void addedCompanyListsInItsCategoryAndCity() throws Exception {
        Activity a = openAddForm(R.id.homeAddCompanyTv, AddCompanyActivity.class);
        type(a, R.id.companyNameEt, "Aarogya Lifecare");
        type(a, R.id.cmpAddressEt, "Plot 7, Bhosari, Pune");
        type(a, R.id.cmpPhoneEt, "020-27120007");
        type(a, R.id.cmpMobileEt, "9822000007");
        a.findViewById(R.id.submitButton).performClick();
        // The form finishes itself after a successful submit, so the test waits for that before
        // reading the toast.
        waitFor(a::isFinishing);
        assertEquals("Company added", ShadowToast.getTextOfLatestToast());

        // Asks for the first page (from 0) of companies in category 1 and city 1, the same values
        // the form and login used.
        String list = post("action", "allcompany", "medcategoryid", "1", "cityid", "1", "from", "0");
        // The reply is passed as the assertion message, so a failure prints the whole JSON. The
        // remark field is expected to be empty because the form never fills it.
        assertTrue(list, list.contains("\"companyname\":\"Aarogya Lifecare\",\"cmpaddress\":\"Plot 7, Bhosari, Pune\","
                + "\"companyphno\":\"020-27120007\",\"companymobno\":\"9822000007\",\"remark\":\"\",\"cityname\":\"Pune\""));
    }

    @Test
    public void addedDivisionListsUnderItsCompany() throws Exception {
        Activity a = openAddForm(R.id.homeAddDivisionTv, AddDivisionActivity.class);
        // The company is chosen first; its row must be fully selected before the division fields
        // are submitted.
        select(a.findViewById(R.id.cmpSpinner), "Zenith Remedies");
        type(a, R.id.divisionNameEt, "Zenith Neuro Division");
        type(a, R.id.divAddressEt, "Wing 3, Hadapsar, Pune");
        type(a, R.id.divMobileEt, "9822000043");
        a.findViewById(R.id.submitButton).performClick();
        waitFor(a::isFinishing);

        // The reply must tie the new division to company id 4, which is the id of the company
        // picked in the spinner.
        String list = post("action", "cmpmedicine", "type", "division", "companyid", "4", "from", "0");
        assertTrue(list, list.contains("\"divisionname\":\"Zenith Neuro Division\",\"mcompanyid\":\"4\","
                + "\"companyname\":\"Zenith Remedies\",\"address\":\"Wing 3, Hadapsar, Pune\",\"mobileno\":\"9822000043\""));
    }

    @Test
    public void addedMedicineListsWithItsCompanyAndDivision() throws Exception {
        Activity a = openAddForm(R.id.homeAddMedicineTv, AddMedicineActivity.class);
        // the first company's divisions come first, so they cannot overtake the chosen company's
        waitFor(() -> ((Spinner) a.findViewById(R.id.divisionSpinner)).getAdapter() != null);
        // Company before division: the division spinner is then searched for a division belonging
        // to the chosen company.
        select(a.findViewById(R.id.cmpSpinner), "Medilife Labs");
        select(a.findViewById(R.id.divisionSpinner), "Medilife Labs Care Division");
        type(a, R.id.medicineNameEt, "Medicold Plus");
        type(a, R.id.packEt, "10 Tablets");
        type(a, R.id.mrpEt, "45.50");
        type(a, R.id.primaryUseEt, "Common cold");
        type(a, R.id.genericFormulaEt, "Paracetamol");
        a.findViewById(R.id.submitButton).performClick();
        waitFor(a::isFinishing);

        // Searches by the name's first word; the reply must carry company id 2 and division id 4,
        // the ids of the two spinner picks.
        String list = post("action", "medicinesearch", "medicinename", "Medicold");
        assertTrue(list, list.contains("\"medicinename\":\"Medicold Plus\",\"mcompanyid\":\"2\",\"pack\":\"10 Tablets\","
                + "\"mrp\":\"45.50\",\"divisionid\":\"4\",\"divisionname\":\"Medilife Labs Care Division\","
                + "\"primaryuse\":\"Common cold\",\"genericformula\":\"Paracetamol\",\"companyname\":\"Medilife Labs\""));
    }

    @Test
    public void anEmptyFieldIsRefusedAndNothingSent() {
        // The company row count is taken before the form opens, so any row added by a submit would
        // change it.
        int companies = count("SELECT COUNT(*) AS n FROM company");
        // Built directly with a category_id extra, skipping home and the category list, since only
        // the form's own check is under test.
        AddCompanyActivity a = Robolectric.buildActivity(AddCompanyActivity.class,
                new Intent().putExtra("category_id", "1")).setup().get();
        // Address and phone are left empty; only name and mobile are filled.
        type(a, R.id.companyNameEt, "Half Filled Pharma");
        type(a, R.id.cmpMobileEt, "9822000099");
        a.findViewById(R.id.submitButton).performClick();
        // Idling runs any work the click queued, so an empty dialog and an unchanged count really
        // mean nothing was sent.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(((EditText) a.findViewById(R.id.cmpAddressEt)).getError());
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(companies, count("SELECT COUNT(*) AS n FROM company"));
    }
}
