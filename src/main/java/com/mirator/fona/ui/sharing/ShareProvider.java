package com.mirator.fona.ui.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;

import java.io.File;

import timber.log.Timber;

/**
 * Shares a text or a file through the share menu item of a screen, with an ACTION_SEND intent
 * shown in a chooser.
 */
public class ShareProvider {

    private static final String TEXT_MIME_TYPE = "text/plain";
    private static final String GPX_MIME_TYPE = "application/gpx+xml";
    /**
     * Appended to the package name; the manifest declares the FileProvider under this authority.
     */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    private MenuItem mMenuItem;

    public ShareProvider(MenuItem menuItem) {
        mMenuItem = menuItem;
    }

    /**
     * Sets the share of a text without subject on the menu item.
     */
    public void initTextShareIntent(String text) {
        initTextShareIntent(null, text);
    }

    /**
     * Sets the share of the text on the menu item. The screens leave the item unhandled in
     * onOptionsItemSelected, so a tap on it starts the chooser.
     */
    public void initTextShareIntent(String title, String body) {
        if (mMenuItem == null) {
            Timber.e("failed to init text share intent, because menu item is null");
            return;
        }
        Intent intent = createSendIntent(title, body);
        intent.setType(TEXT_MIME_TYPE);
        mMenuItem.setIntent(Intent.createChooser(intent, mMenuItem.getTitle()));
    }

    /**
     * Shares the GPX file with the text at once: the caller runs this when the item is tapped
     * and consumes the tap. The file is passed as a content URI with read permission.
     */
    public void initFileShareIntent(String title, String body, File file, Context context) {
        Intent intent = createSendIntent(title, body);
        intent.setType(GPX_MIME_TYPE);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(intent, mMenuItem != null ? mMenuItem.getTitle() : title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private Intent createSendIntent(String title, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
