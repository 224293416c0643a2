/*
 * Exercises the partner home screen as a signed-in partner, using PartnerTest's helpers. The first
 * test reaches the screen from the main screen's My tab, then checks the figures shown once
 * loading ends, the four children of the ll_point row and the QR-code dialog. The second test
 * opens the invite screen twice, once by link and once by QR code. It decodes the QR bitmap with
 * ZXing to prove both routes carry the same URL.
 */
package com.renrorio.tqw.ui.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.MainActivity;
import com.renrorio.tqw.view.QRCodeDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PartnerHomeTest extends PartnerTest {

    @Test
    public void homeOpensFromTheMyTabFillsItsFourPagesAndShowsTheQrCode() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m, R.id.main_tab_my);
        // Runs the tab switch's fragment transaction now, so the My page's views exist before the
        // wait below looks them up.
        m.getSupportFragmentManager().executePendingTransactions();
        idleUntil(() -> m.findViewById(R.id.user_my_partner).getVisibility() == View.VISIBLE);
        click(m, R.id.user_my_partner);
        PartnerIndexActivity a = next(m, PartnerIndexActivity.class);
        // The money figure reaching 1200 marks that the home data has arrived, so the other fields
        // are read at once without further waiting.
        idleUntil(() -> text(a, R.id.tv_money).equals("1200"));
        assertEquals("¥ 530", text(a, R.id.tv_totleincom));
        assertEquals("4人", text(a, R.id.tv_totlepartner));
        assertEquals("李四", text(a, R.id.tv_newpartner));
        assertEquals("3", text(a, R.id.tv_protect_com_num));
        assertEquals(4, ((LinearLayout) a.findViewById(R.id.ll_point)).getChildCount());
        click(a, R.id.iv_qrcode);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRCodeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inviteByLinkOrQrCodeCarriesTheInviteLink() throws Exception {
        PartnerIndexActivity h = home();
        click(h, R.id.lay_link);
        String link = text(next(h, PartnerShareActivity.class), R.id.tv_tips);
        // The expected link ends in uid=1, the user that PartnerTest signs in before each test.
        assertEquals("http://127.0.0.1:28080/partner/invite?uid=1", link);
        // The link screen's intent was already taken by next() above, so the next call gets the
        // intent of the screen opened by the QR-code button.
        click(h, R.id.lay_qrcode);
        PartnerShareActivity q = next(h, PartnerShareActivity.class);
        Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The image's ARGB pixels feed ZXing's luminance source, and HybridBinarizer turns them
        // into the black and white matrix that QRCodeReader decodes.
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals(link, new QRCodeReader().decode(bits).getText());
    }
}
