package app.util;

import android.content.res.Configuration;
import android.os.LocaleList;

import localization.LanguageTagList;

public abstract class LocaleCompat
{
	public static void copyLocalesIfChanged(Configuration oldConfiguration, Configuration newConfiguration, Configuration updatedConfig)
	{
		LocaleList oldLocales = oldConfiguration.getLocales();
		LocaleList newLocales = newConfiguration.getLocales();

		if(!androidx.emoji2.text.z_2.s(newLocales, oldLocales))
		{
			updatedConfig.setLocales(newLocales);
			// The deprecated single locale field is copied along with the list, so code that still
			// reads it sees the same primary locale.
			updatedConfig.locale = newConfiguration.locale;
		}
	}

	public static LanguageTagList fromConfiguration(Configuration configuration)
	{
		return LanguageTagList.forLanguageTags(configuration.getLocales().toLanguageTags());
	}

	public static void setDefaultLocales(LanguageTagList languages)
	{
		// This replaces the process-wide default locale list, not only one configuration's list.
		// The value is rebuilt from its language-tag string.
		LocaleList.setDefault(LocaleList.forLanguageTags(languages.impl.toLanguageTags()));
	}

	public static void setConfigLocales(Configuration configuration, LanguageTagList languages)
	{
		configuration.setLocales(LocaleList.forLanguageTags(languages.impl.toLanguageTags()));
	}

}
