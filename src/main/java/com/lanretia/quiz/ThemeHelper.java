/*
 * Keeps one process-wide theme index, applies the matching style to an activity and reads resolved
 * theme attribute values.
 */
package com.lanretia.quiz;

import android.app.Activity;
import android.util.TypedValue;


final class ThemeHelper
{
    protected static int theme = 0;

    protected static void setThemeIndex(int index)
    {
        ThemeHelper.theme = index;
    }

    protected static void applyTheme(Activity activity)
    {
        try
        {
            int themeId;
            // Indexes 0 to 2 pick a style; any other index leaves the theme unchanged. setTheme
            // only takes effect before the activity inflates its views.
            switch (ThemeHelper.theme)
            {
                case 0 :
                    themeId = R.style.primary;
                    break;
                case 1 :
                    themeId = R.style.secondary;
                    break;
                case 2 :
                    themeId = R.style.tertiary;
                    break;
                default :
                    return;
            }
            activity.setTheme(themeId);
        }
        catch (Exception ignored) {}
    }

    protected static int resolveThemeAttribute(Activity activity, int attrRes)
    {
        try
        {
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(attrRes, typedValue, true);
            // Gives the raw data word, e.g. the ARGB value of a color attribute; an unresolved
            // attribute leaves the fresh TypedValue's data at 0.
            return typedValue.data;
        }
        catch (Exception ignored) {}
        return 0;
    }
}
