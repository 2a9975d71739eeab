/*
 * Static helpers that move locale lists between Configuration objects, LocaleListCompat and the
 * process default, converting each way through the language-tag string from toLanguageTags.
 */
package app.util;

import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;
import androidx.core.util.ObjectsCompat;

public abstract class LocaleCompat
{
	public static void copyLocalesIfChanged(Configuration oldConfiguration, Configuration newConfiguration, Configuration updatedConfig)
	{
		LocaleList oldLocales = oldConfiguration.getLocales();
		LocaleList newLocales = newConfiguration.getLocales();

		// Locales are copied only when the lists differ, and the single legacy locale field is
		// copied with them so both views of updatedConfig agree.
		if(!ObjectsCompat.equals(newLocales, oldLocales))
		{
			updatedConfig.setLocales(newLocales);
			updatedConfig.locale = newConfiguration.locale;
		}
	}

	public static LocaleListCompat fromConfiguration(Configuration configuration)
	{
		return LocaleListCompat.forLanguageTags(configuration.getLocales().toLanguageTags());
	}

	public static void setDefaultLocales(LocaleListCompat languages)
	{
		LocaleList.setDefault(LocaleList.forLanguageTags(languages.toLanguageTags()));
	}

	public static void setConfigLocales(Configuration configuration, LocaleListCompat languages)
	{
		configuration.setLocales(LocaleList.forLanguageTags(languages.toLanguageTags()));
	}

}
