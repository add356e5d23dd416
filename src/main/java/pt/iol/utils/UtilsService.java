package pt.iol.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers for titles that go into URLs, ad paths and comparisons.
 */
public abstract class UtilsService {

	/**
	 * "Ficção Nacional" gives "Ficcao Nacional".
	 */
	public static String removeAccents(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/**
	 * Without accents; forUrl also makes it a slug.
	 */
	public static String normalize(String s, boolean forUrl) {
		return forUrl ? slugify(s) : removeAccents(s);
	}

	public static String normalizeString(String s) {
		return normalize(s, false);
	}

	public static String normalizeString(String s, boolean forUrl) {
		return normalize(s, forUrl);
	}

	public static String normalizeForUrl(String s) {
		return slugify(s);
	}

	/**
	 * "O Jogo: Final!" gives "o-jogo-final".
	 */
	public static String slugify(String s) {
		return removeAccents(s).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-+|-+$", "");
	}

	/**
	 * Keeps the case: "Casa Feliz" gives "Casa-Feliz".
	 */
	public static String toPathSegment(String s) {
		return removeAccents(s).trim().replaceAll("\\s+", "-").replaceAll("[^A-Za-z0-9_-]", "");
	}
}
