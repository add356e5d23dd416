/*
 * Video item that extends ItemBase with playback data such as URL, duration and thumbnail. It can
 * link a Programa, a Temporada and an Episodio, and it can wrap a nested Video. Equality depends
 * on the id alone. isProgramaIntegra derives its flag from the list of control keywords and, as a
 * side effect, tells the linked Programa to show episode numbers. The boolean constructor creates
 * an instance flagged as an ad, and the no-arg constructor creates an ordinary video.
 */
package pt.iol.iolservice2.android.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import pt.iol.iolservice2.android.model.tvi.Episodio;
import pt.iol.iolservice2.android.model.tvi.Programa;
import pt.iol.iolservice2.android.model.tvi.Temporada;

public class Video extends ItemBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String caminhoImagem;
	private int duracao;
	@SerializedName("episodio")
	private Episodio episodio;
	private boolean exclusivo;
	/**
	 * isProgramaIntegra is a stored flag: setProgramaIntegra sets it, and isProgramaIntegra() can
	 * also switch it to true.
	 */
	private boolean isPremium = false, isProgramaIntegra;
	@SerializedName("palavrasChaveControlo")
	private List<String> palavrasChaveControlo;
	@SerializedName("programa")
	private Programa programa;
	@SerializedName("temporada")
	private Temporada temporada;
	private String texto;
	private String thumbnail;
	/**
	 * A Video may wrap another Video read from the JSON key video; getVideo returns null when none
	 * is present.
	 */
	@SerializedName("video")
	private Video video;
	private String videoUrl;
	private boolean isAd = false;

	/**
	 * isAd is already false from its initialiser, so this behaves like Video(false).
	 */
	public Video() {
		this.isAd = false;
	}

	public boolean containsEpisodio() {
		return episodio != null;
	}

	public boolean containsPrograma() {
		return programa != null;
	}

	public boolean containsTemporada() {
		return temporada != null;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Video)) return false;
		if(((Video)obj).getId() == null) return false;
		if(getId() == null) return false;
		return ((Video)obj).getId().equals(getId());
	}

	public String getCaminhoImagem() {
		return caminhoImagem;
	}

	public int getDuracao() {
		return duracao;
	}

	public Episodio getEpisodio() {
		return episodio;
	}

	public List<String> getPalavrasChaveControlo() {
		return palavrasChaveControlo;
	}

	public Programa getPrograma() {
		return programa;
	}

	public Temporada getTemporada() {
		return temporada;
	}

	public String getTexto() {
		return texto;
	}
	
	public String getThumbnail() {
		return thumbnail;
	}

	public Video getVideo() {
		return video;
	}
	
	public String getVideoUrl() {
		return videoUrl;
	}

	public boolean isAd() {
		return isAd;
	}

	public boolean isExclusivo() {
		return exclusivo;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public boolean isProgramaIntegra() {
		// Scans every control keyword. Finding programaintegra sets the flag and marks the linked
		// Programa to show episode numbers. The flag is only ever set to true here, so it stays
		// true until setProgramaIntegra(false), and a later call sets it again while the keyword
		// remains. With a null list, the stored value is returned as it is.
		if(getPalavrasChaveControlo() != null) {
			for(String s : getPalavrasChaveControlo()) {
				if("programaintegra".equals(s)) {
					if(programa != null) {
						programa.setShowNumeroEpisodio(true);
					}
					isProgramaIntegra = true;
				}
			}
		}
		return isProgramaIntegra;
	}
	
	public void setCaminhoImagem(String caminhoImagem) {
		this.caminhoImagem = caminhoImagem;
	}

	public void setDuracao(int duracao) {
		this.duracao = duracao;
	}

	public void setEpisodio(Episodio episodio) {
		this.episodio = episodio;
	}

	public void setExclusivo(boolean exclusivo) {
		this.exclusivo = exclusivo;
	}

	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	public void setPrograma(Programa programa) {
		this.programa = programa;
	}

	public void setProgramaIntegra(boolean isProgramaIntegra) {
		this.isProgramaIntegra = isProgramaIntegra;
	}

	public void setTemporada(Temporada temporada) {
		this.temporada = temporada;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Unlike the no-arg constructor, this lets a caller mark the instance as an ad. isAd has no
	 * setter, so this constructor is the only way to make it true.
	 */
	public Video(boolean isAd) {
		this.isAd = isAd;
	}
}
