package com.jalsatix.gulidaka.system.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    /**
     * An intent that opens the .xls file at path in an outside app.
     */
    public static Intent getExcelFileIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets callers start this intent from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-excel");
        return intent;
    }
}
