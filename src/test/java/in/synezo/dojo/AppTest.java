/*
 * Base class for the Robolectric tests of this package. Before each test it nulls a static field
 * of four Firebase service classes, and it routes architecture-component disk work inline while
 * main-thread posts go to the Robolectric main looper; after each test it restores the default
 * executor. Static helpers drive screens and the looper: start and click idle after acting, next
 * and started take the following started intent, and signIn runs phone verification and credential
 * sign-in end to end.
 */
package in.synezo.dojo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Shared steps of the app's tests: a fresh backend each test, sign-in through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshBackend() throws Exception {
        // getDeclaredField throws if a class has no field named instance, which fails setup before
        // the test runs.
        for (Class<?> service : new Class<?>[]{FirebaseFirestore.class, FirebaseDatabase.class,
                FirebaseStorage.class, FirebaseAuth.class}) {
            Field instance = service.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The lists page on the main thread instead of a background one, so idling shows each page.
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(@NonNull Runnable runnable) {
                // Running disk work inline means a queued load completes during the same idle call
                // that triggered it.
                runnable.run();
            }

            @Override
            public void postToMainThread(@NonNull Runnable runnable) {
                // Posting, rather than running directly, keeps main-thread work queued until the
                // test idles the looper.
                new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public boolean isMainThread() {
                return Looper.myLooper() == Looper.getMainLooper();
            }
        });
    }

    @After
    public void defaultExecutor() {
        // Null restores the library's default executor, so the inline one does not carry into
        // later test classes in the same JVM.
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without advancing the clock, so delayed
        // work such as countdown ticks stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long seconds) {
        // Advances the looper clock by whole seconds, running delayed tasks that fall due within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives create, start and resume and makes the window visible; the idle lets
        // callbacks posted during startup run before the test inspects the screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so each call yields the next start in order,
        // and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent the activity started next, checking that it opens the screen. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent intent = next(activity);
        // If nothing was started, intent is null and this line throws NullPointerException rather
        // than an assertion error.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The code that the sign-in stand-in "sent" last, read from its log. */
    static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        String message = logs.get(logs.size() - 1).msg;
        // Returns what follows the last space: a message ending "... 123456" gives "123456". A
        // message without spaces comes back whole, because lastIndexOf gives -1.
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** Signs the number in through the sign-in stand-in and returns the user's id. */
    static String signIn(String number) {
        // A one-slot array lets the anonymous callback store the verification id for use after the
        // call returns.
        String[] verification = new String[1];
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                .setPhoneNumber(number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(@NonNull String id, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        verification[0] = id;
                    }

                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                    }
                }).build());
        // Idling delivers onCodeSent before the id is read; if verification fails instead, the
        // slot stays null.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verification[0], smsCode()));
        // The second idle completes the sign-in task, so getCurrentUser is set when read.
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        // Searches the whole decor view by the material snackbar text id; if several are attached,
        // the first match in tree order is read.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Throws NullPointerException when the id is absent; the idle afterwards lets work posted
        // by the click handler run.
        view.performClick();
        idle();
    }
}
