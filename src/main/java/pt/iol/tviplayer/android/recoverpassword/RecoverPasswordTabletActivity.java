package pt.iol.tviplayer.android.recoverpassword;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import pt.iol.tviplayer.android.CustomActivity;
import pt.iol.tviplayer.android.R;
import pt.iol.tviplayer.android.utils.AreaPessoalEditTextTablet;

/**
 * Tablet variant of the recovery screen. It reuses the same layout and the same EXTRA_EMAIL key.
 */
public class RecoverPasswordTabletActivity extends CustomActivity {

    //UI
    private AreaPessoalEditTextTablet searchField;
    public Button sendButton;

    //Data
    private static final String EXTRA_EMAIL = "EXTRA_EMAIL";
    public String email;

    public boolean isTablet2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recover_password);
        searchField = findViewById(R.id.activity_recover_password_email_edittext);
        sendButton = findViewById(R.id.activity_recover_password_send_button);

        // Read intent extras
        readEmailExtra();

        // Configure UI
        configureTabletOrientation();
        setupActionBar();
        initEmailField();
        setupSendButton();
    }

    /**
     * Called to setup the orientation on tablets.
     */
    public final void configureTabletOrientation() {
        // Lock orientation in tablet landscape
        isTablet2 = ((getResources().getBoolean(R.bool.tablet_full))
                || (getResources().getBoolean(R.bool.tablet_seven)));

        if (isTablet2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Read the Email extra from the Intent (if exists).
     */
    private void readEmailExtra() {
        Intent intent = getIntent();

        if (intent != null) {
            email = intent.getStringExtra(EXTRA_EMAIL);

            //Instanciate with empty string if not exists
            if (email == null) {
                email = "";
            }
        }
    }

    /**
     * Initialize the email field.
     */
    private void initEmailField() {
        searchField.setPreview(R.drawable.marcador_cinza);
        searchField.setText(email);
    }

    /**
     * Enable/Disable the button according to the email field text.
     */
    private void updateSendButton() {
        // The button state is computed from the field text at the time this runs. It is called
        // again each time the text is edited.
        if (Patterns.EMAIL_ADDRESS.matcher(searchField.getText().toString()).matches()) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(1f);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(0.5f);
        }
    }

    /**
     * Setup the click listener on the send button.
     */
    private void setupSendButton() {
        sendButton.setText(R.string.send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = searchField.getText().toString();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });

        updateSendButton();
    }

    /**
     * Configure the Action Bar.
     */
    public void setupActionBar() {

        // Hide title
        View title = findViewById(R.id.actionbar2_title);
        title.setVisibility(View.GONE);

        // Back button
        ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonBack);

        buttonBack.setColorFilter(getResources().getColor(R.color.azul));

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // No search button on tablet
        if (isTablet2) {
            View searchButton = findViewById(R.id.buttonPesquisar);
            searchButton.setVisibility(View.GONE);

            View tvButton = findViewById(R.id.buttonMenuTV);
            tvButton.setVisibility(View.GONE);
        }

    }
}
