/*
 * Asks the user to confirm an app download and, on confirmation, hands the app's package, class,
 * title and URL to DownloadService. Subclasses supply the title and message through setTitle() and
 * setMessage(), which showbulid() reads when it builds the dialog, so they must hold their values
 * before showbulid() runs.
 */
package com.dorletec.tv.launcher.downloadapps;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rui.launcher.common.download.DownloadInfo;
import com.rui.launcher.common.download.DownloadService;
import com.dorletec.tv.launcher.R;
import com.dorletec.tv.launcher.dialog.RuiAlertDialog;
import com.dorletec.tv.launcher.shortcut.TVShortcutInfo;

import java.util.Locale;

public abstract class CreateAppsDialog {

    public abstract String setMessage();

    public abstract String setTitle();

    /**
     * Builds and shows the dialog at once. Only the positive button starts a download; the
     * negative button just dismisses.
     */
    public void showbulid(Context context, final TVShortcutInfo info) {
        String title = setTitle();
        String msg = setMessage();
        RuiAlertDialog.Builder adBuilder = new RuiAlertDialog.Builder(
                context);
        adBuilder.setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.download_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The component identifies the app being downloaded and is passed along
                        // with the download as a recommended item.
                        ComponentName component = new ComponentName(
                                info.packageName, info.className);

                        DownloadInfo item = new DownloadInfo(info.getTitleByLocale(Locale.getDefault()), info.apkDownloadUrl,
                                DownloadInfo.TYPE_RECOMMEND, component);
                        DownloadService.startDownload(context, item);
                    }
                }).setNegativeButton(R.string.download_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        dialog.dismiss();
                    }

                });
        AlertDialog dialog = adBuilder.create();
        dialog.show();
        // Runs after show(), on the shown window: the width is fixed at 600 pixels and the height
        // wraps the content.
        dialog.getWindow().setLayout(600, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a context that is not an Activity. A
     * missing activity and a permission refusal both end in the same short "activity not found"
     * toast instead of an exception.
     */
    public void startActivitySafely(Intent intent, Object tag, Context context) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException sce) {
            Toast.makeText(context, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
