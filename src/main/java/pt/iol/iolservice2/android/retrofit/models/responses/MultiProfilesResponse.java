/*
 * Describes one user profile; it is filled by Gson or by the constructors and carried between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * eight fields in the same order: id, userId, modified, created, name, avatar, pc and pct.
 * idPerfil is not among them, so a copy rebuilt from a Parcel has it null. Only name, avatar, pc
 * and pct have setters.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MultiProfilesResponse implements Parcelable {

  @SerializedName("id") private String id;

  @SerializedName("userId") private String userId;

  @SerializedName("modified") private long modified;

  @SerializedName("created") private long created;

  @SerializedName("name") private String name;

  @SerializedName("avatar") private String avatar;

  @SerializedName("pc") private String pc;

  @SerializedName("pct") private String pct;

  @SerializedName("idPerfil") private String idPerfil;

  /**
   * Used for a profile being created locally: id, userId and idPerfil stay null and both
   * timestamps stay 0.
   */
  public MultiProfilesResponse(String name, String avatar, String pc, String pct) {
    this.name = name;
    this.avatar = avatar;
    this.pc = pc;
    this.pct = pct;
  }

  /**
   * The idPerfil argument is stored in the id field; the idPerfil field itself stays null.
   */
  public MultiProfilesResponse(String name, String avatar, String pc, String pct, String idPerfil) {
    this.name = name;
    this.avatar = avatar;
    this.pc = pc;
    this.pct = pct;
    this.id = idPerfil;
  }

  /**
   * Placeholder profile: empty name, pc and pct, avatar "0" and id "-1". userId remains null and
   * both timestamps remain 0.
   */
  public MultiProfilesResponse() {
    name = "";
    avatar = "0";
    pc = "";
    pct = "";
    id = "-1";
  }

  public String getAvatar() {
    return avatar;
  }

  public long getCreated() {
    return created;
  }

  public String getId() {
    return id;
  }

  public long getModified() {
    return modified;
  }

  public String getName() {
    return name;
  }

  public String getPc() {
    return pc;
  }

  public String getPct() {
    return pct;
  }

  public String getUserId() {
    return userId;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPc(String pc) {
    this.pc = pc;
  }

  public void setPct(String pct) {
    this.pct = pct;
  }

  // PARCEL

  public MultiProfilesResponse(Parcel in) {
    // Reads must mirror the order of writeToParcel exactly. Swapping any two reads or writes
    // shifts every later value, for example moving created into modified.
    id = in.readString();
    userId = in.readString();
    modified = in.readLong();
    created = in.readLong();
    name = in.readString();
    avatar = in.readString();
    pc = in.readString();
    pct = in.readString();
  }

  /**
   * Returns 0 because no file descriptors are written into the Parcel.
   */
  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(userId);
    dest.writeLong(modified);
    dest.writeLong(created);
    dest.writeString(name);
    dest.writeString(avatar);
    dest.writeString(pc);
    dest.writeString(pct);
  }

  /**
   * Parcelable requires this static CREATOR so Android can rebuild instances and typed arrays from
   * a Parcel.
   */
  public static final Creator<MultiProfilesResponse> CREATOR =
      new Creator<MultiProfilesResponse>() {
        @Override public MultiProfilesResponse createFromParcel(Parcel in) {
          return new MultiProfilesResponse(in);
        }

        @Override public MultiProfilesResponse[] newArray(int size) {
          return new MultiProfilesResponse[size];
        }
      };
}
