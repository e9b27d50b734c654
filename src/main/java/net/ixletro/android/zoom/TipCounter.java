/*
 * Counts in the "tips" preferences how often each message has been requested, and shows the
 * message on the call where that count equals showCount. showTip shows a long toast and
 * showWarning a titled dialog. Both go through showTipOrWarning, which does nothing unless flags
 * is 1 or the pk_te preference is true, its default.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class TipCounter {

   private static String buildTipKey(final Context context, final int idMessage) {
      final Resources resources = context.getResources();
      // The key is the dt_tip string plus the hash of the message text. Editing a message's text
      // therefore restarts its count, and texts with equal stringHash share one count.
      return resources.getString(R.string.dt_tip) + String.valueOf(Utils.stringHash(resources.getString(idMessage)));
   }

   public static boolean showTip(final Context context, final int flags, final int idMessage, final int showCount) {
      return showTipOrWarning(context, true, flags, idMessage, showCount);
   }

   private static boolean showTipOrWarning(final Context context, final boolean tip, final int flags, final int idMessage, final int showCount) {

      if (flags == 1 || Prefs.getPrefs(context).getBoolean("pk_te", true)) {
         final String tipKey = buildTipKey(context, idMessage);

         final SharedPreferences sp = context.getSharedPreferences("tips", Context.MODE_PRIVATE);

         int seen = sp.getInt(tipKey, 0) + 1;

         // The count keeps rising on later calls, so once it passes showCount the message is not
         // shown again.
         sp.edit().putInt(tipKey, seen).commit();

         if (seen == showCount) {
            // flags 0 gives the tip title and any other value the warning title; only the dialog
            // path uses it.
            int idTitle = (flags == 0) ? R.string.dt_tip : R.string.dt_warning;

            final Resources resources = context.getResources();

            if (tip) {
               Messages.showLongToast(context, resources.getString(idMessage));
            } else {
               Messages.showTitledTextRes(context, idTitle, idMessage);
            }

            return true;
         }
      }

      return false;
   }

   public static boolean showWarning(final Context context, final int flags, final int idMessage, final int showCount) {
      return showTipOrWarning(context, false, flags, idMessage, showCount);
   }


}
