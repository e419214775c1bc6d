package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvonor.rrims.member.activities.MainActivity;
import com.zenvonor.rrims.member.beans.GoodsInfo;
import com.zenvonor.rrims.member.fragments.RecycleFragment;
import com.zenvonor.rrims.member.widgets.ImageControl;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class RecycleListTest extends AppTest {

    private Activity main;
    private Fragment recycle;

    private void openRecycleTab() {
        main = Robolectric.buildActivity(MainActivity.class, logIn("10001", "123456")).setup().get();
        main.findViewById(R.id.layout_recycle_main).performClick();
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof RecycleFragment) {
                recycle = f;
            }
        }
        waitUntil("the recycle list and its categories", () -> names().size() == 10
                && "全部回收物".equals(text(R.id.tvCategory_searchList)));
    }

    private <T extends View> T view(int id) {
        return recycle.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Names of the goods the list holds, in order. */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        ListView list = view(R.id.refreshListView_searchList);
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
            for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
                out.add(((GoodsInfo) a.getWrappedAdapter().getItem(i)).getName());
            }
        }
        return out;
    }

    /** Opens a popup by its view and picks a row, then waits for the list to change. */
    private void pick(int opener, String popupField, int position, String... expected) {
        view(opener).performClick();
        PopupWindow popup = ReflectionHelpers.getField(recycle, popupField);
        assertTrue(popup.isShowing());
        ListView lv = popup.getContentView().findViewById(R.id.listView_popupWindow);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
        assertFalse(popup.isShowing());
        waitUntil(Arrays.toString(expected), () -> names().equals(Arrays.asList(expected)));
    }

    @Test
    public void memberFiltersSortsAndSearchesFromTheKeyboard() {
        openRecycleTab();
        assertEquals("积分从低到高", text(R.id.tvSortType_searchList));
        assertEquals("最近收录", text(R.id.tvLatest_searchList));

        pick(R.id.tvCategory_searchList, "pwCategory", 3, "废铁", "易拉罐", "废铜");
        assertEquals("金属", text(R.id.tvCategory_searchList));
        pick(R.id.tvSortType_searchList, "pwSort", 1, "废铜", "易拉罐", "废铁");
        view(R.id.tvLatest_searchList).performClick();
        waitUntil("newest first", () -> names().equals(Arrays.asList("废铜", "废铁", "易拉罐")));

        // a tap on the search box opens the history screen; the keyboard's search key searches here
        view(R.id.etSearch_searchList).performClick();
        assertEquals("RecycleFragment", shadowOf(main).getNextStartedActivity().getStringExtra("Fragment"));
        EditText field = view(R.id.etSearch_searchList);
        field.setText("旧");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the search in all categories",
                () -> names().equals(Arrays.asList("旧电扇", "旧洗衣机", "旧冰箱", "旧书本", "旧报纸")));
        assertEquals("全部回收物", text(R.id.tvCategory_searchList));

        // a category then clears the search text
        pick(R.id.tvCategory_searchList, "pwCategory", 1, "旧书本", "废纸板", "旧报纸");
        assertEquals("", text(R.id.etSearch_searchList));
    }

    @Test
    public void rowsHaveNoWishesLastPageStopsAndPictureOpensBig() {
        openRecycleTab();
        assertEquals(View.GONE, view(R.id.ibtnDesireList_searchList).getVisibility());
        RefreshListView list = view(R.id.refreshListView_searchList);
        View row = list.getChildAt(1);
        assertEquals("硬塑料\n积分：2/公斤\n\n", texts(row));
        assertEquals(View.GONE, row.findViewById(R.id.ibtnAddDesire_goodsItem).getVisibility());

        ImageView pic = row.findViewById(R.id.ivPic_goodsItem);
        pic.performClick();
        PopupWindow big = ReflectionHelpers.getField(recycle, "pwImage");
        assertTrue(big.isShowing());
        ImageControl image = big.getContentView().findViewById(R.id.popupImage);
        waitUntil("the fallback picture", () -> image.getDrawable() != null);
        big.dismiss();

        for (int pass = 0; pass < 2; pass++) { // the second scroll to the bottom loads nothing more
            list.setSelection(list.getCount() - 1);
            settle(50);
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil("all 12 recyclables", () -> names().size() == 12);
        }
        settle(300);
        assertEquals(12 + 2, list.getCount());
        assertTrue(texts(list).contains("没有更多记录"));
    }
}
