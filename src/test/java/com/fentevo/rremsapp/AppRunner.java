package com.fentevo.rremsapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import hrserver.HrServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as a person does: from its launcher entry, against the stand-in server on 127.0.0.1. */
public final class AppRunner {
    /** Where the running stand-in is kept: Robolectric sandboxes each load their own HrServer class. */
    private static final String INSTANCE = "rremsapp.server.instance";

    /** Each started screen's lifecycle, so that a test can leave it and come back as a person does. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    private AppRunner() {
    }

    /** The stand-in server; started once, unless the setting already points at a running one (then null). */
    public static synchronized Object server() {
        Object server = System.getProperties().get(INSTANCE);
        if (server == null && System.getProperty("rremsapp.server") == null) {
            HrServer started = HrServer.start(0);
            System.getProperties().put(INSTANCE, started);
            System.setProperty("rremsapp.server", started.base());
            server = started;
        }
        return server;
    }

    /** The OTP the server was asked to send to this mobile number. */
    public static String lastOtp(String mobile) {
        return (String) call(server(), "lastOtp", mobile);
    }

    /**
     * A fresh server store on the same address (the app reads its address once). Also forgets FileProvider's cached
     * roots: each test has new storage folders, while the cache is static.
     */
    public static synchronized void resetServer() {
        try {
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Object server = server();
        if (server != null) {
            int port = (Integer) call(server, "port");
            call(server, "stop");
            System.getProperties().put(INSTANCE, HrServer.start(port));
        }
    }

    private static Object call(Object target, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(target, args);
                }
            }
            throw new AssertionError("no " + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the launcher: the sign-in choice, then the employee login with this code and password. */
    public static Activity signInEmployee(String code, String password) {
        Activity login = choose(R.id.button_Sign_In_With_Email);
        ((EditText) login.findViewById(R.id.edit_text_employee_code)).setText(code);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return next();
    }

    /** From the launcher: OTP sign-in with this mobile number, typing the OTP the server was asked to send. */
    public static Activity signInCandidate(String mobile) {
        Activity otp = otpScreen(mobile);
        ((EditText) otp.findViewById(R.id.edit_text_otp_no)).setText(lastOtp(mobile));
        otp.findViewById(R.id.button_Verify).performClick();
        return next();
    }

    /** From the launcher: the OTP screen after asking for an OTP for this mobile number. */
    public static Activity otpScreen(String mobile) {
        Activity phone = choose(R.id.button_OTP_Sign_In);
        ((EditText) phone.findViewById(R.id.edit_text_mobile_no)).setText(mobile);
        phone.findViewById(R.id.button_next).performClick();
        return next();
    }

    /** From the launcher to the sign-in choice, then taps one of its buttons. */
    public static Activity choose(int button) {
        allow(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        Activity choice = next();
        choice.findViewById(button).performClick();
        return next();
    }

    /** Grants permissions as a person taps Allow. */
    public static void allow(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        server();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            SCREENS.put(screen.get(), screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Leaves the screen for a moment (the home button, a call): it pauses and stops. */
    public static void leave(Activity activity) {
        SCREENS.get(activity).pause().stop();
    }

    /** Comes back to a screen that was left. */
    public static void comeBack(Activity activity) {
        SCREENS.get(activity).restart().resume();
    }

    /** Leaves the screen and comes back once the condition holds (the answer came while away). */
    public static void awayTill(Activity activity, BooleanSupplier answered) {
        leave(activity);
        await(answered);
        comeBack(activity);
    }

    /** Android makes the screen anew while another app is in front (its state saved, then restored). */
    public static Activity recreate(Activity activity) {
        ActivityController<?> screen = SCREENS.remove(activity).recreate();
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** Whether a progress dialog still covers this screen. */
    public static boolean waiting(Activity screen) {
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context owner = shown.getContext();
            while (owner != screen && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (owner == screen && shown instanceof android.app.ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Takes the stand-in server off the network, so that requests fail as when the device is offline. */
    public static void serverDown() {
        call(server(), "stop");
    }

    /** Waits for the next activity the app starts, and starts it. */
    public static Activity next() {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Lets the main looper run (Volley and AsyncTask deliver there) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field as a person does. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
