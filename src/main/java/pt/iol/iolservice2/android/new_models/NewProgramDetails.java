/*
 * Maps a programme detail response from JSON: ids, link, titles, horizontal and vertical covers,
 * category, age rating, rights, seasons, trailer, synopsis and year. Episodes, clips and popular
 * items each arrive as a MultimediaPagination page, so their totals come with them. setId is the
 * only setter and lets code assign the id after parsing.
 */
package pt.iol.iolservice2.android.new_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.model.Direitos;

public class NewProgramDetails implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("link")
    private String link;
    @SerializedName("titulo")
    private String titulo;

    public String getAntetitulo() {
        return antetitulo;
    }

    @SerializedName("antetitulo")
    private String antetitulo;

    public String getCapaHorizontal() {
        return capaHorizontal;
    }

    public String getCapaVertical() {
        return capaVertical;
    }

    @SerializedName("capaHorizontal")
    private String capaHorizontal;
    @SerializedName("capaVertical")
    private String capaVertical;
    @SerializedName("categoria")
    private String category;
    /**
     * Refers to the nested class below, an object with description and label, not the
     * Programa.ClassificacaoEtaria enum.
     */
    @SerializedName("classificacaoEtaria")
    private ClassificacaoEtaria classificacaoEtaria;
    @SerializedName("clips")
    private MultimediaPagination clips;
    /**
     * Kept as a string exactly as the payload sends it; nothing converts it to a number.
     */
    @SerializedName("anoProducao")
    private String year;

    public String getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getCategory() {
        return category;
    }

    public ClassificacaoEtaria getClassificacaoEtaria() {
        return classificacaoEtaria;
    }

    public Direitos getDireitos() {
        return direitos;
    }
    
    public MultimediaPagination getClips() {
        return clips;
    }

    /**
     * Uses the same Direitos type that Programa.getPrograma() reads its rights flags from.
     */
    @SerializedName("direitos")
    private Direitos direitos;

    public List<NewSeason> getSeasons() {
        return seasons;
    }

    /**
     * Read from the "temporadas" key as a list of NewSeason.
     */
    @SerializedName("temporadas")
    private List<NewSeason> seasons;

    @SerializedName("trailer")
    private Multimedia trailer;
    /**
     * Read from the "episodios" key as a paginated page rather than a plain list.
     */
    @SerializedName("episodios")
    private MultimediaPagination episodes;
    @SerializedName("sinopse")
    private String sinopse;

    public String getSinopse() {
        return sinopse;
    }

    public MultimediaPagination getPopulares() {
        return populares;
    }

    public Multimedia getTrailer() {
        return trailer;
    }

    @SerializedName("populares")
    private MultimediaPagination populares;


    public MultimediaPagination getEpisodes() {
        return episodes;
    }

    public String getYear() {
        return year;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    /**
     * Declared as an inner class, so each instance belongs to an enclosing NewProgramDetails. Both
     * fields are plain strings from the payload.
     */
    public class ClassificacaoEtaria implements Serializable{
        @SerializedName("description")
        private String description;

        @SerializedName("label")
        private String label;

        public String getDescription() {
            return description;
        }

        public String getLabel() {
            return label;
        }
    }
}
