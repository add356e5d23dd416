/*
 * Builds a sign-up form with name, email and password fields and two acceptance checkboxes, checks
 * the input, and submits it through UserService.registerUser. While the user types, the field
 * listeners clear warnings and strip spaces from the email and password. When a field loses focus,
 * they flag a bad email or a short password. Each focus change and each checkbox toggle calls
 * checkTodosOsCampos, but that only recolours the "all fields" notice once registarButton has been
 * set by a press of the register button. A press runs setRegisterButton, which marks every missing
 * or invalid field and lets register run only when all checks pass. register shows a progress
 * dialog, sends the request and reports the outcome in an alert, closing the activity after
 * success.
 */
package pt.iol.tviplayer.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pt.iol.iolservice2.android.UserError;
import pt.iol.iolservice2.android.UserService;
import pt.iol.tviplayer.android.listeners.OnAPCheckBoxChanged;
import pt.iol.tviplayer.android.utils.Analytics;
import pt.iol.tviplayer.android.utils.AreaPessoalCheckBox;
import pt.iol.tviplayer.android.utils.AreaPessoalEditText;
import pt.iol.tviplayer.android.utils.Utils;

public class AreaPessoalRegistoActivity extends CustomActivity {

	private AreaPessoalEditText editTextNome;
	private AreaPessoalEditText editTextEmail;
	private AreaPessoalEditText editTextPassword;

	private Button registar;
	private TextView todosOsCampos;
	private AreaPessoalCheckBox checkBoxAceito1;
	private AreaPessoalCheckBox checkBoxAceito2;
	private ProgressDialog progressdialog;
	/**
	 * Set on the first press of the register button and never reset. Until then checkTodosOsCampos
	 * leaves the notice colour untouched, so the form is not flagged before the user tries to
	 * submit.
	 */
	private boolean registarButton = false;
	private TextView erroEmail, erroPassword;

	/**
	 * Applied as a LengthFilter on the password field, so characters typed past 12 are dropped as
	 * they are entered.
	 */
	public static final int MAXIMO_PASSWORD = 12;
	/**
	 * Lengths 1 to 5 are flagged both when the field loses focus and on submit. An empty password
	 * is flagged only on submit.
	 */
	private static final int MINIMO_PASSWORD = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTabletMode()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		setContentView(R.layout.areapessoal_registo);
		setActionBar();
		// EditText
		initEditTexts();

		// Checkbox
		initCheckBoxs();

		// Botoes
		initButtons();

		// These views are looked up after the listeners are registered. That works because the
		// listeners read erroEmail and erroPassword only when the user acts, and by then these
		// fields are set.
		todosOsCampos = getTextView(R.id.apr_info);
		erroEmail = getTextView(R.id.apr_emailinfo);
		erroPassword = getTextView(R.id.apr_passinfo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.sendScreen(Analytics.Screen.REGISTO, this);
	}

