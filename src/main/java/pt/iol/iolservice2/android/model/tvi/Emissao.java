/*
 * Models one scheduled slot: a start read through the inherited getLongDate() and an end in
 * longDataFim, plus linked Programa, Temporada, Episodio and CanalEmissao objects. Setters that
 * take milliseconds also build display text: setDataHora for the start, and setDataHoraFim or
 * setDataFim for the end. The timing queries compare these values with System.currentTimeMillis()
 * on each call, so their answers change over time.
 */
package pt.iol.iolservice2.android.model.tvi;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pt.iol.iolservice2.android.model.ItemBase;
import pt.iol.iolservice2.android.new_models.Multimedia;

@SuppressLint("SimpleDateFormat")
public class Emissao extends ItemBase implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * One formatter shared by every instance; "HH:mm" gives 24-hour time in the default time zone,
	 * e.g. 21:05 local becomes "21:05". SimpleDateFormat keeps mutable state, so concurrent calls
	 * need outside synchronization.
	 */
	protected static SimpleDateFormat sdfHora = new SimpleDateFormat("HH:mm", new Locale("PT"));

	private String texto;
	private String hora;
	private String horaFim;
	private String dataFim;
	private boolean estreia;
	private long longDataFim;
	/**
	 * Boxed Boolean that starts false; setDetailExpanded accepts null, and getDetailExpanded then
	 * returns null.
	 */
	private Boolean isDetailExpanded = false;
	private List<Multimedia> episodeList;

	private Programa programa;
	private Temporada temporada;
	private Episodio episodio;
	private CanalEmissao canalEmissao;

	private int logoCanalId;
	private String labelCanal;


	private boolean legendagemTeletexto;
	private boolean audioDescricao;
	private boolean linguaGestual;

	public boolean containsCanalEmissao() {
		return canalEmissao!=null;
	}

	public boolean containsEpisodio() {
		return episodio!=null;
	}

	public boolean containsLabelCanal() {
		return labelCanal!=null;
	}

	public boolean containsPrograma() {
		return programa!=null;
	}

	public boolean containsTemporada() {
		return temporada!=null;
	}

	/**
	 * Equal only when the argument's inherited id is non-null and equals this one's; a null
	 * argument or an argument with a null id gives false.
	 */
	@Override
	public boolean equals(Object obj) {

		if(obj==null)
			return false;

		Emissao e = (Emissao) obj;

		if(e.getId()==null)
			return false;

		return e.getId().equals(this.getId());
	}

	public CanalEmissao getCanalEmissao() {
		return canalEmissao;
	}

	public String getDataFim() {
		return dataFim;
	}
	public Boolean getDetailExpanded() {
		return isDetailExpanded;
	}
	public List<Multimedia> getEpisodeList() {
		return episodeList;
	}
	public Episodio getEpisodio() {
		return episodio;
	}
	public String getHora() {
		return hora;
	}
	public String getHoraFim() {
		return horaFim;
	}
	public String getLabelCanal() {
		return labelCanal;
	}
	public int getLogoCanalId() {
		return logoCanalId;
	}
	public long getLongDataFim() {
		return longDataFim;
	}

	/**
	 * Milliseconds until the start, negative once it has passed; e.g. start 10:00 and now 09:45
	 * gives 900000.
	 */
	public long getLongDuracaoComecar() {
		return getLongDate() - System.currentTimeMillis(); 
	}

	public long getLongDuracaoFalta() {
		return longDataFim - System.currentTimeMillis(); 
	}

	/**
	 * Slot length; e.g. 10:00 to 11:30 gives 5400000 ms.
	 */
	public long getLongDuracaoPrograma() {
		return longDataFim - getLongDate();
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

	/**
	 * True only while the start still lies in the future: the first Calendar holds the start and
	 * after() compares it with the current moment.
	 */
	public boolean isActive() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getLongDate());
		return c.after(Calendar.getInstance());
	}

	public boolean isAudioDescricao() {
		return audioDescricao;
	}

	/**
	 * With longDataFim left at 0, this is true at any current time.
	 */
	public boolean isEnded() {
		return System.currentTimeMillis() > longDataFim;
	}

	public boolean isEstreia() {
		return estreia;
	}

	public boolean isLegendagemTeletexto() {
		return legendagemTeletexto;
	}

	public boolean isLinguaGestual() {
		return linguaGestual;
	}

	/**
	 * Both bounds are exclusive, so at the exact start or end instant this is false, and with the
	 * end at 0 it is always false.
	 */
	public boolean isNow() {
		long now = System.currentTimeMillis();
		return getLongDate() < now && now < longDataFim;
	}

	public void setAudioDescricao(boolean audioDescricao) {
		this.audioDescricao = audioDescricao;
	}

	public void setCanalEmissao(CanalEmissao canalEmissao) {
		this.canalEmissao = canalEmissao;
	}

	/**
	 * Always stores the raw millis, but formats dataFim with the inherited sdf only when the value
	 * is non-zero, so passing 0 keeps the old dataFim text (null if it was never set).
	 */
	public void setDataFim(long dataFim) {
		this.longDataFim = dataFim;
		if (dataFim!=0) {
			Date data = new Date(dataFim);
			this.dataFim = sdf.format(data);
		}
	}

	/**
	 * Sets the inherited start date through setData, then the "HH:mm" text in hora from the same
	 * millis.
	 */
	public void setDataHora(long millis) {
		setData(millis);
		setHora(millis);
	}

	public void setDataHoraFim(long millis) {
		setDataFim(millis);
		setHoraFim(millis);
	}

	public void setDetailExpanded(Boolean isDetailExpanded) {
		this.isDetailExpanded = isDetailExpanded;
	}

	public void setEpisodeList(List<Multimedia> episodeList) {
		this.episodeList = episodeList;
	}

	public void setEpisodio(Episodio episodio) {
		this.episodio = episodio;
	}

	public void setEstreia(boolean estreia) {
		this.estreia = estreia;
	}

	public void setHora(long millis) {
		Date dataHora = new Date(millis);
		hora = sdfHora.format(dataHora);
	}

	public void setHoraFim(long millis) {
		Date dataHora = new Date(millis);
		horaFim = sdfHora.format(dataHora);
	}

	public void setLabelCanal(String label) {
		this.labelCanal = label;
	}

	public void setLegendagemTeletexto(boolean legendagemTeletexto) {
		this.legendagemTeletexto = legendagemTeletexto;
	}

	public void setLinguaGestual(boolean linguaGestual) {
		this.linguaGestual = linguaGestual;
	}
	public void setLogoCanalId(int logoCanal) {
		this.logoCanalId = logoCanal;
	}
	/**
	 * Changes only the number; dataFim and horaFim keep their old text, so use setDataHoraFim when
	 * the display text must match.
	 */
	public void setLongDataFim(long longDataFim) {
		this.longDataFim = longDataFim;
	}
	public void setPrograma(Programa programa) {
		this.programa = programa;
	}
	public void setTemporada(Temporada temporada) {
		this.temporada = temporada;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
}
