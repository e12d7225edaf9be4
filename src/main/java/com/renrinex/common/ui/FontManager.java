/*
 * Loads the app's eight typefaces from assets once and hands them out by integer id. getManager
 * creates the single instance on the first call, under a lock. The constructor reads every font
 * file right away, and getFont maps each id constant to its loaded Typeface, falling back to the
 * regular weight for any unknown id.
 */
package com.renrinex.common.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.renrinex.LeeoApp;

public final class FontManager {

    /**
     * Ids accepted by getFont; each one matches the asset path constant below with the same name.
     */
    public static final int MAVEN_PRO_BLACK = 0;
    public static final int MAVEN_PRO_BOLD = 1;
    public static final int MAVEN_PRO_LIGHT_100 = 2;
    public static final int MAVEN_PRO_LIGHT_200 = 3;
    public static final int MAVEN_PRO_LIGHT_300 = 4;
    public static final int MAVEN_PRO_MEDIUM = 5;
    public static final int MAVEN_PRO_REGULAR = 6;
    public static final int ICONS = 7;

    public static final String FONT_MAVEN_PRO_BLACK = "fonts/maven_pro_black.ttf";
    public static final String FONT_MAVEN_PRO_BOLD = "fonts/maven_pro_bold.ttf";
    public static final String FONT_MAVEN_PRO_LIGHT_100 = "fonts/maven_pro_light_100.otf";
    public static final String FONT_MAVEN_PRO_LIGHT_200 = "fonts/maven_pro_light_200.otf";
    public static final String FONT_MAVEN_PRO_LIGHT_300 = "fonts/maven_pro_light_300.otf";
    public static final String FONT_MAVEN_PRO_MEDIUM = "fonts/maven_pro_medium.ttf";
    public static final String FONT_MAVEN_PRO_REGULAR = "fonts/maven_pro_regular.ttf";
    public static final String FONT_ICONS = "fonts/leeo_v3.ttf";

    /**
     * Set once by getManager and never replaced, so later calls ignore their context argument.
     */
    private static FontManager self;

    private final Typeface mavenProBlack;
    private final Typeface mavenProBold;
    private final Typeface mavenProLight100;
    private final Typeface mavenProLight200;
    private final Typeface mavenProLight300;
    private final Typeface mavenProMedium;
    private final Typeface mavenProRegular;
    private final Typeface icons;

    private FontManager(Context context) {

        // A null context falls back to the application context, which can also read the assets.
        context = context == null ? LeeoApp.getAppContext() : context;
        AssetManager assetManager = context.getAssets();

        // Every font is read at construction, so the first getManager call bears the full loading
        // cost.
        mavenProBlack = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_BLACK);
        mavenProBold = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_BOLD);
        mavenProLight100 = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_LIGHT_100);
        mavenProLight200 = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_LIGHT_200);
        mavenProLight300 = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_LIGHT_300);
        mavenProMedium = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_MEDIUM);
        mavenProRegular = Typeface.createFromAsset(assetManager, FONT_MAVEN_PRO_REGULAR);
        icons = Typeface.createFromAsset(assetManager, FONT_ICONS);
    }

    /**
     * Synchronized, so two threads making the first call cannot each build an instance and load
     * all fonts twice.
     */
    public static synchronized FontManager getManager(Context context) {
        if (self == null) {
            self = new FontManager(context);
        }
        return self;
    }

    public Typeface getFont(int requiredFont) {

        switch (requiredFont) {
            case MAVEN_PRO_BLACK:
                return mavenProBlack;
            case MAVEN_PRO_BOLD:
                return mavenProBold;
            case MAVEN_PRO_LIGHT_100:
                return mavenProLight100;
            case MAVEN_PRO_LIGHT_200:
                return mavenProLight200;
            case MAVEN_PRO_LIGHT_300:
                return mavenProLight300;
            case MAVEN_PRO_MEDIUM:
                return mavenProMedium;
            case ICONS:
                return icons;

            // default shares the regular branch; for example, getFont(42) or getFont(-1) returns
            // the regular typeface.
            default:
            case MAVEN_PRO_REGULAR:
                return mavenProRegular;
        }
    }
}