	private void setActionBar() {
		TextView text = (TextView) findViewById(R.id.actionbar2_title);
		text.setText(R.string.registo);
		ImageButton buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setColorFilter(getResources().getColor(R.color.azul));
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// On full tablets the search and TV menu buttons are hidden from this action bar.
		if (isTabletFull()) {
			findViewById(R.id.buttonPesquisar).setVisibility(View.GONE);
			findViewById(R.id.buttonMenuTV).setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the shared font inherited from CustomActivity to every label fetched through here.
	 */
	private TextView getTextView(int id) {
		TextView textView = (TextView) findViewById(id);
		textView.setTypeface(font);
		return textView;
	}

	private void initEditTexts() {
		editTextNome = getAPEditText(R.id.apr_nome, R.string.nome,
				InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Any edit to the name clears its warning as soon as it begins, and each change logs the
		// new text.
		editTextNome.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence c, int start, int before,
					int count) {
				Log.w("AreaPessoalRegistoAct", " CHAR : " + c.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				editTextNome.setEditTextWarning(false);
			}

			@Override
			public void afterTextChanged(Editable c) {
			}
		});
		editTextNome.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				checkTodosOsCampos();
			}
		});

		editTextEmail = getAPEditText(R.id.apr_email, R.string.email,
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editTextEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				editTextEmail.setEditTextWarning(false);
				erroEmail.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				String withoutSpaces = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(withoutSpaces)) {
				    editTextEmail.getEditText().setText(withoutSpaces);
				    editTextEmail.getEditText().setSelection(withoutSpaces.length());
				}
			}
		});
		editTextEmail.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field, a non-empty valid email gets the selected style and a
				// non-empty invalid one gets the warning and error text. An empty field is left
				// unmarked here and is flagged only on submit.
				if (!hasFocus) {
					if (editTextEmail.getText().length() > 0) {
						if (isValidEmail(editTextEmail.getText())) {
							editTextEmail.setEditTextSelection(true);
						} else {
							editTextEmail.setEditTextWarning(true);
							erroEmail.setVisibility(View.VISIBLE);
						}
					}
				}
				checkTodosOsCampos();
			}
		});

		editTextPassword = getAPEditText(R.id.apr_pass, R.string.palavrachave,
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editTextPassword.isPasswordType(true);
		editTextPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				editTextPassword.setEditTextWarning(false);
				erroPassword.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				String withoutSpaces = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(withoutSpaces)) {
					editTextPassword.getEditText().setText(withoutSpaces);
					editTextPassword.getEditText().setSelection(withoutSpaces.length());
				}
			}
		});
		// setFilters replaces the whole filter array of the inner EditText, so this length limit
		// is the only filter on the password field.
		InputFilter filterPassword = new InputFilter.LengthFilter(MAXIMO_PASSWORD);
		editTextPassword.getEditText().setFilters(new InputFilter[] { filterPassword });
		editTextPassword.setEditTextOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// For example, "abc" (length 3) is flagged, while "abcdef" (length 6) and an
					// empty field are not.
					if (editTextPassword.getText().length() > 0 && editTextPassword.getText().length() < MINIMO_PASSWORD) {
						editTextPassword.setEditTextWarning(true);
						erroPassword.setVisibility(View.VISIBLE);
					}
				}
				checkTodosOsCampos();
			}
		});
	}

	private AreaPessoalEditText getAPEditText(int id, int hint, int inputType) {
		AreaPessoalEditText editText = (AreaPessoalEditText) findViewById(id);
		editText.setEditTextHint(hint);
		editText.setEditTextInputType(inputType);
		return editText;
	}

	private void initCheckBoxs() {
		checkBoxAceito1 = getCheckBox(R.id.apr_aceito1, R.string.lieaceitoas);
		checkBoxAceito1.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
			@Override
			public void onCheck(boolean isChecked) {
				// Clearing focus from all three fields fires their focus listeners. So toggling a
				// box re-runs the email and password checks and recomputes the notice.
				editTextNome.getEditText().clearFocus();
				editTextEmail.getEditText().clearFocus();
				editTextPassword.getEditText().clearFocus();
				checkTodosOsCampos();
			}
		});
		checkBoxAceito2 = getCheckBox(R.id.apr_aceito2, R.string.lieaceitoa);
		checkBoxAceito2.setOnAPCheckBoxChanged(new OnAPCheckBoxChanged() {
			@Override
			public void onCheck(boolean isChecked) {
				editTextNome.getEditText().clearFocus();
				editTextEmail.getEditText().clearFocus();
				editTextPassword.getEditText().clearFocus();
				checkTodosOsCampos();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	private AreaPessoalCheckBox getCheckBox(int id, int text) {
		AreaPessoalCheckBox checkBox = (AreaPessoalCheckBox) findViewById(id);
		checkBox.setBackground(R.drawable.cinzaescuro_cinzaescuroselected);
		checkBox.setButtonBackground(R.drawable.rectangle_preto);
		checkBox.setText(text);
		checkBox.setTextColor(getResources().getColor(R.color.branco));
		// Both boxes start checked, so the acceptances are on by default and a submit fails only
		// if the user unticks one.
		checkBox.setChecked(true);
		return checkBox;
	}

	private void initButtons() {

		Button aceito1 = (Button) findViewById(R.id.apr_aceito1bt);
		aceito1.setTypeface(font);
		aceito1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openPDFFile(AreaPessoalRegistoActivity.this,
						getResources().getString(R.string.urlcondicoes));
			}
		});

		Button aceito2 = (Button) findViewById(R.id.apr_aceito2bt);
		aceito2.setTypeface(font);
		aceito2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openPDFFile(AreaPessoalRegistoActivity.this,
						getResources().getString(R.string.urlprivacidade));
			}
		});

		registar = (Button) findViewById(R.id.apr_btregistar);
		registar.setTypeface(Utils.getFontNormal(this));
		registar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before validation so that later edits and toggles keep the
				// notice colour up to date.
				registarButton = true;
				if (setRegisterButton()) {
					register();
				}
			}
		});
	}

	private void register() {
		// Kept in a field so the asynchronous callback can dismiss it.
		progressdialog = new ProgressDialog(AreaPessoalRegistoActivity.this);
		progressdialog.setMessage("Aguarde...");
		progressdialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", editTextEmail.getText().toString());
		params.put("password", editTextPassword.getText().toString());
		params.put("nome", editTextNome.getText().toString());
		// The three consent flags are always sent as "true". This point is reached only after
		// setRegisterButton has confirmed that both boxes are checked.
		params.put("condicoes", "true");
		params.put("marketing", "true");
		params.put("marketingOutros", "true");

		UserService.registerUser(params, new UserService.AfterRegisterListener() {
			@Override
			public void afterRegister(UserError e) {
				if (progressdialog != null) {
					progressdialog.dismiss();
				}
				// The progress dialog is dismissed first. If the activity is finishing or already
				// destroyed, no alert is built, because it would need a live window.
				if (isFinishing() || isDestroyed()) {
					return;
				}

				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};

				if (e != null) {
					new AlertDialog.Builder(AreaPessoalRegistoActivity.this)
							.setTitle(e.getTitle())
							.setMessage(e.getDescription())
							.setNeutralButton(R.string.ok, onClickListener)
							.show();
				} else {
					// Analytics
					Analytics.sendScreen(Analytics.Screen.REGISTO,
							"Registo Sucesso", AreaPessoalRegistoActivity.this);

					// On success, pressing OK both closes the dialog and finishes the activity.
					new AlertDialog.Builder(AreaPessoalRegistoActivity.this)
							.setMessage(R.string.mensagemdeok)
							.setNeutralButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									}).show();
				}
			}
		});
	}

	private boolean setRegisterButton() {
		// allFilled tracks missing values and unticked boxes, and allValid tracks values that are
		// present but invalid. For example, name "Ana", email "abc", password "abcdefg" and both
		// boxes checked gives allFilled true and allValid false, so the method returns false and
		// the notice stays grey.
		boolean allFilled = true, allValid = true;
		// The notice is reset to the neutral colour first, so it turns to the warning colour only
		// when something is missing.
		todosOsCampos.setTextColor(getResources().getColor(
				R.color.cinza_tempofalta));

		// Clearing focus triggers each field's focus listener, so the per-field checks also run
		// before the checks below.
		editTextNome.getEditText().clearFocus();
		editTextEmail.getEditText().clearFocus();
		editTextPassword.getEditText().clearFocus();

		// Nome
		if (editTextNome.getText().length() == 0) {
			editTextNome.setEditTextWarning(true);
			allFilled = false;
		}
		// Email
		if (editTextEmail.getText().length() == 0) {
			editTextEmail.setEditTextWarning(true);
			erroEmail.setVisibility(View.VISIBLE);
			allFilled = false;
		} else if (!isValidEmail(editTextEmail.getText())) {
			editTextEmail.setEditTextWarning(true);
			erroEmail.setVisibility(View.VISIBLE);
			allValid = false;
		}
		// Password
		if (editTextPassword.getText().length() == 0) {
			editTextPassword.setEditTextWarning(true);
			erroPassword.setVisibility(View.VISIBLE);
			allFilled = false;
		} else if (editTextPassword.getText().length() < MINIMO_PASSWORD) {
			editTextPassword.setEditTextWarning(true);
			erroPassword.setVisibility(View.VISIBLE);
			allValid = false;
		}

		// checkBox
		if (!checkBoxAceito1.isChecked()) {
			checkBoxAceito1.setCheckWarning(true);
			allFilled = false;
		}
		if (!checkBoxAceito2.isChecked()) {
			checkBoxAceito2.setCheckWarning(true);
			allFilled = false;
		}

		if (allFilled && allValid) {
			return true;
		} else {
			if (!allFilled) {
				todosOsCampos.setTextColor(getResources().getColor(
						R.color.amarelo));
			}
			return false;
		}
	}

	/**
	 * Requires the whole text to match Patterns.EMAIL_ADDRESS. A null target yields false rather
	 * than an exception.
	 */
	public final boolean isValidEmail(CharSequence target) {
		if (target == null)
			return false;
		else
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/**
	 * Checks only that each field is non-empty and that both boxes are ticked. Email format and
	 * password length are not part of this colour decision.
	 */
	private void checkTodosOsCampos() {
		if (registarButton) {
			if (editTextNome.getText().length() != 0
					&& editTextEmail.getText().length() != 0
					&& editTextPassword.getText().length() != 0
					&& checkBoxAceito1.isChecked()
					&& checkBoxAceito2.isChecked()) {
				todosOsCampos.setTextColor(getResources().getColor(
						R.color.cinza_tempofalta));
			} else {
				todosOsCampos.setTextColor(getResources().getColor(
						R.color.amarelo));
			}
		}
	}
}
