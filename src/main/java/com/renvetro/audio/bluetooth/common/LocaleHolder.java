/*
 * Holds the JVM default locale, read once when the class is first loaded.
 */
package com.renvetro.audio.bluetooth.common;

import java.util.Locale;

public final class LocaleHolder {
	
	public static final Locale defaultLocale = Locale.getDefault();
	
}
