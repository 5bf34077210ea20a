/*
 * Exercises sign-in end to end under Robolectric. The register form is filled and submitted, the
 * backend's customer table is queried for the stored row, and an OTP screen built from the started
 * Intent is given the code read back from that row. Helpers query the customer table directly, so
 * each test compares what a screen sent with what was stored, and the settings read after
 * confirmation show what the app saved as the login. The failure tests check that a refused or
 * failed step adds no row, writes no login settings and starts no further screen.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrarix.does.allmypharmacy.activity.HomeActivity;
import com.dalrarix.does.allmypharmacy.activity.OTPActivity;
import com.dalrarix.does.allmypharmacy.activity.RegisterActivity;
import com.dalrarix.does.allmypharmacy.dao.CitySpinnerDAO;
import com.dalrarix.does.allmypharmacy.dao.StateSpinnerDAO;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Sign-in: register a mobile number, confirm the OTP, resend it. */
public class SignInTest extends BackendTestCase {

    /**
     * The toast shown when confirmation fails. The spaces around \n are part of the text, so
     * equals fails if the spacing differs.
     */
    private static final String FAILED = "Something went wrong \n Please try again";

    /**
     * The mobile number is bound as the named parameter :mobile. Returns the first matching row,
     * or null when no customer has that number.
     */
    private static Map<String, Object> customer(String mobile) {
        List<Map<String, Object>> rows = backend.query("SELECT * FROM customer WHERE mobile = :mobile",
                Collections.singletonMap("mobile", mobile));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Counts the customer table, so a test can show that a refused submit added no row.
     */
    private static int customers() {
        return Integer.parseInt(String.valueOf(backend.query("SELECT COUNT(*) AS n FROM customer",
                Collections.emptyMap()).get(0).get("n")));
    }

    /** Selects the state or city of that name once the spinner has it, until a late list no longer resets it. */
    private static void pick(Spinner spinner, String name) {
        waitFor(() -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (name.equals(nameOf(spinner.getAdapter().getItem(i)))) {
                    // After each selection the main looper idles 300 ms. The method returns true
                    // only if the selection still holds afterwards, so a list arriving late and
                    // resetting the spinner makes the wait try again.
                    spinner.setSelection(i);
                    // the spinner tells its listener on the next layout pass
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                    return name.equals(nameOf(spinner.getSelectedItem()));
                }
            }
            // The name is not in the adapter yet, or the adapter is still null, so the wait goes
            // on.
            return false;
        });
    }

    private static String nameOf(Object row) {
        // Any row that is not a StateSpinnerDAO is cast to CitySpinnerDAO, so this only suits
        // state and city spinners.
        return row instanceof StateSpinnerDAO ? ((StateSpinnerDAO) row).getStateName() : ((CitySpinnerDAO) row).getCityName();
    }

    /** Fills the register form (state Gujarat, city Surat) and submits it; returns the OTP screen's intent. */
    private Intent register(String name, String mobile) {
        // Device id 77 goes in as an extra, and the registration tests expect it back in the
        // customer row's deviceid.
        Intent start = new Intent().putExtra("my_device_id", "77");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        // The state is picked before the city, and the city is then looked up in whatever list the
        // city spinner holds after that pick.
        pick((Spinner) activity.findViewById(R.id.regStateSpinner), "Gujarat");
        pick((Spinner) activity.findViewById(R.id.regCitySpinner), "Surat");
        ((EditText) activity.findViewById(R.id.nameEt)).setText(name);
        ((EditText) activity.findViewById(R.id.mobileEt)).setText(mobile);
        activity.findViewById(R.id.submitButton).performClick();
        // Returns whatever the submit started; callers check that it is the OTP screen.
        return nextStarted();
    }

    private OTPActivity enterOtp(Intent otpIntent, String code) {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, otpIntent).setup().get();
        ((EditText) otp.findViewById(R.id.otpEt)).setText(code);
        otp.findViewById(R.id.submitButton).performClick();
        return otp;
    }

    @Test
    public void registerOpensOtpScreenWithTheMessage() {
        Intent started = register("Asha Rao", "9876500001");

        assertEquals(OTPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9876500001", started.getStringExtra("mobile_num"));
        // The stored row keeps ids as strings: Gujarat is stateid 2 and Surat is cityid 5.
        Map<String, Object> row = customer("9876500001");
        assertEquals("Asha Rao", row.get("custname"));
        assertEquals("2", row.get("stateid"));
        assertEquals("5", row.get("cityid"));
        assertEquals("77", row.get("deviceid"));

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, started).setup().get();
        assertEquals("OTP sent to 9876500001", ((TextView) otp.findViewById(R.id.otpMessageTv)).getText().toString());
    }

    @Test
    public void confirmingTheCodeStoresTheLoginAndOpensHome() {
        Intent otpIntent = register("Ravi Shah", "9876500002");
        Map<String, Object> row = customer("9876500002");

        // The code is taken from the stored row, so the test does not depend on how the code is
        // made.
        enterOtp(otpIntent, (String) row.get("otp"));

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The saved login user id must equal the stored sysloginid, and the saved city and state
        // must be the ones picked on the form.
        assertEquals(row.get("sysloginid"), setting("login_user_id"));
        assertEquals("5", setting("login_city_id"));
        assertEquals("Surat", setting("login_city"));
        assertEquals("2", setting("login_state_id"));
        assertEquals("Gujarat", setting("login_state_name"));
        assertEquals("Ravi Shah", setting("login_name"));
        assertEquals("9876500002", setting("login_mobile"));
        assertEquals("yes", setting("otp_verify"));
    }

    @Test
    public void resendMakesANewCodeAndTheOldOneIsRefused() {
        Intent otpIntent = register("Meena Iyer", "9876500003");
        String old = (String) customer("9876500003").get("otp");

        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, otpIntent).setup().get();
        otp.findViewById(R.id.resendButton).performClick();
        // The dialog is captured right after the click, and its closing marks the resend reply as
        // handled before the stored code is compared.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
        assertFalse(old.equals(customer("9876500003").get("otp")));

        ((EditText) otp.findViewById(R.id.otpEt)).setText(old);
        otp.findViewById(R.id.submitButton).performClick();
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // The login settings must still read as empty strings, and no screen may be started after
        // the refused old code.
        assertEquals("", setting("login_user_id"));
        assertEquals("", setting("otp_verify"));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void emptyNameIsRefusedAndNothingSent() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("my_device_id", "77")).setup().get();
        // No state and no name are set; only the city and mobile are filled, so the empty name is
        // the first thing refused.
        pick((Spinner) activity.findViewById(R.id.regCitySpinner), "Ahmedabad");
        ((EditText) activity.findViewById(R.id.mobileEt)).setText("9876500004");
        // Counted after the fields are filled but before submit, so only the submit itself could
        // change the number.
        int before = customers();

        activity.findViewById(R.id.submitButton).performClick();

        assertEquals("Enter name first!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, customers());
        assertNull(customer("9876500004"));
    }

    @Test
    public void confirmationAnswerThatIsNotJsonClosesTheDialog() throws Exception {
        HttpServer page = notJson();
        try {
            // Built directly with the mobile and message extras, skipping registration, with an
            // arbitrary code.
            enterOtp(new Intent().putExtra("mobile_num", "9876500006").putExtra("message", "m"), "1234");
            Dialog dialog = ShadowDialog.getLatestDialog();
            waitFor(() -> !dialog.isShowing());
            assertEquals("", setting("otp_verify"));
        } finally {
            // Stops the server from notJson and calls backend(true) however the test ends, so
            // later tests are not affected.
            page.stop(0);
            backend(true);
        }
    }

    @Test
    public void emptyCodeIsRefusedByTheOtpScreen() {
        OTPActivity otp = enterOtp(new Intent().putExtra("mobile_num", "9876500005").putExtra("message", "m"), "");

        // An empty code puts an error on the field, and no dialog is shown.
        assertEquals("Enter OTP Code First!", ((EditText) otp.findViewById(R.id.otpEt)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void verifiedUserGoesStraightHome() {
        // With otp_verify already yes, the register screen must skip its form, start home and
        // finish itself.
        setting("otp_verify", "yes");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("my_device_id", "77")).setup().get();

        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
