/*
 * Looks up Android resource ids by name and type and reads a few resource values through them.
 * getResId searches a fixed second package before the app's own package. The no-Context overloads
 * take the Context from SnailEngine's application context. Layout and drawable lookups first try a
 * name variant picked from the current SDK type, then fall back to the plain name. Id lookups give
 * 0 when nothing matches, and the styleable lookup reads the generated R$styleable class by
 * reflection.
 */
package com.snail.sdk.core.util;

import android.content.Context;
import android.content.res.ColorStateList;

import com.snail.sdk.core.SnailEngine;

import java.lang.reflect.Field;

public class ResUtil {
	
    /**
     * getIdentifier yields 0 for no match, so any positive id means a hit. Unless the app's
     * package is the one excluded below, a positive id from the second package wins. For example,
     * a name present in both packages returns the second package's id. A null Context returns 0.
     */
    public static int getResId(Context _context, String name, String resType) {
        int rt_val = 0;
        if (_context == null) {
            rt_val = 0;
        } else {
        	if (!_context.getPackageName().equals("com.tortetro.cjg")) {
        		rt_val = _context.getResources().getIdentifier(name, resType,
                        "com.snail.o2o00000");
                if (rt_val > 0) {
                    return rt_val;
                }
			}
        	
        	
            // Fallback to the app's own package, and the only lookup done for the excluded
            // package; 0 if this misses too.
            rt_val = _context.getResources().getIdentifier(name, resType,
                    _context.getPackageName());
        }

        return rt_val;
    }

    public static int getResId(String name, String resType) {
    	// A null application context falls through to the 0 result of the Context overload.
    	Context _context = SnailEngine.getEngine().getApplicationContext();
        return getResId(_context, name, resType);
    }

    /**
     * Example for name "login": store, network and hand SDKs try "login_for_store"; the game SDK
     * tries "login_for_game"; obox tries "login_for_obox", then "obox_login". Each then falls back
     * to "login". A result of 0 or less means no layout was found.
     */
    public static int getLayoutId(String name) {
    	int layId = 0;
    	// The branches run in order, so an obox device running a store SDK gets the store variant
    	// and never the obox one.
    	if (SnailUtil.isStoreSDK() || SnailUtil.isNetWorkSDK() || SnailUtil.isHandSDK()) {
    		layId = getResId(name + "_for_store", "layout");			
		} else if (SnailUtil.isGameSDK()) {
			layId = getResId(name + "_for_game", "layout");
		} else if (SnailUtil.isOboxSDK() || SnailUtil.isObox()) {
			layId = getResId(name + "_for_obox", "layout");
			if (layId <= 0) {
				layId = getResId("obox_" + name, "layout");
			}
		}
    	if (layId <= 0) {
    		layId = getResId(name, "layout");
		}
        return layId;
    }

    public static int getViewId(String name) {
        return getResId(name, "id");
    }

    /**
     * Same naming and fallback chain as getLayoutId, applied to drawables.
     */
    public static int getDrawableId(String name) {
    	int drawableId = 0;
    	if (SnailUtil.isStoreSDK() || SnailUtil.isNetWorkSDK() || SnailUtil.isHandSDK()) {
    		drawableId = getResId(name + "_for_store", "drawable");			
		} else if (SnailUtil.isGameSDK()) {
			drawableId = getResId(name + "_for_game", "drawable");
		} else if (SnailUtil.isOboxSDK() || SnailUtil.isObox()) {
			drawableId = getResId(name + "_for_obox", "drawable");
			if (drawableId <= 0) {
				drawableId = getResId("obox_" + name, "drawable");
			}
		}
    	if (drawableId <= 0) {
    		drawableId = getResId(name, "drawable");
		}
        return drawableId;
    }

    public static int getAnimId(String name) {
        return getResId(name, "anim");
    }


    public static int getStringId(String name) {
        return getResId(name, "string");
    }

    public static int getStyleId(String name) {
        return getResId(name, "style");
    }

    public static int getArryId(String name) {
        return getResId(name, "array");
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        if (context == null) {
            return null;
        } else {
            ColorStateList colorStateList = null;

            try {
                // Any exception, such as an unknown id, is swallowed and leaves the result null.
                colorStateList = context.getResources().getColorStateList(id);
            } catch (Exception e) {
            }

            return colorStateList;
        }
    }

    public static String getString(String name) {
    	Context _context = SnailEngine.getEngine().getApplicationContext();
        // An unmatched name gives id 0, which Context.getString rejects with
        // Resources.NotFoundException.
        return _context == null ? "" : _context.getString(getStringId(name));
    }

    public static String[] getStringArray(String name) {
    	Context _context = SnailEngine.getEngine().getApplicationContext();
        return _context == null ? new String[0] : _context.getResources().getStringArray(getArryId(name));
    }

    // styleable
    public final static int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {
            // Scans the public fields of the R$styleable class generated for the Context's package
            // for an exact name match. A missing class, a null Context or a failed read lands in
            // the catch block and returns an empty array.
            Field[] r$StyleableFields = Class.forName(context.getPackageName() + ".R$styleable").getFields();
            for (Field f : r$StyleableFields) {
                if (f.getName().equals(name))
                    return (int[]) f.get(null);
            }
        } catch (Exception e) {
        }
        return new int[0];
    }
}
