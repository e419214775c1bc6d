package com.zenvonor.rrims.member;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.beans.GoodsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** What the gift and recycle list tests share: the tab, its views, its rows and its popups. */
public abstract class GoodsListTest extends AppTest {

    /**
     * Set by openTab; subclasses read them through view, text, names and pick.
     */
    protected Activity main;
    protected Fragment fragment;

    /** Logs in, taps the tab and waits for its first page and its categories. */
    protected void openTab(int tab, Class<? extends Fragment> type, String allCategories) {
        main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        main.findViewById(tab).performClick();
        // The main screen holds all four tab fragments; the one of the requested type is kept.
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                fragment = f;
            }
        }
        view(R.id.tvCategory_searchList).performClick(); // before the categories arrive: opens nothing
        // 10 is the size of the first page.
        waitUntil("the list and its categories", () -> names().size() == 10
                && allCategories.equals(text(R.id.tvCategory_searchList)));
    }

    protected <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Names of the goods the list holds, in order. */
    protected List<String> names() {
        List<String> out = new ArrayList<>();
        ListView list = view(R.id.refreshListView_searchList);
        // Until the first page arrives the adapter has no header and footer around it, so names
        // stays empty.
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
            for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
                out.add(((GoodsInfo) a.getWrappedAdapter().getItem(i)).getName());
            }
        }
        return out;
    }

    /** Opens a popup by its view and picks a row, then waits for the list to change. */
    protected void pick(int opener, String popupField, int position, String... expected) {
        view(opener).performClick();
        // The popup is read by the field name passed in, so renaming the fragment's field breaks
        // this lookup.
        PopupWindow popup = ReflectionHelpers.getField(fragment, popupField);
        assertTrue(popup.isShowing());
        ListView lv = popup.getContentView().findViewById(R.id.listView_popupWindow);
        // Passes a freshly built row view, as a real tap would hand one to the item listener.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
        // Picking closes the popup at once, before the list reloads.
        assertFalse(popup.isShowing());
        waitUntil(Arrays.toString(expected), () -> names().equals(Arrays.asList(expected)));
    }
}
