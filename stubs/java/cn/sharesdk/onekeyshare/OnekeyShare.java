// Stand-in for ShareSDK's OnekeyShare: show() hands the title and text to the system share chooser
// (ACTION_SEND); what that cannot carry (site, view, venue) is only stored.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class OnekeyShare {
    private String title;
    private String text;
    private String site;
    private View viewToShare;
    private String venueName;
    private boolean ssoDisabled;

    /**
     * The flag is only recorded, and show() never reads it, so in this stub single sign-on is not
     * switched off as it is in ShareSDK.
     */
    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setViewToShare(View viewToShare) {
        this.viewToShare = viewToShare;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
