/*
 * Checks the launcher screen's two start paths. With no device id stored, it registers a device
 * with the backend, saves the new id as my_deviceid and passes it to the register screen. With an
 * id already stored, it passes that id on and adds no device row.
 */
package com.dalrarix.does.allmypharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrarix.does.allmypharmacy.activity.RegisterActivity;
import com.dalrarix.does.allmypharmacy.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Collections;

/** Opening the app: the launcher registers the device once, then goes on to sign-in. */
public class StartTest extends BackendTestCase {

    @Test
    public void firstStartRegistersTheDeviceAndOpensRegister() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Moves the main looper ten seconds of virtual time forward, so the launcher's delayed
        // steps run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(3500); // the registration's reply comes in after more than 3 s

        Intent started = nextStarted();
        // MAX(id) gives the newest device row; String.valueOf turns a missing value into "null",
        // which the next line rules out.
        String id = String.valueOf(backend.query("SELECT MAX(id) AS id FROM device", Collections.emptyMap()).get(0).get("id"));
        assertFalse(id.equals("null"));
        assertEquals(id, setting("my_deviceid"));
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("my_device_id"));
    }

    @Test
    public void laterStartSkipsDeviceRegistration() {
        setting("my_deviceid", "42");
        // The device count is captured as JSON text before the launcher runs and compared as a
        // string afterwards, so any added row shows up as a difference.
        String devices = backend.json(backend.query("SELECT COUNT(*) AS n FROM device", Collections.emptyMap()));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        Intent started = nextStarted();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("my_device_id"));
        assertEquals(devices, backend.json(backend.query("SELECT COUNT(*) AS n FROM device", Collections.emptyMap())));
    }
}
