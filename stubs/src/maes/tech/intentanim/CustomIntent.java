/*
 * Replacement for the screen-transition helper maes.tech.intentanim (not served by a registry):
 * applies the named transition to the activity with overridePendingTransition. Called members only.
 */
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public class CustomIntent {

    /** "left-to-right": the new screen comes in from the left; "right-to-left": from the right. */
    public static void customType(Context context, String animType) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        String in;
        String out;
        if ("left-to-right".equals(animType)) {
            in = "intentanim_slide_in_left";
            out = "intentanim_slide_out_right";
        } else if ("right-to-left".equals(animType)) {
            in = "intentanim_slide_in_right";
            out = "intentanim_slide_out_left";
        } else {
            // Other animation types do nothing here; the library itself supports more.
            return;
        }
        activity.overridePendingTransition(anim(activity, in), anim(activity, out));
    }

    private static int anim(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
