/*
 * Gson-mapped holder for a live notification with the JSON fields canal, estado and timestamp, all
 * read as strings. It has getters and no setters.
 */
package pt.iol.tviplayer.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveNotificationDTO {

    @SerializedName("canal")
    @Expose
    private String canal;
    @SerializedName("estado")
    @Expose
    private String estado;
    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    public String getCanal() {
        return canal;
    }

    public String getEstado() {
        return estado;
    }

    public String getTimestamp() {
        return timestamp;
    }

}
