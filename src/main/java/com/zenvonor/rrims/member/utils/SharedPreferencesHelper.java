/*
 * Stores and reads small values in private SharedPreferences files, each under its own file name
 * and key: the password, the gift search history, member info as JSON, and the last credit figure.
 * Each save writes one string and commits it, and each getter reads the same file and key back.
 * The password goes through EncrypAES before it is written and after it is read. Member info is
 * decoded into Member with Gson.
 */
package com.zenvonor.rrims.member.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvonor.rrims.member.activities.base.BaseActivity;
import com.zenvonor.rrims.member.beans.Member;

public class SharedPreferencesHelper {
    public SharedPreferencesHelper() {
    }

    public void savePsw(BaseActivity baseActivity, String psw) {
        SharedPreferences sp = baseActivity.getSharedPreferences("password",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        EncrypAES mAes = new EncrypAES();
        String password = mAes.EncryptorString(psw);
        editor.putString("psw", password);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    public String getPsw(BaseActivity baseActivity) {
        SharedPreferences sp = baseActivity.getSharedPreferences("password",
                Context.MODE_PRIVATE);
        EncrypAES mAes = new EncrypAES();
        // If no password was ever saved, the empty default is what gets passed to DecryptorString.
        String passWord = mAes.DecryptorString(sp.getString("psw", ""));
        return passWord;
    }

    public void saveGiftSearchHistory(Activity activity, String history) {
        SharedPreferences sp = activity.getSharedPreferences("searchHistory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("history", history);
        editor.commit();
    }

    public String getGiftSearchHistory(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("searchHistory", Context.MODE_PRIVATE);
        String history = sp.getString("history", "");
        return history;
    }

    /**
     * memberInfo should be JSON that getMemberInfo can parse into a Member.
     */
    public void saveMemberInfo(Activity activity, String memberInfo) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("memberInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("memberInfo", memberInfo);
        editor.commit();
    }

    public Member getMemberInfo(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("memberInfo", Context.MODE_PRIVATE);
        String memberInfo = sharedPreferences.getString("memberInfo", "");
        Gson gson = new Gson();
        // With nothing saved, Gson receives the empty default and returns null, so callers must
        // handle a null Member.
        Member member = gson.fromJson(memberInfo, Member.class);
        return member;
    }

    public void saveCredit(Activity activity, String lastCredits) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("credits", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("credits", lastCredits);
        editor.commit();
    }

    public Long getCredit(Activity activity) {
        // Returns null rather than 0 when nothing is stored, so callers can tell "no earlier
        // value" apart from zero. A stored string that is not a whole number makes parseLong throw
        // NumberFormatException.
        Long lastCredits = 0L;
        SharedPreferences sharedPreferences = activity.getSharedPreferences("credits", Context.MODE_PRIVATE);
        String lastCreditsString = sharedPreferences.getString("credits", "");
        if (!lastCreditsString.equals("")) {
            lastCredits = Long.parseLong(lastCreditsString);
        } else {
            lastCredits = null;
        }
        return lastCredits;
    }
}
