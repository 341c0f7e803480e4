/*
 * Tests phone sign-in, the OTP screen's rules and countdown, password reset, the update prompt and
 * the offline dialog. Screens are chained by hand: each expected start is read with started() and
 * fed to start(), and typing sets a TextView's text directly before a click. The verification code
 * comes from the sign-in log through smsCode(), and timing checks move the main looper's clock in
 * seconds or milliseconds.
 */
package in.synezo.dojo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignInTest extends AppTest {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A millisecond counterpart of idleFor, for checks that fall between half-second countdown
     * ticks.
     */
    static void ms(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T extends Activity> T follow(Activity from, Class<T> to) {
        // Fails unless the next started intent opens the given screen, then starts that screen
        // from it.
        return start(to, started(from, to));
    }

    /** Types the code into the PinView, verifies and returns the screen that was started, or null. */
    static String verify(otpActivity otp, String code) {
        type(otp, R.id.PinView, code);
        click(otp, R.id.VerifyBtn);
        Intent i = next(otp);
        // Returns the started class name, or null when the code is refused and nothing starts;
        // either way the intent is consumed.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void phoneSignInNewThenReturningUser() {
        MainActivity launcher = start(MainActivity.class, null);
        // While signed out, MainActivity finishes at once and hands on to the authentication
        // screen.
        assertTrue(launcher.isFinishing());
        AuthenticationActivity auth = follow(launcher, AuthenticationActivity.class);
        type(auth, R.id.countryCode, "+91");
        type(auth, R.id.mobileNumber, "9800000001");
        click(auth, R.id.getOtp);
        Intent i = next(auth);
        // The number extra drops the plus sign: "+91" and "9800000001" give "919800000001". The
        // code travels separately, and the OTP screen shows the two joined.
        assertEquals("919800000001", i.getStringExtra("mobileNumber"));
        assertEquals("+91", i.getStringExtra("codePick"));
        otpActivity otp = start(otpActivity.class, i);
        assertEquals("+919800000001", text(otp, R.id.UserNumber));
        type(otp, R.id.PinView, smsCode());
        click(otp, R.id.VerifyBtn);
        // After a correct code, a first-time user is sent to the personal details screen.
        PersonalDetailsActivity details = follow(otp, PersonalDetailsActivity.class);
        type(details, R.id.name, "Asha");
        type(details, R.id.email, "asha@example.com");
        click(details, R.id.submit);
        started(details, MainActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The submitted name and email are read back from Users/<uid> in the realtime database.
        Task<DataSnapshot> user = FirebaseDatabase.getInstance().getReference("Users").child(uid).get();
        idle();
        assertEquals("Asha", user.getResult().child("Name").getValue());
        assertEquals("asha@example.com", user.getResult().child("Email").getValue());

        FirebaseAuth.getInstance().signOut();
        // The same intent is reused after sign-out; a user who already has a record goes straight
        // to MainActivity with the same uid.
        otp = start(otpActivity.class, i);
        assertEquals(MainActivity.class.getName(), verify(otp, smsCode()));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void otpRulesResendAndCountdown() {
        // A number the service refuses never brings a verification id to check a code against.
        assertNull(verify(start(otpActivity.class, new Intent().putExtra("mobileNumber", "91123")), "123456"));
        assertEquals("Please wait for the OTP", ShadowToast.getTextOfLatestToast());
        otpActivity otp = start(otpActivity.class, new Intent().putExtra("mobileNumber", "919800000001"));
        // The refusals come in order: an empty code, four digits cut from the real code, then a
        // wrong six-digit code that the service rejects with its own message. None of them signs
        // anyone in.
        assertNull(verify(otp, ""));
        assertEquals("Please enter OTP", ShadowToast.getTextOfLatestToast());
        assertNull(verify(otp, smsCode().substring(0, 4)));
        assertEquals("Entered OTP is invalid", ShadowToast.getTextOfLatestToast());
        assertNull(verify(otp, "000000"));
        assertEquals("The verification code is invalid.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        idleFor(55);
        // After 55 seconds the timer shows under ten seconds left, from 0:00 to 0:09.
        assertTrue(text(otp, R.id.otpTime).matches("0:0\\d"));
        // Counting the log entries before resending lets the check below confirm that exactly one
        // new code was sent.
        int sent = ShadowLog.getLogsForTag("FirebaseAuth").size();
        ms(500);
        click(otp, R.id.resendOTP);
        assertEquals(sent + 1, ShadowLog.getLogsForTag("FirebaseAuth").size());
        assertEquals("Successfully sent the new OTP", snackbar(otp));
        // Ticks are half a second apart; an old countdown left running would tick last here, showing "0:02".
        ms(1500);
        assertEquals("0:59", text(otp, R.id.otpTime));
    }

    @Test
    public void resetPassword() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, null);
        click(auth, R.id.forgotPassword);
        ResetPasswordActivity reset = follow(auth, ResetPasswordActivity.class);
        click(reset, R.id.submit);
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.email, "bad");
        click(reset, R.id.submit);
        // A malformed address fails at the service, which leaves the screen open with a generic
        // toast.
        assertEquals("Please try after sometime", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        type(reset, R.id.email, "user@example.com");
        click(reset, R.id.submit);
        assertEquals("Please check your email", ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
    }

    static Fragment sheet(MainActivity main) {
        // Looks up the update sheet by its fragment tag; null means it is not shown.
        return main.getSupportFragmentManager().findFragmentByTag("update");
    }

    static MainActivity main(int version) {
        // The idle lets the write finish before MainActivity starts.
        FirebaseDatabase.getInstance().getReference("Version").setValue(version);
        idle();
        return start(MainActivity.class, null);
    }

    @Test
    public void updatePromptOnlyForNewerVersion() {
        // Signing in first keeps MainActivity open rather than handing on to authentication.
        signIn("+919800000001");
        assertNull(sheet(main(1)));
        MainActivity main = main(2);
        sheet(main).requireView().findViewById(R.id.updateNow).performClick();
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update now opens the store's market link and leaves the sheet in place until no-thanks
        // is pressed.
        assertEquals("market://details?id=in.synezo.dojo", store.getDataString());
        sheet(main).requireView().findViewById(R.id.noThanks).performClick();
        // Removing the fragment is a posted transaction, so the looper must idle before the lookup
        // returns null.
        idle();
        assertNull(sheet(main));
    }

    @Test
    public void offlineNotice() {
        AuthenticationActivity auth = start(AuthenticationActivity.class, null);
        auth.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // A connectivity broadcast while Robolectric's default network is active brings up no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Clearing the active network makes the next broadcast report offline, which shows the
        // titled dialog.
        shadowOf((ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        auth.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
    }
}
