/*
 * Builds the tablet registration screen. onCreate locks tablets to landscape, inflates the
 * registration layout, then wires the action bar, form fields, gender buttons, birth-date picker
 * and terms text in a fixed order. The chosen birth date is kept in the birthDate field, which
 * both seeds the next date dialog and is shown by showBirthDate. The register button calls
 * submitRegistration only when canSubmit returns true. onResume reports the registration screen to
 * up to four analytics and tracking services.
 */
package pt.iol.tviplayer.android;

import android.app.DatePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chartbeat.androidsdk.Tracker;

import java.util.Calendar;

import pt.iol.iolservice2.android.model.User;
import pt.iol.tviplayer.android.analytics.AnalyticsConstants;
import pt.iol.tviplayer.android.analytics.AnalyticsManager;
import pt.iol.tviplayer.android.analytics.FirebaseAnalyticsEvent;
import pt.iol.tviplayer.android.listeners.OnAPCheckBoxChanged;
import pt.iol.tviplayer.android.utils.AreaPessoalCheckBoxTablet;
import pt.iol.tviplayer.android.utils.AreaPessoalEditTextTablet;
import pt.iol.tviplayer.android.utils.RegisterCheckButtonTablet;
import pt.iol.tviplayer.android.utils.Utils;

public class RegisterActivityTablet extends CustomActivity {
	
	public TextView registerButton;
	
	public TextView emailInfo, passwordInfo;
	
	/**
	 * Null until the user picks a date; afterwards holds the string from User.generateNovaData,
	 * which User.getTimeInMiliseconds turns back into a time to seed the picker.
	 */
	public String birthDate;
	
	public boolean termsAccepted = false;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Lets the sensor choose between the two landscape orientations on tablets; other devices
		// keep the default orientation.
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
        
        // Must come before the setup calls below, because each of them looks up views in this
        // layout with findViewById.
        setContentView(R.layout.areapessoal_registo);

	    setupActionBar();

	    setupFirstNameField();

	    setupTermsCheckBox();

	    setupGenderCheckBoxes();

	    setupBirthDatePicker();

	    setupTermsText();

		emailInfo = findStyledTextView(R.id.apr_emailinfo);

