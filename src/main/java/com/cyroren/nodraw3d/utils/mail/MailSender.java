/*
 * Opens a mail composer for the given addresses, subject and body by building a mailto SENDTO
 * intent and asking the PackageManager which activities handle it. With no handler it shows a
 * toast and stops. With exactly one it launches that app directly, and otherwise it shows a system
 * chooser.
 */
package com.cyroren.nodraw3d.utils.mail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.cyroren.nodraw3d.R;

import java.util.List;

public final class MailSender{
    public static void sendEmail(Context context, String emails, String subject, String content) {
        PackageManager pm = context.getPackageManager();
        // The address string is joined to the scheme as given, with no encoding.
        Uri uri = Uri.parse("mailto:" + emails);
        Intent send = new Intent(Intent.ACTION_SENDTO, uri);

        List<ResolveInfo> activities = pm.queryIntentActivities(send, 0);
        if (null == activities || activities.isEmpty()) {
            Toast.makeText(context, "E-Mail application not installed.", Toast.LENGTH_SHORT).show();
            return;
        }

        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, content);
        // A single handler skips the chooser.
        if(activities.size() == 1){
            context.startActivity(send);
        }else{
            context.startActivity(Intent.createChooser(send, context.getString(R.string.select_e_mail_app)));
        }
    }
}
