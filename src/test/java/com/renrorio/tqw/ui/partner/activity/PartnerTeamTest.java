/*
 * Walks the team screens from the partner home. It checks the lower-level screen's two lists, its
 * total and which of them offer "more". It then follows the partners list's "more" into the full
 * list, and opens the first partner's detail. The counts of 3 partners, 1 registration and 4 in
 * all come from the test server's data.
 */
package com.renrorio.tqw.ui.partner.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.renrorio.tqw.R;

import org.junit.Test;

public class PartnerTeamTest extends PartnerTest {

    @Test
    public void lowerPartnersLeadToAllPartnersAndToOnePartnersDetail() {
        PartnerIndexActivity h = home();
        click(h, R.id.tv_checkpartner);
        LowerLevelPartnerActivity a = next(h, LowerLevelPartnerActivity.class);
        ListView partners = (ListView) a.findViewById(R.id.lv_newpartner);
        ListView registered = (ListView) a.findViewById(R.id.lv_newregister);
        // The two lists fill asynchronously, so the test waits for both counts before asserting
        // anything.
        idleUntil(() -> partners.getAdapter().getCount() == 3 && registered.getAdapter().getCount() == 1);
        assertEquals("4", text(a, R.id.tv_totle));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_newpartner_more).getVisibility());
        // With its single entry, the registration list is expected to hide its "more" link, while
        // the partner list shows it.
        assertEquals(View.GONE, a.findViewById(R.id.tv_newregister_more).getVisibility());
        click(a, R.id.tv_newpartner_more);
        AllPartnerActivity all = next(a, AllPartnerActivity.class);
        ListView lv = (ListView) all.findViewById(R.id.lv_allpartner);
        idleUntil(() -> lv.getAdapter().getCount() == 4);
        // Builds row 0 from the adapter and clicks its lay_content, the part of the row that opens
        // the partner's detail.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.lay_content).performClick();
        PatrnerDetailActivity d = next(all, PatrnerDetailActivity.class);
        idleUntil(() -> text(d, R.id.tv_user_name).equals("李四"));
        // The detail text holds the number of companies in this partner's protection list, here 1.
        assertEquals("1家企业在他的保护库中", text(d, R.id.tv_business_num));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_style1).getVisibility());
    }
}
