/*
 * Startup screen that sizes its logo for phone or tablet, then asks the app-control service
 * whether this build may run and acts on the answer. No network, an error, RUNNING or any other
 * status all go to continueWithoutUpdate, which stamps a preference and opens MainSmartphone after
 * 800 ms. BLOCKED shows a dialog whose only button opens the store listing, and WARNING offers
 * either the store or normal entry. Both the store path and the main-screen path finish this
 * activity. The tablet flag, set once in onCreate, also drives logo resizing on rotation.
 */
package pt.iol.tviplayer.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chartbeat.androidsdk.Tracker;

import java.util.Calendar;
import java.util.Date;

import pt.iol.iolservice2.android.IOLService2Volley;
import pt.iol.iolservice2.android.listeners.AppControlListener;
import pt.iol.iolservice2.android.model.AppControl;
import pt.iol.tviplayer.android.utils.Activities;
import pt.iol.tviplayer.android.utils.EdgeToEdgeUtils;
import pt.iol.tviplayer.android.utils.Utils;

public class Splashscreen extends ComponentActivity {

    public ImageView splashImage;
    public ImageView splashLogo;
    /**
     * Set in onCreate from two boolean resources; false means a phone, locked to portrait and
     * shown the phone logo at its layout size.
     */
    public boolean isTablet = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Full edge-to-edge: make status + nav bars transparent
        EdgeToEdge.enable(this,
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
                SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        // A device counts as a tablet if either resource flag is true, so both tablet size classes
        // get the tablet logo and free rotation.
        isTablet = getResources().getBoolean(R.bool.tablet_full) || getResources().getBoolean(R.bool.tablet_seven);

        splashImage = findViewById(R.id.splashimage);
        splashLogo = findViewById(R.id.splashlogo);

        if ( !isTablet ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        splashImage.setImageResource(R.drawable.splash_p );

        if ( isTablet ) {
            splashLogo.setImageResource(R.drawable.logotipo_tviplayer_tablet);
            // The tablet logo height is set in code from the current orientation;
            // onConfigurationChanged repeats this sizing when the device rotates.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) splashLogo.getLayoutParams();
            Configuration screen = getResources().getConfiguration();
            if ( screen.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                // Converts dp to pixels, rounding to nearest: at density 2.0, 120 dp gives 240 +
                // 0.5 = 240.5, cast to 240 px; portrait uses 220 dp, or 440 px.
                params.height = (int) (120 * this.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                params.height = (int) (220 * this.getResources().getDisplayMetrics().density + 0.5f);
            }
            splashLogo.setLayoutParams(params);
        }
        else {
            splashLogo.setImageResource(R.drawable.logotipo_tviplayer);
        }

        TextView splashCopy = findViewById(R.id.splash_copy);
        splashCopy.setText(getResources().getString(R.string.splash_screen_copy, "" + Calendar.getInstance().get(Calendar.YEAR)));
        // With edge-to-edge on, the layout can draw under the navigation bar, so this text gets
        // bottom padding from the helper.
        EdgeToEdgeUtils.applyBottomNavPadding(splashCopy, true);

		Activities.addActivity(this);

        // Without a network the app-control check is skipped and startup goes straight on.
        if (Utils.isNetworkAvailable(this)) {
			// onError also continues, so a failed check does not hold up entry; only a BLOCKED
			// reply stops the app here.
			IOLService2Volley.getInstance(this).fetchAppControl("2.0", new AppControlListener(){
				@Override
				public void onError(){
					continueWithoutUpdate();
				}

				@Override
				public void onAppControlReceived(AppControl appControl){
					switch ( appControl.getAppStatus() ) {
						case BLOCKED:
							showBlockedMessage(Splashscreen.this, appControl.getMessage());
							break;
						case WARNING:
							showWarningMessage(Splashscreen.this, appControl.getMessage());
							break;
						case RUNNING:
							continueWithoutUpdate();
							break;
						default:
							continueWithoutUpdate();
					}
				}
			});
		}
		else {
			continueWithoutUpdate();
		}
    }

    /**
     * Static forwarders called from the listener with the activity passed in; they only delegate
     * to the instance dialogs.
     */
    public static void showBlockedMessage(Splashscreen splashscreen, String msg ) {
        splashscreen.showBlockedDialog(msg);
    }

    /**
     * Non-cancelable with a single button, so the only way out is the store listing, which also
     * finishes this activity.
     */
    public final void showBlockedDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder( Splashscreen.this , AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Video App");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setNegativeButton("Ir para Google Play", (dialog, id) -> openStoreListing());
        builder.create().show();
    }

    public static void showWarningMessage( Splashscreen splashscreen, String msg ) {
        splashscreen.showWarningDialog(msg);
    }

    /**
     * The positive button leaves for the store; the negative one runs the normal startup path, the
     * same one RUNNING takes.
     */
    public final void showWarningDialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder( Splashscreen.this , AlertDialog.THEME_HOLO_DARK);
        builder.setTitle("Video App");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("Ir para Google Play", (dialog, id) -> openStoreListing());
        builder.setNegativeButton("Entrar normalmente", (dialog, id) -> continueWithoutUpdate());
        builder.create().show();
    }

    public final void openStoreListing(){
        final String appPackageName = Splashscreen.this.getPackageName();
        try {
            // The market scheme opens the Play Store app; where no activity handles it,
            // ActivityNotFoundException sends the user to the web listing instead.
            Splashscreen.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Splashscreen.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        // Finishing removes the splash whichever listing was opened.
        Splashscreen.this.finish();
    }

    public void continueWithoutUpdate(){
        SharedPreferences preferences = Utils.getPreferences(Splashscreen.this);
        // Writes a timestamp 100 days in the past: a day is 24*60*60*1000 = 86,400,000 ms, and
        // times 100L gives 8,640,000,000 ms, computed as long because the L promotes the product.
        // commit() writes synchronously before the main screen is scheduled.
        preferences.edit().putLong("lastPremiumCheckedTs", new Date().getTime() - 24*60*60*1000*100L).commit();
        launchMainDelayed();
    }

    public final void launchMainDelayed(){
        // Handler() binds to the calling thread's looper, the main thread here; after 800 ms it
        // opens MainSmartphone and finishes, so Back does not return to the splash.
        new Handler().postDelayed(() -> {
            Splashscreen.this.startActivity(new Intent(Splashscreen.this, MainSmartphone.class));
            Splashscreen.this.finish();
        }, 800);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Phones are locked to portrait, so only tablets resize, with the same dp values and
        // rounding as in onCreate.
        if ( isTablet ) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) splashLogo.getLayoutParams();
            if ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
                params.height = (int) (120 * this.getResources().getDisplayMetrics().density + 0.5f);
            } else {
                params.height = (int) (220 * this.getResources().getDisplayMetrics().density + 0.5f);
            }

            if ( splashLogo != null ) {
                splashLogo.setLayoutParams(params);
            }
        }
    }

	/**
	 * Resetting The Chartbeat Idle Timer
	 */
	@Override
	public void onUserInteraction(){
		super.onUserInteraction();
		Tracker.userInteracted();
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system-bar icon setting whenever the window regains focus, for example
        // after a dialog closes.
        if (hasFocus) {
            EdgeToEdgeUtils.setLightSystemBarIcons(getWindow(), false, false);
        }
    }
}
