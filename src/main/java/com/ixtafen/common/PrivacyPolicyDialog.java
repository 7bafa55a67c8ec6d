/*
 * Shows a modal privacy-policy dialog whose footer link swaps it for a details dialog. The details
 * dialog's close button rebuilds and reopens the first one, so the two alternate until accept is
 * pressed, and only accept reports onAccept. Neither dialog closes on an outside touch or the back
 * key. Back presses are passed to the listener instead.
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class PrivacyPolicyDialog {
    public static void showPolicy(final Activity activity, final PolicyListener policyListener) {
        // A null listener becomes a no-op instance, so the callbacks below need no null checks.
        final PolicyListener listener = policyListener == null ? new PolicyListener() : policyListener;
        View view = activity.getLayoutInflater().inflate(R.layout.ewc_dialog_private_policy, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog).setView(view).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean hit = keyCode == KeyEvent.KEYCODE_BACK;
                if (hit && event.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onBackPressed();
                }
                // Returning true for both the down and up back events stops the dialog's own
                // cancel. The listener fires once per press, on ACTION_DOWN.
                return hit;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // Set before show() so the custom animation applies when the window first appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;
        view.findViewById(R.id.ewc_pp_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onAccept, so the listener sees it closed.
                dialog.dismiss();
                listener.onAccept();
            }
        });
        final TextView body = view.findViewById(R.id.ewc_pp_body);
        body.setText(toHtml(activity.getResources().getString(R.string.ewc_pp_body).replaceAll("ew://ixtafen.com", "ew://" + activity.getPackageName())));
        body.setMovementMethod(LinkMovementMethod.getInstance());
        TextView footer = view.findViewById(R.id.ewc_pp_footer);
        footer.setMovementMethod(LinkMovementMethod.getInstance());
        // The cast relies on Html.fromHtml returning a SpannableStringBuilder, which is what
        // allows the appends below.
        SpannableStringBuilder footerText = (SpannableStringBuilder) toHtml(activity.getResources().getString(R.string.ewc_pp_footer).replaceAll("ew://ixtafen.com", "ew://" + activity.getPackageName()));
        CharSequence sequence = toHtml(activity.getResources().getString(R.string.ewc_pp_see));
        SpannableString seeLink = new SpannableString(sequence);
        seeLink.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The clickable span's default underline is turned off. The UnderlineSpan added
                // below supplies the underline.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                dialog.dismiss();
                // The same listener is passed on, so accepting after a round trip through the
                // details dialog still reaches the caller.
                showPolicyDetails(activity, listener);
            }
        }, 0, sequence.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText.append(' ');
        // The underline goes on a copy, so the link text carries both the clickable span and the
        // underline across its full length.
        SpannableString underlinedSeeLink = new SpannableString(seeLink);
        underlinedSeeLink.setSpan(new UnderlineSpan(), 0, seeLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText.append(underlinedSeeLink);
        footer.setText(footerText);
        dialog.show();
    }

    private static CharSequence toHtml(String string) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the mode-taking overload is used. Older releases have only the
            // single-argument form.
            return Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(string);
        }
    }

    /**
     * Same back-key and outside-touch handling as the first dialog. Its layout reuses the
     * ewc_pp_body id for the option text.
     */
    private static void showPolicyDetails(final Activity activity, final PolicyListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.ewc_dialog_private_policy2, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog).setView(view).create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean hit = keyCode == KeyEvent.KEYCODE_BACK;
                if (hit && event.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onBackPressed();
                }
                return hit;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;
        TextView text = view.findViewById(R.id.ewc_pp_body);
        text.setText(toHtml(activity.getResources().getString(R.string.ewc_pp_option)));
        view.findViewById(R.id.ewc_pp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Close inflates a new first dialog rather than reshowing the dismissed one.
                showPolicy(activity, listener);
            }
        });
        dialog.show();
    }

    /**
     * Both callbacks are empty by default, so callers override only the ones they need.
     */
    public static class PolicyListener {
        public void onAccept() {

        }

        public void onBackPressed() {

        }
    }
}
