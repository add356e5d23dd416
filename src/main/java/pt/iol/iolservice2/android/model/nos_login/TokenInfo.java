/*
 * A plain mutable bean of three strings: the no-argument constructor leaves each one null, and
 * each setter stores its argument unchanged, with no validation, for the matching getter to
 * return.
 */
package pt.iol.iolservice2.android.model.nos_login;

public class TokenInfo {
  private String user_ca;
  private String user_display_name;
  private String user_id;
  
  public TokenInfo() {}
  
  public String getUser_ca() {
    return user_ca;
  }
  
  public String getUser_display_name() {
    return user_display_name;
  }
  
  public String getUser_id() {
    return user_id;
  }
  
  public void setUser_ca(String user_ca) {
    this.user_ca = user_ca;
  }
  
  public void setUser_display_name(String user_display_name) {
    this.user_display_name = user_display_name;
  }
  
  public void setUser_id(String user_id) {
    this.user_id = user_id;
  }
}
