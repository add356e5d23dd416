/*
 * User profile exchanged as JSON, with Gson key names on most fields, plus flags such as login
 * type, consent choices and subscription state. Static helpers convert between epoch milliseconds
 * and Portuguese day-month-year text with a capitalised month. The birth date is kept in two
 * forms: setBirthdate stores the milliseconds and also writes a yyyy-MM-dd string, and each form
 * has its own JSON key. Profile fields can be read and written, while the error fields can only be
 * read.
 */
package pt.iol.iolservice2.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum TipoLogin {
		IOL, FACEBOOK, GOOGLEPLUS, NOS;
	}

	/**
	 * Both static helpers use this formatter, so they write and read the same dd MMMM yyyy layout
	 * with Portuguese month names, in the default time zone.
	 */
	private static final SimpleDateFormat sdfdata = new SimpleDateFormat("dd MMMM yyyy", new Locale("PT"));

	/**
	 * Formats epoch milliseconds with sdfdata. The substrings below assume the text has at least
	 * four characters, which the dd MMMM yyyy layout always gives.
	 */
	public static String generateNovaData(long data) {
		String novaData = sdfdata.format(new Date(data));

		// capitalises the first letter of the month name
		String inicio = novaData.substring(0, 3);
		// Index 3 is the first letter of the month because the two-digit day and a space fill
		// indexes 0 to 2; for example, janeiro becomes Janeiro. The case change uses the
		// Portuguese locale.
		String maiuscula = novaData.substring(3, 4).toUpperCase(new Locale("PT"));
		String resto = novaData.subSequence(4, novaData.length()).toString();

		novaData = inicio+maiuscula+resto;

		return novaData;
	}

	/**
	 * Parses text in the dd MMMM yyyy layout back to epoch milliseconds. Null, empty or
	 * unparseable input returns 0, and a ParseException is only printed.
	 */
	public static long getTimeInMiliseconds(String birthdate) {
		try {
			if (birthdate != null && !birthdate.isEmpty()) {
				java.util.Date d = sdfdata.parse(birthdate);
				return d.getTime();
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@SerializedName("address")
	private String address;
	@SerializedName("allowComMCD")
	private Long allowComMCD;
	@SerializedName("allowComThirdparty")
	private Long allowComThirdparty;
	private boolean alterouFoto;
	/**
	 * Text form of the birth date under the JSON key birthDate. Only setBirthdate writes it, and
	 * no getter reads it in this class.
	 */
	@SerializedName("birthDate")
	private String birthDateString;
	/**
	 * Birth date in epoch milliseconds under the key birthdate, which differs from
	 * birthDateString's key only in letter case.
	 */
	@SerializedName("birthdate")
	private long birthdate;
	@SerializedName("city")
	private String city;
	private boolean condicoes;
	@SerializedName("email")
	private String email;
	/**
	 * Together with errorCode and errorMessage, this flag has a getter but no setter in this
	 * class.
	 */
	@SerializedName("error")
	private boolean error;
	@SerializedName("errorCode")
	private String errorCode;
	@SerializedName("errorMessage")
	private String errorMessage;
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("gender")
	private String gender;
	private String gigya;
	@SerializedName("id")
	private String id;
	private boolean isSubscribed = false;
	@SerializedName("lastName")
	private String lastName;
	private boolean marketingMCM;
	private boolean marketingOutros;
	@SerializedName("mobile")
	private String mobile;
	private boolean newsletter;
	@SerializedName("nickName")
	private String nickName;
	@SerializedName("iolTermsDate")
	private long iolTermsDate;
	private String pais;
	@SerializedName("phone")
	private String phone;
	@SerializedName("isPremium")
	private boolean isPremium;
	@SerializedName("profilePicture")
	private String profilePicture;
	@SerializedName("isVerified")
	private boolean isVerified;
	private String roles;
	private TipoLogin tipoLogin;
	@SerializedName("zipCodeLocale")
	private String zipCodeLocale;
	@SerializedName("zipCodeMajor")
	private String zipCodeMajor;
	@SerializedName("zipCodeMinor")
	private String zipCodeMinor;

	public String getAddress() {
		return address;
	}

	public Long getAllowComMCD() {
		return allowComMCD;
	}

	public Long getAllowComThirdparty() {
		return allowComThirdparty;
	}

	public long getBirthdate() {
		return birthdate;
	}

	public String getCity() {
		return city;
	}

	public String getEmail() {
		return email;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getGender() {
		return gender;
	}

	public String getId() {
		return id;
	}

	/**
	 * Autoboxes the primitive flag, so the result is never null; getPremium works the same way.
	 */
	public Boolean getIsSubscribed() {
		return isSubscribed;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getNickName() {
		return nickName;
	}

	/**
	 * Returns the same iolTermsDate value as getNonioTermsDate; no separate field backs it.
	 */
	public long getNonioDataHandling() {
		return iolTermsDate;
	}

	public long getNonioTermsDate() {
		return iolTermsDate;
	}

	public String getPais() {
		return pais;
	}

	public String getPhone() {
		return phone;
	}

	public Boolean getPremium() {
		return isPremium;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	/**
	 * Returns an empty string instead of null, so callers can call String methods on the result
	 * without a null check.
	 */
	public String getRoles() {
		return roles != null ? roles : "";
	}

	public TipoLogin getTipoLogin() {
		return tipoLogin;
	}

	public String getZipCodeLocale() {
		return zipCodeLocale;
	}

	public String getZipCodeMajor() {
		return zipCodeMajor;
	}

	public String getZipCodeMinor() {
		return zipCodeMinor;
	}

	public boolean hasMarketingMCM() {
		return marketingMCM;
	}

	public boolean hasMarketingOutros() {
		return marketingOutros;
	}

	public boolean hasNewsletter() {
		return newsletter;
	}

	public boolean isAlterouFoto() {
		return alterouFoto;
	}

	public boolean isCondicoes() {
		return condicoes;
	}

	public boolean isError() {
		return error;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAllowComMCD(Long allowComMCD) {
		this.allowComMCD = allowComMCD;
	}

	public void setAllowComThirdParty(Long allowComThirdParty) {
		this.allowComThirdparty = allowComThirdParty;
	}

	public void setAlterouFoto(boolean alterouFoto) {
		this.alterouFoto = alterouFoto;
	}

	/**
	 * Also rewrites birthDateString as yyyy-MM-dd in the device time zone, so the two birth date
	 * forms stay in step only when changed through this setter.
	 */
	public void setBirthdate(long birthdate) {
		this.birthdate = birthdate;
		// A fixed US locale keeps this output independent of the device language.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		birthDateString = format.format(new java.util.Date(birthdate));
	}

	public void setCondicoes(boolean condicoes) {
		this.condicoes = condicoes;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGigya(String gigya) {
		this.gigya = gigya;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsSubscribed(boolean isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMarketingMCM(boolean marketingMCM) {
		this.marketingMCM = marketingMCM;
	}

	public void setMarketingOutros(boolean marketingOutros) {
		this.marketingOutros = marketingOutros;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNewsletter(boolean newsletter) {
		this.newsletter = newsletter;
	}

	public void setNonioTermsDate(long iolTermsDate) {
		this.iolTermsDate = iolTermsDate;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	public void setTipoLogin(TipoLogin tipoLogin) {
		this.tipoLogin = tipoLogin;
	}

	public void setZipCodeLocale(String zipCodeLocale) {
		this.zipCodeLocale = zipCodeLocale;
	}

	public void setZipCodeMajor(String zipCodeMajor) {
		this.zipCodeMajor = zipCodeMajor;
	}

	public void setZipCodeMinor(String zipCodeMinor) {
		this.zipCodeMinor = zipCodeMinor;
	}

}
