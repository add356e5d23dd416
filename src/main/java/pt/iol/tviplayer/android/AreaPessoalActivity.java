/*
 * Shows a login screen, or skips it when UserService already has a current user. onCreate wires
 * four sign-in routes in turn: e-mail and password sent through AuthAPIClient.login2, a Facebook
 * LoginButton, a Google sign-in row and a row that opens LoginNOSWebview. For e-mail login, the
 * click handler reads the two field objects and shows the progress dialog. The Retrofit callback
 * then hands the parsed body or an error text to afterLogin, which dismisses the dialog and either
 * shows an alert or passes the tokens to saveTokensAndFetchUser. fontNormal must be loaded before
 * getButton and the social setups run, since they apply it.
 */
package pt.iol.tviplayer.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import com.google.gson.Gson;

import java.util.Arrays;

import pt.iol.iolservice2.android.UserService;
import pt.iol.iolservice2.android.model.User;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginErrorResponseModel;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import pt.iol.tviplayer.android.recoverpassword.RecoverPasswordActivity;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.AreaPessoalEditText;
import pt.iol.tviplayer.android.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Classe onde é executada a area pessoal do utilizador
 */
public class AreaPessoalActivity extends SocialActivity {

  /**
   * Created anew on each login click and dismissed in afterLogin; null until the first click.
   */
  private ProgressDialog progressdialog;
  /**
   * Loaded in onCreate before any setup method that applies it; stays null when a current user
   * skips the setup.
   */
  private Typeface fontNormal;
  /**
   * Set in loginIOL and read by the watchers, focus listener and click handlers; both stay null
   * when onCreate found a current user.
   */
  private AreaPessoalEditText editTextEmail;
  private AreaPessoalEditText editTextPass;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Tablets are locked to landscape, still turning with the sensor between the two landscape
    // sides.
    if(isTablet()){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // The layout is set before the user check, so it is inflated even when the screen is skipped.
    setContentView(R.layout.areapessoal_home);

    User user = UserService.getCurrentUser();

    // A signed-in user goes straight on with this intent's extras, and none of the login views get
    // listeners.
    if(user!=null){
      launchMainActivity(getIntent().getExtras());
    }
    else {
      // The returned instance is discarded here; onResume sends the screen through the static
      // sendScreen.
      Analytics.getInstance(this);
      fontNormal = Utils.getRegularFont(this);

      TextView titulo = (TextView) findViewById(R.id.titulo);
      titulo.setTypeface(fontNormal);

      loginIOL();
      loginFacebook();
      loginGooglePlus();
        loginNOS();
    }
  }

