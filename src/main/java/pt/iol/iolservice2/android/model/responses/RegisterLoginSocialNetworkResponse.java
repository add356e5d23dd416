/*
 * Maps a JSON object to Java fields through Gson. Each field's SerializedName gives the exact JSON
 * key, so a field can be renamed but changing the annotation string breaks matching. Keys missing
 * from the JSON leave the booleans false, the int 0, strings and Object fields null, and the two
 * lists as their empty starting ArrayLists. Fields typed Object take whatever shape the JSON value
 * has. Getters and setters read and write the fields directly, with no checks or copies, so
 * callers share the same list instances.
 */
package pt.iol.iolservice2.android.model.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RegisterLoginSocialNetworkResponse {

    /**
     * Expose matters only when the Gson instance is built with
     * excludeFieldsWithoutExposeAnnotation; every field here carries it, so all of them are read
     * and written in either setup.
     */
    @SerializedName("ativo")
    @Expose
    private boolean ativo;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    /**
     * Typed Object, so Gson builds whatever the JSON value is: a String for text, a Double for any
     * number, a Boolean, a LinkedTreeMap for an object, an ArrayList for an array, or null.
     */
    @SerializedName("callbackUrl")
    @Expose
    private Object callbackUrl;
    /**
     * Typed Object like callbackUrl, so code reading it must check the runtime type before
     * casting.
     */
    @SerializedName("cidade")
    @Expose
    private Object cidade;
    /**
     * String fields get the JSON text as it is; Gson turns a JSON number or boolean into its text,
     * while an object or array here makes parsing fail.
     */
    @SerializedName("codigoPostal")
    @Expose
    private String codigoPostal;
    /**
     * Primitive booleans default to false, so a missing key and an explicit false look the same to
     * callers; Gson skips an explicit JSON null for a primitive, which also leaves false.
     */
    @SerializedName("condicoes")
    @Expose
    private boolean condicoes;
    @SerializedName("contactoFixo")
    @Expose
    private String contactoFixo;
    @SerializedName("contactoMovel")
    @Expose
    private String contactoMovel;
    /**
     * Kept as raw text with no date parsing, so its format is whatever the JSON holds.
     */
    @SerializedName("dataNascimento")
    @Expose
    private String dataNascimento;
    @SerializedName("domain")
    @Expose
    private Object domain;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Also typed Object; see callbackUrl for the runtime types Gson can put here.
     */
    @SerializedName("hashedPassword")
    @Expose
    private Object hashedPassword;
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Read through isIolId() rather than a get-style accessor, as every boolean in this class is.
     */
    @SerializedName("iolId")
    @Expose
    private boolean iolId;
    @SerializedName("iolMail")
    @Expose
    private boolean iolMail;
    @SerializedName("ioluser")
    @Expose
    private Object ioluser;
    @SerializedName("ip")
    @Expose
    private String ip;
    @SerializedName("localidade")
    @Expose
    private String localidade;
    @SerializedName("marketing")
    @Expose
    private boolean marketing;
    @SerializedName("marketingOutros")
    @Expose
    private boolean marketingOutros;
    @SerializedName("morada")
    @Expose
    private String morada;
    @SerializedName("nome")
    @Expose
    private String nome;
    @SerializedName("pais")
    @Expose
    private String pais;
    @SerializedName("palavraChave")
    @Expose
    private String palavraChave;
    @SerializedName("primeiroNome")
    @Expose
    private String primeiroNome;
    @SerializedName("project")
    @Expose
    private Object project;
    @SerializedName("puk")
    @Expose
    private Object puk;
    @SerializedName("registering")
    @Expose
    private boolean registering;
    /**
     * Starts as an empty list because Gson calls the implicit no-argument constructor, which runs
     * this initializer, so a missing key gives an empty list rather than null; an explicit JSON
     * null replaces it with null.
     */
    @SerializedName("roles")
    @Expose
    private List<String> roles = new ArrayList<String>();
    @SerializedName("salt")
    @Expose
    private Object salt;
    @SerializedName("sexo")
    @Expose
    private String sexo;
    /**
     * Read with Gson's int adapter, so a fractional number or a value outside the int range (above
     * 2147483647) makes parsing fail.
     */
    @SerializedName("time")
    @Expose
    private int time;
    @SerializedName("tviPlayerNewsletter")
    @Expose
    private boolean tviPlayerNewsletter;
    /**
     * Elements are Object, so each error arrives as a Gson generic value, such as a LinkedTreeMap
     * for a JSON object or a String for text; an empty array and a missing key both leave an empty
     * list.
     */
    @SerializedName("validationErrors")
    @Expose
    private List<Object> validationErrors = new ArrayList<Object>();

    public String getAvatar() {
        return avatar;
    }

    public Object getCallbackUrl() {
        return callbackUrl;
    }

    public Object getCidade() {
        return cidade;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public String getContactoFixo() {
        return contactoFixo;
    }

    public String getContactoMovel() {
        return contactoMovel;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public Object getDomain() {
        return domain;
    }

    public String getEmail() {
        return email;
    }

    public Object getHashedPassword() {
        return hashedPassword;
    }

    public String getId() {
        return id;
    }

    public Object getIoluser() {
        return ioluser;
    }

    public String getIp() {
        return ip;
    }

    public String getLocalidade() {
        return localidade;
    }

    public String getMorada() {
        return morada;
    }

    public String getNome() {
        return nome;
    }

    public String getPais() {
        return pais;
    }

    public String getPalavraChave() {
        return palavraChave;
    }

    public String getPrimeiroNome() {
        return primeiroNome;
    }

    public Object getProject() {
        return project;
    }

    public Object getPuk() {
        return puk;
    }

    /**
     * Returns the live list, so changes the caller makes alter this object's state.
     */
    public List<String> getRoles() {
        return roles;
    }

    public Object getSalt() {
        return salt;
    }

    public String getSexo() {
        return sexo;
    }

    public int getTime() {
        return time;
    }

    /**
     * Like getRoles, returns the backing list itself.
     */
    public List<Object> getValidationErrors() {
        return validationErrors;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public boolean isCondicoes() {
        return condicoes;
    }

    public boolean isIolId() {
        return iolId;
    }

    public boolean isIolMail() {
        return iolMail;
    }

    public boolean isMarketing() {
        return marketing;
    }

    public boolean isMarketingOutros() {
        return marketingOutros;
    }

    public boolean isRegistering() {
        return registering;
    }

    public boolean isTviPlayerNewsletter() {
        return tviPlayerNewsletter;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCallbackUrl(Object callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setCidade(Object cidade) {
        this.cidade = cidade;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setCondicoes(boolean condicoes) {
        this.condicoes = condicoes;
    }

    public void setContactoFixo(String contactoFixo) {
        this.contactoFixo = contactoFixo;
    }

    public void setContactoMovel(String contactoMovel) {
        this.contactoMovel = contactoMovel;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public void setDomain(Object domain) {
        this.domain = domain;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHashedPassword(Object hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIolId(boolean iolId) {
        this.iolId = iolId;
    }

    public void setIolMail(boolean iolMail) {
        this.iolMail = iolMail;
    }

    public void setIoluser(Object ioluser) {
        this.ioluser = ioluser;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLocalidade(String localidade) {
        this.localidade = localidade;
    }

    public void setMarketing(boolean marketing) {
        this.marketing = marketing;
    }

    public void setMarketingOutros(boolean marketingOutros) {
        this.marketingOutros = marketingOutros;
    }

    public void setMorada(String morada) {
        this.morada = morada;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public void setPalavraChave(String palavraChave) {
        this.palavraChave = palavraChave;
    }

    public void setPrimeiroNome(String primeiroNome) {
        this.primeiroNome = primeiroNome;
    }

    public void setProject(Object project) {
        this.project = project;
    }

    public void setPuk(Object puk) {
        this.puk = puk;
    }

    public void setRegistering(boolean registering) {
        this.registering = registering;
    }

    /**
     * Stores the caller's list reference as given; passing null makes getRoles return null.
     */
    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSalt(Object salt) {
        this.salt = salt;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTviPlayerNewsletter(boolean tviPlayerNewsletter) {
        this.tviPlayerNewsletter = tviPlayerNewsletter;
    }

    /**
     * Same as setRoles: the list is kept by reference and null is stored unchanged.
     */
    public void setValidationErrors(List<Object> validationErrors) {
        this.validationErrors = validationErrors;
    }

}
