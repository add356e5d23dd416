package pt.iol.iolservice2.android.model;

import java.io.Serializable;

/**
 * One item of SeasonsDTO's elementos.
 */
public class Season implements Serializable {

	private static final long serialVersionUID = 1L;
}
