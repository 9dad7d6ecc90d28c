/*
 * Static helpers that build Android intents to email, call, view or send local files, open web
 * addresses and map locations, and share text to specific apps, plus simple list and yes/no
 * dialogs. Local file paths become FileProvider content URIs with a fixed authority on API 24 and
 * up, and file URIs below that. Four methods catch ActivityNotFoundException and return false when
 * nothing can handle the intent; the rest do not catch it. The methods share no state; each uses
 * the given Context to start activities or build dialogs.
 */
package uk.co.syrodex.myschoolapp.app.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.tordaren.uitoolkit2.OnQueryResult;

import java.io.File;

import uk.co.syrodex.myschoolapp.app.OnQuerySelectionResult;
import uk.co.syrodex.myschoolapp.app.R;

/**
 * Class with different Intents for sharing and opening content, and simple dialogs
 */
@SuppressWarnings("WeakerAccess")
public class ShareUtils {

    private static final String TAG = ShareUtils.class.getSimpleName();

    /**
     * Opens a chooser for mail apps with one recipient, subject and body; a null title falls back
     * to a string resource. The mailto: data with ACTION_SENDTO narrows candidates to apps that
     * handle mailto links.
     */
    public static void sendEmail(final Context context,
                                 final String emailAddress,
                                 final String subject,
                                 final String text,
                                 final String title) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        String chooserTitle;
        if (title != null) {
            chooserTitle = title;
        } else {
            chooserTitle = context.getString(R.string.email_send_share_title);
        }
        final Intent receiverIntent = Intent.createChooser(emailIntent, chooserTitle);
        context.startActivity(receiverIntent);
    }

    /**
     * Calls straight away only when CALL_PHONE is already granted; otherwise it returns silently
     * without requesting the permission. The number is appended to tel: as given.
     */
    public static void callPhoneNumber(final Context context, String phoneNumber) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(callIntent);
        }
    }

    /**
     * Opens the file at the given path in a PDF viewer chooser; returns true whenever it returns
     * normally, as ActivityNotFoundException is not caught here.
     */
    public static boolean sharePdf(final Context context, final String url) {
        final Uri path;
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Build.VERSION.SDK_INT >= 24) {
            path = FileProvider.getUriForFile(context, "uk.co.syrodex.kibs.app", new File(url));
        } else {
            path = Uri.fromFile(new File(url));
        }
        pdfIntent.setDataAndType(path, "application/pdf");
        context.startActivity(Intent.createChooser(pdfIntent,"View"));
        return true;
    }

    /**
     * Sends the file as an attachment through ACTION_SEND with the title as subject; the wildcard
     * MIME type lets any sharing target appear, not only PDF-aware ones.
     */
    public static boolean sendPdf(final Context context, final String url, final String title) {
        final Uri path;
        Intent pdfIntent = new Intent(Intent.ACTION_SEND);

        if (Build.VERSION.SDK_INT >= 24) {
            path = FileProvider.getUriForFile(context, "uk.co.syrodex.kibs.app", new File(url));
        } else {
            path = Uri.fromFile(new File(url));
        }

        pdfIntent.setType("*/*");
        // setFlags overwrites any flags set earlier, so a flag added before this line would be
        // lost.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        pdfIntent.putExtra(Intent.EXTRA_STREAM, path);
        pdfIntent.putExtra(Intent.EXTRA_TEXT, " ");
        pdfIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

        // Putting the URI in ClipData lets the read grant flag cover it once the chooser forwards
        // the intent to the chosen app.
        ClipData clipData = ClipData.newRawUri("", path);
        pdfIntent.setClipData(clipData);

        context.startActivity(Intent.createChooser(pdfIntent, "Send"));
        return true;
    }

    /**
     * Opens a legacy Word file through a chooser; logs and returns false when no activity accepts
     * it.
     */
    public static boolean shareDoc(final Context context, final String url) {
        Intent docIntent = new Intent(Intent.ACTION_VIEW);
        docIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        docIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri path = Uri.fromFile(new File(url));

        if (Build.VERSION.SDK_INT >= 24) {
            path = FileProvider.getUriForFile(context, "uk.co.syrodex.kibs.app", new File(url));
            context.grantUriPermission(context.getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        docIntent.setDataAndType(path, "application/msword");

        final Intent receiverIntent = Intent.createChooser(docIntent, "Open a doc file");
        try {
            context.startActivity(receiverIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a DOC file", e);
            return false;
        }
    }

    /**
     * Same flow as shareDoc, differing only in MIME type, chooser title and log text.
     */
    public static boolean shareDocx(final Context context, final String url) {
        Intent docxIntent = new Intent(Intent.ACTION_VIEW);
        docxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        docxIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri path = Uri.fromFile(new File(url));

        if (Build.VERSION.SDK_INT >= 24) {
            path = FileProvider.getUriForFile(context, "uk.co.syrodex.kibs.app", new File(url));
            context.grantUriPermission(context.getPackageName(), path, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        docxIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");

        final Intent receiverIntent = Intent.createChooser(docxIntent, "Open a docx file");
        try {
            context.startActivity(receiverIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share a DOCX file", e);
            return false;
        }
    }

    /**
     * Opens any URI string with ACTION_VIEW; Uri.parse does not validate it, so the result only
     * reports whether some activity accepted the chooser.
     */
    public static boolean shareUrl(final Context context, final String url) {
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        urlIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Intent receiverIntent = Intent.createChooser(urlIntent, "Open a file");
        try {
            context.startActivity(receiverIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot share file", e);
            return false;
        }
    }

    /**
     * Opens a web address in whatever app handles VIEW; a null url throws NullPointerException at
     * startsWith, and ActivityNotFoundException is not caught.
     */
    public static void shareWebsite(final Context context, final String url) {
        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        String finalUrl = url;
        String URL_PREFIX = "http://";
        String URL_PREFIX_SECURE = "https://";
        if (!finalUrl.startsWith(URL_PREFIX) && !finalUrl.startsWith(URL_PREFIX_SECURE)) {
            finalUrl = URL_PREFIX + url;
        }

        urlIntent.setData(Uri.parse(finalUrl));
        context.startActivity(urlIntent);
    }

    /**
     * Builds a geo: URI and sends it only to the maps package set below, returning false when that
     * package is missing or cannot handle it.
     */
    public static boolean openGoogleMaps(final double latitude, final double longitude,
                                         final boolean isPlace, final String placeName,
                                         final Context context) {

        Uri intentUri;
        if (isPlace) {
            // With isPlace the point goes into the query with a label, e.g. 51.5, -0.12 and "Main
            // Hall" give geo:0,0?q=51.5,-0.12(Main+Hall); placeName must be non-null here or
            // replace throws NullPointerException.
            intentUri = Uri.parse("geo:" + "0,0?q=" + latitude + "," + longitude + "(" + placeName.replace(' ', '+') + ")");
        } else {
            // Without a place the map just centres on the point, e.g. geo:51.5,-0.12.
            intentUri = Uri.parse("geo:" + latitude + "," + longitude);
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(mapIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Cannot open Google Maps", e);
            return false;
        }
    }


    /**
     * Checks the target app is installed by asking for its launch intent, then sends plain text
     * directly to that package without a chooser; returns false when not installed.
     */
    public static boolean shareOnFacebook(String url, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
        if (launchIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.edu-portal.example");
            context.startActivity(shareIntent);
            return true;
        }
        return false;
    }

    /**
     * Same installed check and direct send as shareOnFacebook, with the given text as the body.
     */
    public static boolean shareOnTwitter(String text, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.twitter.android");
        if (launchIntent != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.twitter.android");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(shareIntent);
            return true;
        }
        return false;
    }

    /**
     * Shows a list dialog only when values has at least one entry; a null or empty array shows
     * nothing and never calls the listener. A tap closes the dialog and reports true with the
     * zero-based index of the chosen item.
     */
    public static void showSelection(final Context ctx, String[] values, String title, final OnQuerySelectionResult listener) {
        if (values != null && values.length > 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
            if (!TextUtils.isEmpty(title)) {
                alertDialogBuilder.setTitle(title);
            }

            alertDialogBuilder.setItems(values, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onQuerySelectionResult(true, which);
                    }
                }
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    /**
     * Positive and negative buttons map to onQueryResult(true) and onQueryResult(false);
     * cancelling with back or an outside touch calls neither, and an empty title is left off.
     */
    public static void showMessageDialog(final Context ctx,
                                         String message,
                                         String title,
                                         String yesText,
                                         String noText,
                                         final OnQueryResult listener) {
        AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
        if (!TextUtils.isEmpty(title)) {
            ad.setTitle(title);
        }
        ad.setMessage(message);
        ad.setPositiveButton(yesText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                if (listener != null) {
                    listener.onQueryResult(true);
                }
            }
        });

        ad.setNegativeButton(noText, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                if (listener != null) {
                    listener.onQueryResult(false);
                }
            }
        });

        final AlertDialog alertDialog = ad.create();
        alertDialog.show();
    }
}
