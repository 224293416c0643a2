package com.renrorio.tqw.ui.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renrorio.tqw.R;
import com.renrorio.tqw.view.QRCodeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PartnerHomeTest extends PartnerTest {

    @Test
    public void homeFillsItsFourPagesAndShowsTheQrCode() {
        PartnerIndexActivity a = home();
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
        assertEquals("http://127.0.0.1:28080/partner/invite?uid=1", link);
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("TQ0001"));
        }
        click(h, R.id.lay_qrcode);
        PartnerShareActivity q = next(h, PartnerShareActivity.class);
        Bitmap b = ((BitmapDrawable) ((ImageView) q.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        assertEquals(link, new QRCodeReader().decode(bits).getText());
    }
}
