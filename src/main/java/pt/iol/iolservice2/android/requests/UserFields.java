/*
 * Holds the text keys of user profile fields as string constants, so callers share one spelling of
 * each key.
 */
package pt.iol.iolservice2.android.requests;

public class UserFields {


    /**
     * Each of these is a compile-time constant, so its value is copied into every class that uses
     * it. Changing one means rebuilding those callers as well.
     */
    public static final String FIRSTNAME = "firstName";
    public static final String LASTNAME = "lastName";
    public static final String ADDRESS = "address";
    public static final String PHONE = "phone";
    public static final String MOBILE = "mobile";
    public static final String BIRTHDATE = "birthdate";
    public static final String GENDER = "gender";
    /**
     * The postal code travels as three separate keys (locale, major and minor parts), not as one
     * field.
     */
    public static final String ZIPCODELOCALE = "zipCodeLocale";
    public static final String ZIPCODEMAJOR = "zipCodeMajor";
    public static final String ZIPCODEMINOR = "zipCodeMinor";
    public static final String EMAIL = "email";
    public static final String PASSWORD = "password";
    public static final String AVATAR = "avatar";
    public static final String PAIS = "pais";
    public static final String CONDICOES = "condicoes";
    public static final String MARKETING = "marketing";
    public static final String MARKETINGOUTROS = "marketingOutros";
    /**
     * The constant's name differs from its value; the value is the key text that actually gets
     * sent.
     */
    public static final String NEWSLETTER = "tviPlayerNewsletter";
    public static final String ROLES = "roles";

}
