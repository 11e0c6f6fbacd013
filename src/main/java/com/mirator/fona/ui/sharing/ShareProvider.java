package com.mirator.fona.ui.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.widget.ShareActionProvider;

import java.io.File;

import timber.log.Timber;

/**
 * Prepares the share of a text or a file on the share menu item of a screen: an ACTION_SEND intent
 * set on the item's ShareActionProvider, whose submenu offers the apps on a tap, or, on an item
 * without provider, a chooser for it set as the item's intent.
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
     * Sets the share of the text on the menu item.
     */
    public void initTextShareIntent(String title, String body) {
        Intent intent = createSendIntent(title, body);
        intent.setType(TEXT_MIME_TYPE);
        setShareIntent(intent);
    }

    /**
     * Sets the share of the GPX file with the text on the menu item. The file is passed as a
     * content URI with read permission.
     */
    public void initFileShareIntent(String title, String body, File file, Context context) {
        Intent intent = createSendIntent(title, body);
        intent.setType(GPX_MIME_TYPE);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setShareIntent(intent);
    }

    /**
     * Items without a ShareActionProvider are left unhandled in the screens' onOptionsItemSelected,
     * so a tap on them starts the chooser.
     */
    private void setShareIntent(Intent intent) {
        if (mMenuItem == null) {
            Timber.e("failed to init share intent, because menu item is null");
        } else if (mMenuItem.getActionProvider() instanceof ShareActionProvider) {
            ((ShareActionProvider) mMenuItem.getActionProvider()).setShareIntent(intent);
        } else {
            mMenuItem.setIntent(Intent.createChooser(intent, mMenuItem.getTitle()));
        }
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
