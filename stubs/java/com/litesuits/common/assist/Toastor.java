// Stand-in for LiteCommon's Toastor: shows short android.widget.Toast messages; the singleton
// variants reuse one Toast so a new message replaces the one showing.
package com.litesuits.common.assist;

import android.content.Context;
import android.widget.Toast;

public class Toastor {
    private final Context context;
    private Toast singleton;

    public Toastor(Context context) {
        this.context = context;
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showSingletonToast(int resId) {
        showSingletonToast(context.getString(resId));
    }

    public void showSingletonToast(String text) {
        if (singleton == null) {
            singleton = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            singleton.setText(text);
        }
        singleton.show();
    }
}