  @Override
  protected void onResume() {
      super.onResume();
      // Runs on every resume, so coming back from registration or password recovery records the
      // screen again.
      Analytics.sendScreen(Analytics.Screen.LOGIN, this);
  }
/**
 * Este metodo faz o login atraves das contas IOL
 */
  private void loginIOL() {
      editTextEmail = getAPEditText(R.id.ap_login_email,R.string.email,InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      editTextEmail.addTextWatcher(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {
              // Any edit clears the warning, so it only comes back on the next loss of focus or
              // login attempt.
              editTextEmail.setEditTextWarning(false);

          }

          @Override
          public void afterTextChanged(Editable s) {
          }
      });

      editTextEmail.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
              if (!hasFocus && editTextEmail.getText().length() > 0) {
                  editTextEmail.setEditTextWarning(!isValidEmail(editTextEmail.getText()));
              }
          }
      });

      editTextPass = getAPEditText(R.id.ap_login_pass,R.string.palavrachave,InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      editTextPass.setPasswordField(false);
      // The password field accepts at most 100 characters, the registration limit. Longer typed or
      // pasted input is cut off by the LengthFilter.
      editTextPass.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
      editTextPass.addTextWatcher(new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              // As with the e-mail field, typing clears the empty-field warning set by a login
              // attempt.
              editTextPass.setEditTextWarning(false);
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
      });

    getButton(R.id.ap_btlogin).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The network check comes first, so offline users get the connection dialog even with
        // blank fields.
        if (Utils.isNetworkAvailable(getApplicationContext())) {
          // Login goes out only when both fields are non-empty; e-mail format is not checked here,
          // so an address the focus check flagged is still sent.
          if (checkAPEditText(true))
            onClickLoginButton();
        } else {
          Utils.showErrorDialog(AreaPessoalActivity.this, getResources().getString(R.string.servicedialog_message));
        }
      }
    });

    getButton(R.id.ap_btregisto).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isNetworkAvailable(getApplicationContext())) {
          Intent intent = new Intent(AreaPessoalActivity.this,RegisterActivity.class);
          startActivity(intent);
          // With isWarning false, empty fields have their warning switched off rather than on, and
          // the returned flag is ignored.
          checkAPEditText(false);
        }else {
          Utils.showErrorDialog(AreaPessoalActivity.this, getResources().getString(R.string.servicedialog_message));
        }
      }
    });

    getButton(R.id.ap_recuperarpassword).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Password recovery opens RecoverPasswordActivity with the e-mail typed so far, with
            // no online check.
            startActivity(RecoverPasswordActivity.createIntent(AreaPessoalActivity.this, editTextEmail.getText().toString()));
        }
    });
  }

  private void onClickLoginButton() {

    // A new dialog is built on each click rather than reusing the previous one.
    progressdialog = new ProgressDialog(this);
    progressdialog.setMessage("Aguarde...");
    progressdialog.show();

    String user = editTextEmail.getText().toString();
    String pass = editTextPass.getText().toString();

    // The reply arrives later in one of the two callbacks, and both end in afterLogin, so the
    // dialog is dismissed either way.
    AuthAPIClient.INSTANCE.login2(user, pass, new Callback<LoginResponseModel>() {
      @Override
      public void onResponse(Call<LoginResponseModel> call, Response<LoginResponseModel> response) {
        // getLoginErrorMessage runs even on success; there Retrofit's errorBody() is null, the
        // call throws inside its try and yields the generic message, which afterLogin shows only
        // if the body is null or isError().
        afterLogin(response.isSuccessful() ? response.body() : null, getLoginErrorMessage(response));
      }

      @Override
      public void onFailure(Call<LoginResponseModel> call, Throwable t) {
        // A network failure, or a body that could not be converted, shows the connection message
        // instead of any server text.
        afterLogin(null, getResources().getString(R.string.servicedialog_message));
      }
    });
  }

  /**
   * A null or error login shows erro; a token pair goes on to SocialActivity.saveTokensAndFetchUser.
   */
  private void afterLogin(LoginResponseModel login, String erro) {
        // This guards against a null dialog before dismissing it. The dialog is created in
        // onClickLoginButton before login2 is called.
        if (progressdialog != null)
          progressdialog.dismiss();

        // A successful HTTP status with an empty body, or a body whose isError() is true, also
        // lands in this branch.
        if(login == null || login.isError()){
          DialogInterface.OnClickListener btnlistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          };

          AlertDialog alerta = new AlertDialog.Builder(AreaPessoalActivity.this).setTitle(R.string.generic_error_title).setMessage(erro)
              .setNeutralButton(R.string.ok,btnlistener).show();

          // The message view only exists once show() has run, so the font is applied after the
          // dialog is displayed.
          TextView textSub = (TextView) alerta.findViewById(android.R.id.message);
          Typeface font = Utils.getLightFont(AreaPessoalActivity.this);
          textSub.setTypeface(font);
        }
        else {
          Analytics.sendGAEvent(Analytics.Category.LOGIN, Analytics.Action.LOGIN_IOL, " ");
          // The access and refresh tokens go on to SocialActivity tagged with the IOL login type.
          saveTokensAndFetchUser(login.getAccessToken(), login.getRefreshToken(), User.TipoLogin.IOL);
        }
  }

  /**
   * The server's error_description when the error body has one, else the generic message.
   */
  private String getLoginErrorMessage(Response<LoginResponseModel> response) {
    try {
      // A missing body, an unreadable stream or JSON that yields no object all throw here and are
      // caught; valid JSON without a description gives null and falls through to the generic text.
      LoginErrorResponseModel error = new Gson().fromJson(response.errorBody().string(), LoginErrorResponseModel.class);
      if (error.getErrorDescription() != null)
        return error.getErrorDescription();
    } catch (Exception e) {
      // No readable error body: the generic message below.
    }
    return getResources().getString(R.string.generic_error_message);
  }

