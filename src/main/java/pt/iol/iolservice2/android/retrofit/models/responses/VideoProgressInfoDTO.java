/*
 * One watch-progress record for a video, mapped to short JSON keys. It is used both in
 * SyncVideoProgressBody and in VideoProgressResponse. The two constructors differ only in whether
 * an episode number is supplied. There are no setters, so values stay as built or parsed.
 */
package pt.iol.iolservice2.android.retrofit.models.responses;

import com.google.gson.annotations.SerializedName;

public class VideoProgressInfoDTO {

	@SerializedName("date") private long date;

	@SerializedName("titulo") private String titulo;

	@SerializedName("capa") private String capa;

	@SerializedName("progresso") private double progresso;

	@SerializedName("id") private String id;

	@SerializedName("percent") private double percent;

	@SerializedName("url") private String url;

	/**
	 * Boxed so a missing episode is null rather than 0. With Gson's default settings a null ep is
	 * left out of the serialised JSON.
	 */
	@SerializedName("ep") private Integer ep;

	@SerializedName("prg") private String prg;

	@SerializedName("duracao") private int duration;

	@SerializedName("pubDate") private String pubDate;

	/**
	 * progresso arrives as an int and is widened to the double field, so 42 is stored as 42.0.
	 * Fractional progress cannot be passed through this constructor, though parsed JSON may carry
	 * it.
	 */
	public VideoProgressInfoDTO(
			long date,
			String titulo,
			String capa,
			int progresso,
			String id,
			double percent,
			String url,
			int ep,
			String prg,
			int duration,
			String pubDate) {

		this.date = date;
		this.titulo = titulo;
		this.capa = capa;
		this.progresso = progresso;
		this.id = id;
		this.percent = percent;
		this.url = url;
		// The int argument is autoboxed, so this constructor always produces a non-null episode.
		this.ep = ep;
		this.prg = prg;
		this.duration = duration;
		this.pubDate = pubDate;
	}

	public VideoProgressInfoDTO(
			long date,
			String titulo,
			String capa,
			int progresso,
			String id,
			double percent,
			String url,
			String prg,
			int duration,
			String pubDate) {

		this.date = date;
		this.titulo = titulo;
		this.capa = capa;
		this.progresso = progresso;
		this.id = id;
		this.percent = percent;
		this.url = url;
		// Marks the record as having no episode number, unlike the constructor that takes ep.
		this.ep = null;
		this.prg = prg;
		this.duration = duration;
		this.pubDate = pubDate;
	}

	public String getCapa() {
		return capa;
	}

	public long getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public Integer getEp() {
		return ep;
	}

	public String getId() {
		return id;
	}

	public double getPercent() {
		return percent;
	}

	public String getPrg() {
		return prg;
	}

	public double getProgresso() {
		return progresso;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getUrl() {
		return url;
	}
}
