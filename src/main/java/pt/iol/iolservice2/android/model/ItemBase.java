/*
 * Serializable base for content items, holding an id, a title, a link path, an optional cover and
 * a date. The date is kept both as epoch milliseconds and as formatted text. setData keeps the two
 * date forms in step, and helper checks report whether a cover or a path is present or usable.
 */
package pt.iol.iolservice2.android.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and subclass. It formats dates as yyyy-MM-dd HH:mm in the device's
     * default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    protected static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", new Locale("PT"));

    private String caminho;
    private Capa capa;
    private String data;
    private String id;
    private long longDate;
    private String titulo;

    public boolean containsCapa() {
        return capa != null;
    }

    public boolean containsCaminho() {
        return caminho != null;
    }

    public String getCaminho() {
        return caminho;
    }

    public Capa getCapa() {
        return capa;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    @SuppressLint("DefaultLocale")
    public String getIndicator() {
        return Character.toString(titulo.charAt(0)).toUpperCase();
    }

    public long getLongDate() {
        return longDate;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Valid only when the path is non-empty and either starts with http or contains /direto/.
     * containsCaminho, by contrast, also accepts an empty string.
     */
    public boolean isCaminhoValid() {
        return !TextUtils.isEmpty(caminho) && (caminho.startsWith("http") || caminho.contains("/direto/"));
    }

    public void setCaminho(String caminho) {
        this.caminho = caminho;
    }

    public void setCapa(Capa capa) {
        this.capa = capa;
    }

    public void setData(long data) {
        // The raw milliseconds are always stored, but the text form is refreshed only for non-zero
        // values. Passing 0 therefore leaves any earlier formatted date in place, or null if none
        // was set.
        this.longDate = data;
        if (data != 0) {
            Date d = new Date(data);
            this.data = sdf.format(d);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
