/*
 * Checks the StringUtils formatting helpers and the two dialogs UploadImgActivity shows, the
 * loading dialog and the image action sheet. tap sends uploadImage, reads every sheet item, clicks
 * the named one and checks that the sheet closed.
 */
package com.ixsario.qcgy;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.weight.loadimage.LoadingDialog;
import com.ixsario.qcgy.ui.UploadImgActivity;

import org.junit.Test;

import static com.example.weight.utils.StringUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

public class WidgetTest extends AppTestBase {
    @Test
    public void stringUtils() {
        assertEquals("138****5678", telSecret("13812345678"));
        // The result keeps two decimals, with any leftover fraction rounded up: 2.001 gives 2.01,
        // while 2.1 and 2 are padded with zeros.
        assertEquals("2.01", floatTwoAdd("2.001"));
        assertEquals("2.10", floatTwoAdd("2.1"));
        assertEquals("2.00", floatTwoAdd("2"));
        // An empty string formats as 0.00.
        assertEquals("0.00", floatTwo(""));
        // A time after the date is accepted; 2024-01-01 was a Monday and 2024-01-07 a Sunday.
        assertEquals("周一", getWeek("2024-01-01"));
        assertEquals("周日", getWeek("2024-01-07 10:00:00"));
    }

    static String tap(UploadImgActivity a, String item) {
        bridge(a).uploadImage("{\"type\":1,\"count\":3}");
        idle();
        Dialog d = getLatestDialog();
        // The sheet's content holds one container whose children are all TextViews, one per item.
        ViewGroup g = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        String all = "";
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = (TextView) g.getChildAt(i);
            all += t.getText() + ";";
            if (t.getText().toString().equals(item)) t.performClick();
        }
        assertFalse(d.isShowing());
        return all;
    }

    @Test
    public void loadingAndActionSheet() {
        grantAll();
        UploadImgActivity a = open(UploadImgActivity.class, "http://shop.example/html/member/upload.html");
        a.showLoading("");
        assertTrue(getLatestDialog() instanceof LoadingDialog && getLatestDialog().isShowing());
        a.dismissLoading();
        assertFalse(getLatestDialog().isShowing());
        // Item texts are joined, each followed by a semicolon, and Cancel closes the sheet without
        // starting any picker.
        assertEquals("从相册中选择;拍照;取消;", tap(a, "取消"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
