/*
 * Runs the whole app in one Robolectric test and turns standard input into device events, player
 * actions and script calls, printing every log line and each dialog as it goes. main hands the
 * single run method to JUnit so that the Robolectric runner supplies the Android environment. run
 * launches the app through its launcher intent, lets the splash finish and starts the activity the
 * splash opened. It then reads commands until input ends, idling the main looper and printing any
 * showing dialog after each one. Commands act on the state earlier ones left, so the settings
 * screen opened by ok must exist before overlay.
 */
package com.almeza.channelsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.almeza.unity.YswPlayerActivity;
import com.quicksdk.User;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: runs the app under Robolectric as a phone would, then plays the
 * device, the player and the game's scripts from standard input, one line a step. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static void main(String[] args) {
        // Request.method runs only run. Any failure, including one thrown by a bad command line,
        // comes back in the Result and sets exit status 1.
        Result result = new JUnitCore().run(Request.method(Phone.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Autoflushing UTF-8 output written straight to the standard output descriptor, so
        // non-ASCII dialog texts print intact and each line appears at once. Pointing ShadowLog at
        // it makes every Log call print in the same stream.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        ShadowLog.stream = out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch).get();
        // Ten seconds of looper time lets the splash's delayed stop run and open the next
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        out.println("[opens] " + next.getComponent().getClassName() + ", splash finishing: " + splash.isFinishing());
        // Starts whatever activity the splash opened, using the splash's own intent.
        ActivityController<? extends Activity> game = start(next);
        Activity activity = game.get();
        out.println("[asks] " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // show(out) is the loop's update step, so it runs after every command; the loop ends at
        // end of input.
        for (String line; (line = in.readLine()) != null; show(out)) {
            out.println("> " + line);
            // Words are split on single spaces, so an argument such as role JSON must contain
            // none.
            String[] words = line.trim().split(" ");
            switch (words[0]) {
                case "grant":
                case "deny":
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    // Left all zero for grant: PERMISSION_GRANTED is 0, so the array already means
                    // that every permission is granted.
                    int[] results = new int[request.requestedPermissions.length];
                    if (words[0].equals("grant")) {
                        // Grants are also recorded on the application, so later permission checks
                        // see them.
                        shadowOf(app).grantPermissions(request.requestedPermissions);
                    } else {
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    // Answers the activity's last request with its own request code and permission
                    // list.
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                    shadowOf(activity).clearNextStartedActivities();
                    break;
                // ok and cancel press a button of the newest dialog, even one already dismissed;
                // before any dialog exists the call fails and ends the session.
                case "ok":
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    break;
                case "cancel":
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                    break;
                case "overlay":
                    // Overlays are allowed before the result comes back, so the agent's check on
                    // return passes. The command needs an earlier ok that opened the overlay
                    // settings, or there is no started intent to return from.
                    ShadowSettings.setCanDrawOverlays(true);
                    Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
                    out.println("[returns from] " + settings);
                    shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
                    break;
                case "back":
                    // A down and an up event, since Android's Activity only calls onBackPressed on
                    // the up of a back press it saw go down.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "pause":
                    game.pause();
                    break;
                case "resume":
                    game.resume();
                    break;
                case "switch":
                    User.getInstance().switchAccount(activity);
                    break;
                default:
                    // Any other first word names an agent method and the remaining words are its
                    // arguments: login x calls login("x"), and a void method prints = null.
                    out.println("= " + call(Arrays.copyOfRange(words, 1, words.length), words[0]));
            }
        }
    }

    /** Idles the main thread, then prints the dialog that the screen shows, if any. */
    private static void show(PrintStream out) {
        // Idling first runs posted work, such as a clicked dialog's dismissal, so only a dialog
        // that is still showing gets printed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            out.println("[dialog] " + shown.getTitle() + ": " + shown.getMessage());
        }
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so any activity the app starts can be
        // launched this way.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Calls the agent's method of that name and argument count; a double parameter takes a number. */
    private static Object call(String[] args, String name) throws Exception {
        // getMethods includes inherited public methods, and the first one that matches both name
        // and argument count is used, whichever overload that is.
        for (Method method : YswPlayerActivity.getAgent().getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    // In pay the fourth word, such as 6.5, becomes the double 6.5. Every other
                    // parameter receives the word as a String, so a method with other parameter
                    // types fails in invoke.
                    values[i] = method.getParameterTypes()[i] == double.class ? Double.parseDouble(args[i]) : args[i];
                }
                return method.invoke(YswPlayerActivity.getAgent(), values);
            }
        }
        // An unknown name or a wrong word count, an empty line included, ends the session through
        // this exception.
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }
}
