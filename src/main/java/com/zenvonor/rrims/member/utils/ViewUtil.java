/*
 * Helpers for list screens: hiding the soft keyboard, filling a Spinner with strings, and setting
 * up a paging footer. showFooterSpinner works out the page count from the total and the page size.
 * It then hides the previous and next buttons on the first and last page. Finally it fills the
 * footer spinner with one label per page and selects the current page, which is 1-based.
 */
package com.zenvonor.rrims.member.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zenvonor.rrims.member.R;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {

    public static void closeInputMethod(View v) {
        InputMethodManager imm = (InputMethodManager)
                v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }


    public static void showSpinner(Context context, Spinner spinner, List<String> list_showedText) {
        ArrayAdapter<String> arrAdapter_spnPage = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list_showedText);
        spinner.setAdapter(arrAdapter_spnPage);
    }

    public static void showFooterSpinner(Context context, View footer, int total, int pageSize, int startPage) {
        if (total == 0) {
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);
            int pageTotal = 0;
            // Ceiling division: a total of 25 with pageSize 10 gives 25/10 + 1 = 3 pages, and a
            // total of 20 gives 2. pageSize must not be zero.
            if (total % pageSize == 0) {
                pageTotal = total / pageSize;
            } else {
                pageTotal += total / pageSize + 1;
            }
            Button btnNextPage = (Button) footer.findViewById(R.id.btnNextPage_footer);
            btnNextPage.setVisibility(pageTotal == startPage ? View.INVISIBLE : View.VISIBLE);

            Button btnPreviousPage = (Button) footer.findViewById(R.id.btnPreviousPage_footer);
            btnPreviousPage.setVisibility(startPage == 1 ? View.INVISIBLE : View.VISIBLE);

            Spinner spnPage = (Spinner) footer.findViewById(R.id.spnPage_footer);
            // With only one page there is nothing to choose, so the spinner is hidden; INVISIBLE
            // keeps its layout space.
            spnPage.setVisibility(pageTotal == 1 ? View.INVISIBLE : View.VISIBLE);
            List<String> list_pageNums = new ArrayList<>();
            for (int i = 1; i <= pageTotal; i++) {
                String pageNum = "第 " + i + "/" + pageTotal + " 页";
                list_pageNums.add(pageNum);
            }
            ViewUtil.showSpinner(context, spnPage, list_pageNums);
            // startPage is 1-based while spinner positions start at 0, so page 3 selects position
            // 2.
            spnPage.setSelection(startPage - 1);
        }
    }
}
