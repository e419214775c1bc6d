/*
 * Exercises the recycle tab's searchable list through inherited helpers that open the tab, pick
 * from a popup and read row names. One test chains category, sort, newest-first and keyboard
 * search, checking the names after each step. The other checks the row layout, the big-picture
 * popup, that paging stops once all twelve items have loaded, and that picking the current
 * category again keeps the page counter. Private fields of the fragment are read by reflection, so
 * renaming pwImage or currentPage breaks these tests.
 */
package com.zenvonor.rrims.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenvonor.rrims.member.fragments.RecycleFragment;
import com.zenvonor.rrims.member.widgets.ImageControl;
import com.zenvonor.rrims.member.widgets.RefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class RecycleListTest extends GoodsListTest {

    @Test
    public void memberFiltersSortsAndSearchesFromTheKeyboard() {
        openTab(R.id.layout_recycle_main, RecycleFragment.class, "全部回收物");
        // The default labels are checked first, so the picks below start from a known filter.
        assertEquals("积分从低到高", text(R.id.tvSortType_searchList));
        assertEquals("最近收录", text(R.id.tvLatest_searchList));

        pick(R.id.tvCategory_searchList, "pwCategory", 3, "废铁", "易拉罐", "废铜");
        assertEquals("金属", text(R.id.tvCategory_searchList));
        pick(R.id.tvSortType_searchList, "pwSort", 1, "废铜", "易拉罐", "废铁");
        view(R.id.tvLatest_searchList).performClick();
        waitUntil("newest first", () -> names().equals(Arrays.asList("废铜", "废铁", "易拉罐")));

        // a tap on the search box opens the history screen; the keyboard's search key searches here
        view(R.id.etSearch_searchList).performClick();
        // The tap starts another screen whose Fragment extra names this fragment.
        assertEquals("RecycleFragment", shadowOf(main).getNextStartedActivity().getStringExtra("Fragment"));
        EditText field = view(R.id.etSearch_searchList);
        field.setText("旧");
        // onEditorAction with the search action stands in for the keyboard's search key, and the
        // fragment stays in place.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the search in all categories",
                () -> names().equals(Arrays.asList("旧电扇", "旧洗衣机", "旧冰箱", "旧书本", "旧报纸")));
        // A keyboard search spans every category, and the category label goes back to all items.
        assertEquals("全部回收物", text(R.id.tvCategory_searchList));

        // a category then clears the search text
        pick(R.id.tvCategory_searchList, "pwCategory", 1, "旧书本", "废纸板", "旧报纸");
        // Picking a category clears the search text.
        assertEquals("", text(R.id.etSearch_searchList));
    }

    @Test
    public void rowsHaveNoWishesLastPageStopsAndPictureOpensBig() {
        openTab(R.id.layout_recycle_main, RecycleFragment.class, "全部回收物");
        // The wish-list button is hidden on this list, as is each row's add-wish button below.
        assertEquals(View.GONE, view(R.id.ibtnDesireList_searchList).getVisibility());
        RefreshListView list = view(R.id.refreshListView_searchList);
        // Child 0 is the refresh header, so child 1 is the first item.
        View row = list.getChildAt(1);
        assertEquals("硬塑料\n积分：2/公斤\n\n", texts(row));
        assertEquals(View.GONE, row.findViewById(R.id.ibtnAddDesire_goodsItem).getVisibility());

        ImageView pic = row.findViewById(R.id.ivPic_goodsItem);
        pic.performClick();
        // The popup is a private field of the fragment, read by reflection.
        PopupWindow big = ReflectionHelpers.getField(fragment, "pwImage");
        assertTrue(big.isShowing());
        ImageControl image = big.getContentView().findViewById(R.id.popupImage);
        // Polled because the big picture loads after the popup shows.
        waitUntil("the big picture", () -> image.getDrawable() != null);
        big.dismiss();

        for (int pass = 0; pass < 2; pass++) { // the second scroll to the bottom loads nothing more
            // Selecting the last position and then reporting an idle scroll state starts the
            // load-more; settle lets the selection lay out first.
            list.setSelection(list.getCount() - 1);
            settle(50);
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitUntil("all 12 recyclables", () -> names().size() == 12);
        }
        settle(300);
        // The 12 items plus the header and the footer.
        assertEquals(12 + 2, list.getCount());
        assertTrue(texts(list).contains("没有更多记录"));

        // the category already chosen, chosen again, fetches nothing and keeps the page reached
        pick(R.id.tvCategory_searchList, "pwCategory", 0, names().toArray(new String[0]));
        // Still 2: the two passes reached page 2, and picking the same category did not reset it.
        assertEquals(2, (int) ReflectionHelpers.getField(fragment, "currentPage"));
    }
}
