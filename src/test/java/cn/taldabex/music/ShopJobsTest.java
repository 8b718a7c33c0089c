/*
 * Checks the maternity shop screens under Robolectric: category lists and product links, then the
 * order flow from product to cart, checkout, address and coupon choice, and payment. Both tests
 * start with a due date 100 days ahead through AppRun.secondStart and reach the tools tab through
 * ToolJobsTest's helpers. Screens opened for a result are started by hand from the intent their
 * opener issued. back closes such a screen and hands its result code and intent to the opener, and
 * the toasts checked afterwards show the opener received them.
 */
package cn.taldabex.music;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import cn.taldabex.music.ui.old.music.MainActivity;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityAddress;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBuy;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityBuyCate;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityPayFalse;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityPaySuccess;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityQuan;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityShopCar;
import cn.taldabex.music.ui.old.music.Tools.ToolActivityToBuy;
import cn.taldabex.music.ui.old.music.index.ToolsIndexFragment;

import static org.junit.Assert.*;

/** Jobs 36 and 37: recommended maternity products and the shop screens. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShopJobsTest {

    @After
    public void settle() {
        AppRun.settle(Duration.ofSeconds(1));
    }

    /**
     * Pops the next intent the application was asked to start, or null when none is queued.
     */
    private static Intent started() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the category shown under the name and returns its products' screen once filled. */
    private static Activity category(Activity cate, String name) {
        ListView children = cate.findViewById(R.id.buycate_child);
        // Waits for the child list to show the name before scanning its laid-out rows.
        assertTrue(AppRun.until(() -> AppRun.text(children).contains(name)));
        for (int i = 0; i < children.getChildCount(); i++) {
            // A row matches when its text starts with the name followed by a newline, so a longer
            // name beginning the same way does not match; every matching row is clicked.
            if (AppRun.text(children.getChildAt(i)).startsWith(name + "\n")) {
                children.getChildAt(i).performClick();
            }
        }
        Activity buy = AppRun.next();
        assertTrue(buy instanceof ToolActivityBuy);
        // The products screen counts as filled once its list shows a view count.
        assertTrue(AppRun.until(() -> AppRun.text(buy.findViewById(R.id.buy_list)).contains("人看过")));
        return buy;
    }

    @Test
    public void productsOfTwoCategoriesOpenTheirLinks() {
        ToolActivityBuyCate cate = (ToolActivityBuyCate) ToolJobsTest.open(ToolJobsTest.toolsTab(AppRun.secondStart(LocalDate.now().plusDays(100))), "妈妈必备");
        ListView parents = cate.findViewById(R.id.buycate_parent);
        // The parent list's text must be exactly the two groups, in this order.
        assertTrue(AppRun.until(() -> AppRun.text(parents).equals("妈妈用品\n宝宝用品\n")));
        assertTrue(AppRun.until(() -> AppRun.text(cate.findViewById(R.id.buycate_child)).contains("孕妇装\n共1件\n")));
        Activity buy = category(cate, "孕妇装");
        assertTrue(AppRun.screen(buy).contains("320人看过\n孕妇纯棉连衣裙\n￥129"));
        // The first product opens an ACTION_VIEW link whose address is built from AppRun.server
        // and the goods path.
        buy.findViewById(R.id.buy_list_layout1).performClick();
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(AppRun.server() + "page/goods/1", link.getDataString());
        // The first products screen is finished before the second group is chosen.
        buy.finish();

        AppRun.click(parents, "宝宝用品");
        buy = category(cate, "纸尿裤");
        assertTrue(AppRun.screen(buy).contains("560人看过\n婴儿纸尿裤NB码\n￥89"));
        buy.findViewById(R.id.buy_list_layout1).performClick();
        assertEquals(AppRun.server() + "page/goods/3", started().getDataString());
    }

    /** Closes a screen opened for a result with the back key and hands its result back. */
    private static void back(Activity to, Intent asked, Activity from) {
        // onBackPressed lets the screen set its result and finish; the shadow reads the code and
        // intent it set, and receiveResult delivers them to the opener against the original
        // request intent.
        from.onBackPressed();
        ShadowActivity closed = Shadows.shadowOf(from);
        Shadows.shadowOf(to).receiveResult(asked, closed.getResultCode(), closed.getResultIntent());
    }

    @Test
    public void shopGoesFromProductToCartToCheckoutAndPayment() {
        MainActivity main = AppRun.secondStart(LocalDate.now().plusDays(100));
        ToolJobsTest.toolsTab(main);
        // The product screen has no picture in the tools lists; the tools tab's menu opens it
        // by its picture's id.
        ToolsIndexFragment.MenuTouch(main, R.drawable.gd_tool_taobao);
        // The product screen's toolbar button opens the cart, and the cart's button opens
        // checkout.
        AppRun.next().findViewById(R.id.toolbar_img_setting).performClick();
        Activity cart = AppRun.next();
        assertTrue(cart instanceof ToolActivityShopCar);
        cart.findViewById(R.id.aai_commbtn).performClick();
        ToolActivityToBuy checkout = (ToolActivityToBuy) AppRun.next();

        checkout.findViewById(R.id.submit_order_address).performClick();
        // The address screen is opened for a result, so the test starts it from the recorded
        // intent and keeps that intent to pair with the result.
        Intent askedAddress = started();
        ToolActivityAddress addresses = (ToolActivityAddress) AppRun.start(askedAddress);
        addresses.findViewById(R.id.btn_new_address).performClick();
        Intent askedNew = started();
        Activity newAddress = AppRun.start(askedNew);
        // Saving finishes the new address screen; once its result is handed back, the address list
        // shows its refresh toast.
        newAddress.findViewById(R.id.save_address).performClick();
        assertTrue(newAddress.isFinishing());
        back(addresses, askedNew, newAddress);
        assertEquals("刷新。。。", ShadowToast.getTextOfLatestToast());
        ListView list = addresses.findViewById(R.id.lv_address_list);
        // Picking the first address finishes the list, and its result reaching checkout brings the
        // address toast.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(addresses.isFinishing());
        back(checkout, askedAddress, addresses);
        assertEquals("您点击了地址", ShadowToast.getTextOfLatestToast());

        checkout.findViewById(R.id.submit_order_juan).performClick();
        Intent askedCoupon = started();
        ToolActivityQuan coupons = (ToolActivityQuan) AppRun.start(askedCoupon);
        ListView quan = coupons.findViewById(R.id.am_quan_listview);
        // The second coupon row is clicked with position 1 and id 0, and finishing the coupon
        // screen is checked before its result is handed back.
        quan.performItemClick(quan.getChildAt(1), 1, 0);
        assertTrue(coupons.isFinishing());
        back(checkout, askedCoupon, coupons);
        assertEquals("您点击了优惠券", ShadowToast.getTextOfLatestToast());

        // Committing the order opens the success screen, whose false button then leads to the
        // failure screen.
        checkout.findViewById(R.id.submit_order_commit).performClick();
        Activity paid = AppRun.next();
        assertTrue(paid instanceof ToolActivityPaySuccess);
        paid.findViewById(R.id.topaysuccess_false).performClick();
        assertTrue(AppRun.next() instanceof ToolActivityPayFalse);
    }
}