		passwordInfo = findStyledTextView(R.id.apr_passinfo);
    }

	private void setupActionBar() {

		((TextView)findViewById(R.id.actionbar2_title)).setText(R.string.registo);

		ImageButton backButton = (ImageButton) findViewById(R.id.buttonBack);
		backButton.setColorFilter(getResources().getColor(R.color.azul));

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// On full tablets the search and TV menu buttons are removed from the shared action bar
		// with GONE, so they take no space.
		if (isTabletFull()) {
			findViewById(R.id.buttonPesquisar).setVisibility(View.GONE);
			findViewById(R.id.buttonMenuTV).setVisibility(View.GONE);
		}
	}

	/**
	 * Applies titleTypeface, inherited from CustomActivity, and returns the view so the caller can
	 * both style it and keep a reference in one step.
	 */
	private TextView findStyledTextView(int id) {

	    TextView view = (TextView) findViewById(id);

	    view.setTypeface(titleTypeface);

	    return view;
    }

	/**
	 * A null date keeps the layout's placeholder text and only sets the title typeface. A real
	 * date replaces the text and switches to the regular font and white colour.
	 */
	private void showBirthDate(String novaData) {

		TextView textView = (TextView) findViewById(R.id.apldp_datanascimento_text);

		if (novaData == null) {
			textView.setTypeface(titleTypeface);
		} else {
			textView.setText(novaData);
			textView.setTypeface(Utils.getRegularFont(RegisterActivityTablet.this));
			textView.setTextColor(getResources().getColor(R.color.branco));
		}
	}

	public final AreaPessoalEditTextTablet bindEditText(int id, int hint, int inputType) {
		android.support.v4.media.a_2.a(findViewById(id));
		throw null;
	}

	public final AreaPessoalCheckBoxTablet bindCheckBox(int id, int text) {
		android.support.v4.media.a_2.a(findViewById(id));
		throw null;
	}

	public final RegisterCheckButtonTablet bindCheckButton(int id, int text, boolean sub) {
		android.support.v4.media.a_2.a(findViewById(id));
		throw null;
	}

	private void setupFirstNameField() {

		bindEditText(R.id.apr_first_name, R.string.first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				throw null;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		throw null;
	}

	private void setupTermsCheckBox() {

		bindCheckBox(R.id.apr_aceito1, -1);

		new OnAPCheckBoxChanged() {

			@Override
			public void onCheckedChanged(boolean checked) {
				throw null;
			}
		};
		throw null;
	}

	private void setupGenderCheckBoxes() {

		bindCheckButton(R.id.apldp_sexom, R.string.sexomasculino, false);
		bindCheckButton(R.id.apldp_sexof, R.string.sexofeminino, false);

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				throw null;
			}
		};
		throw null;
	}

	/**
	 * Besides the three consent labels, this method also wires the register button.
	 */
	private void setupTermsText() {

		TextView aceito1Text = (TextView) findViewById(R.id.apr_aceito1bt);
		aceito1Text.setTypeface(titleTypeface);
		
		//noinspection deprecation
		Spannable termsDate = (Spannable) Html.fromHtml(getResources().getString(R.string.nonioTermsDate));
		
		// Each anchor in the HTML string becomes a URLSpan. An UnderlineSpan is laid over the same
		// range with underlining turned off in updateDrawState, so a string with two links gets
		// two such spans. The URLSpan stays in place, so the links can still be tapped.
		URLSpan[] urls = termsDate.getSpans(0, termsDate.length(), URLSpan.class);

	    for (final URLSpan span : urls) {
	      UnderlineSpan clickable = new UnderlineSpan() {

	        @Override
	        public void updateDrawState(TextPaint ds) {
	        	
	          ds.setUnderlineText(false);
	        }
	      };

	      termsDate.setSpan(clickable, termsDate.getSpanStart(span), termsDate.getSpanEnd(span), 0);
	    }

	    // Without LinkMovementMethod, taps on the URLSpans would not open their links.
	    aceito1Text.setMovementMethod(LinkMovementMethod.getInstance());
	    aceito1Text.setText(termsDate);

		TextView aceito2Text = (TextView) findViewById(R.id.apr_aceito2bt);
		aceito2Text.setTypeface(titleTypeface);
		aceito2Text.setText(getResources().getString(R.string.nonioTratamentoDados));
		
		TextView aceito3Text = (TextView) findViewById(R.id.apr_aceito3bt);
		aceito3Text.setTypeface(titleTypeface);
		aceito3Text.setText(getResources().getString(R.string.nonioMCD));
		
		registerButton = (TextView) findViewById(R.id.apr_btregistar);
		registerButton.setTypeface(Utils.getRegularFont(RegisterActivityTablet.this));
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The registration is sent only when canSubmit returns true.
				if (canSubmit()) {
					submitRegistration();
				}
			}
		});
		
	}

	private boolean canSubmit() {
		throw null;
	}

	private void setupBirthDatePicker() {
		
		findViewById(R.id.apldp_datanascimento).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens on the stored birth date if one exists, otherwise on today, so
				// reopening it shows the last choice.
				Calendar mcurrentTime = Calendar.getInstance();

				if(birthDate == null) {
					mcurrentTime.setTimeInMillis(System.currentTimeMillis());
				} else {
					mcurrentTime.setTimeInMillis(User.getTimeInMiliseconds(birthDate));
				}

				DatePickerDialog mDatePicker = new DatePickerDialog(RegisterActivityTablet.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
						
						Calendar calendar = Calendar.getInstance();
						
						// The calendar keeps the current time of day and only its date fields
						// change. DatePicker months start at zero, just like Calendar.MONTH, so
						// March arrives as 2 and is stored as 2.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, month);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						
						String novaData = User.generateNovaData(calendar.getTimeInMillis());
						// Picking the date already stored returns early, leaving the frame
						// background and text as they are.
						if (birthDate != null && birthDate.equals(novaData)) {
							return;
						}
                        
                        birthDate = novaData;
						// Switches the date frame to the grey registration rectangle once a new
						// date is set.
						findViewById(R.id.apldp_datanascimento_frame).setBackground(ContextCompat.getDrawable(RegisterActivityTablet.this, R.drawable.rectangle_cinza_registo));

						showBirthDate(birthDate);
						
					}
					
				}, mcurrentTime.get(Calendar.YEAR), mcurrentTime.get(Calendar.MONTH), mcurrentTime.get(Calendar.DAY_OF_MONTH));

				// Setting the maximum to the current moment stops the user from choosing a birth
				// date in the future.
				mDatePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

				mDatePicker.show();	
			}
		});
	}

	private void submitRegistration() {
		throw null;
	}

	@Override
    public void onResume() {
        super.onResume();

		// Placed in onResume rather than onCreate so the screen is reported again each time the
		// user comes back to it.
		AnalyticsManager analytics = TVIPlayerApp.getInstance().getAnalyticsManager();
		analytics.trackScreen(AnalyticsConstants.Screen.REGISTO);
		TVIPlayerApp.getInstance().getFirebaseAnalyticsManager().trackEvent(new FirebaseAnalyticsEvent(AnalyticsConstants.Screen.REGISTO.getScreenName()));
		TVIPlayerApp.getInstance().sendAdTrackingPing(AnalyticsConstants.Screen.REGISTO.getScreenName());
        // Chartbeat is only called when there is a base context; the screen name is passed as both
        // the view id and the title.
        if(getBaseContext() != null) {
            Tracker.trackView(getBaseContext(), AnalyticsConstants.Screen.REGISTO.getScreenName(), AnalyticsConstants.Screen.REGISTO.getScreenName());
        }

	}

}