/**
 *Este metodo verifica se os campos de texto de Email e Password estao preenchidos
 */
  private boolean checkAPEditText(boolean isWarning) {

    // Both fields are checked without stopping at the first, so an empty e-mail and an empty
    // password are both marked in one press.
    boolean registar = true;

    if (editTextEmail.getText().length() == 0) {
      editTextEmail.setEditTextWarning(isWarning);
      registar = false;
    }

    if (editTextPass.getText().length() == 0) {
      editTextPass.setEditTextWarning(isWarning);
      registar = false;
    }

    return registar;
  }

  /**
   * Devolve Object do tipo AreaPessoalEditText com hint e imput passado como parametro
   */
  private AreaPessoalEditText getAPEditText(int resourceId, int hint, int imput) {
    // The cast relies on the layout declaring this id as an AreaPessoalEditText; hint is a string
    // resource id.
    AreaPessoalEditText apEditText = (AreaPessoalEditText) findViewById(resourceId);
    apEditText.setEditTextHint(hint);
    apEditText.setEditTextInputType(imput);
    return apEditText;
  }

/**
 *  Devolve Object do tipo button com a font normal aplicada
 */
  private Button getButton(int resourceId) {
    Button button = (Button) findViewById(resourceId);
    button.setTypeface(fontNormal);
    return button;
  }
  /**
   * Este metodo verifica se o Email introduzido tem um formato valido
   */
  public final boolean isValidEmail(CharSequence target) {
    if (target == null) {
      return false;
    } else {
      return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
  }

  private void loginFacebook() {
    LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
    // Only the e-mail read permission is requested from Facebook.
    authButton.setReadPermissions(Arrays.asList("email"));
    authButton.setTypeface(fontNormal);
    authButton.setBackgroundResource(R.drawable.rectangle_facebook);
    // The button reports its result through SocialActivity's callbackManager, to which the
    // activity result must be forwarded.
    authButton.registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // The Facebook token is the social token; "facebook" goes in the network field.
            loginWithToken(loginResult.getAccessToken().getToken(), "facebook", User.TipoLogin.FACEBOOK);
          }

          @Override
          public void onCancel() {
            // A cancelled Facebook login calls logOutFacebook instead of loginWithToken.
            logOutFacebook();
          }

          @Override
          public void onError(FacebookException e) {
            // Any Facebook error shows the generic connection message; the exception text is not
            // shown.
            Utils.showErrorDialog(AreaPessoalActivity.this, getResources().getString(R.string.servicedialog_message));
          }
        });
  }

  private void loginGooglePlus() {
        RelativeLayout signin = (RelativeLayout) findViewById(R.id.sign_in_button);
        TextView signinIcone = (TextView) findViewById(R.id.sign_in_button_icone);
        signinIcone.setTypeface(Utils.getClipFont(getApplicationContext()));
        TextView signinBtn = (TextView) findViewById(R.id.sign_in_button_text);
        signinBtn.setTypeface(fontNormal);
        signin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Google sign-in starts only when online; otherwise the connection dialog is shown.
          if (Utils.isNetworkAvailable(getApplicationContext())) {
           startGoogleSignIn();
          } else {
            Utils.showErrorDialog(AreaPessoalActivity.this, getResources().getString(R.string.servicedialog_message));
          }
        }
      });
    }
    
   private void loginNOS() {
        RelativeLayout signin = (RelativeLayout) findViewById(R.id.sign_in_nos);
        TextView signinIcone = (TextView) findViewById(R.id.sign_in_button_icone_nos);
        signinIcone.setTypeface(Utils.getClipFont(getApplicationContext()));
        TextView signinBtn = (TextView) findViewById(R.id.sign_in_button_text_nos);
        signinBtn.setTypeface(fontNormal);
        signin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The web-view login opens with no network check and no extras.
          Intent intentt = new Intent(AreaPessoalActivity.this, LoginNOSWebview.class);
          startActivity(intentt);
          }
      });
    }
}
