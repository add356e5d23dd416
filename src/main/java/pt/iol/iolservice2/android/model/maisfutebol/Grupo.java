package pt.iol.iolservice2.android.model.maisfutebol;

import java.io.Serializable;

/**
 * A group of a competition phase. The winning team is kept as plain text.
 */
public class Grupo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String groupId;
	private String nome;
	private String equipaVencedora;

	public void setId(String id) {
		this.id = id;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setEquipaVencedora(String equipaVencedora) {
		this.equipaVencedora = equipaVencedora;
	}
}
