package pt.iol.iolservice2.android.model;

/**
 * The JSON body of POST register. The consent dates are epoch seconds; a null one is left out.
 * allowComMCD is the data-processing consent and allowComThirdparty the partner-marketing one.
 */
public class NewUser {

	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String gender;
	private String birthDate;
	private String origin;
	private Long iolTermsDate;
	private Long allowComMCD;
	private Long allowComThirdparty;

	public NewUser(String email, String password, String firstName, String lastName, String gender, String birthDate,
				   String origin, Long iolTermsDate, Long allowComThirdparty, Long allowComMCD) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.gender = gender;
		this.birthDate = birthDate;
		this.origin = origin;
		this.iolTermsDate = iolTermsDate;
		this.allowComMCD = allowComMCD;
		this.allowComThirdparty = allowComThirdparty;
	}
}
