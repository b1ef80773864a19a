package com.dp.app;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;

import com.dp.app.dao.DoubtPointDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void firstStartFetchesAndStoresTags() {
        Backend.reply("tags.php", "[{\"id\":1,\"tag\":\"Algorithms\",\"domain\":\"GATE\",\"master_tag\":\"CS\",\"parent\":0,\"queries\":2,\"rank\":1}]");
        Robolectric.buildActivity(Home.class).setup();
        Backend.request("GET tags.php?last_id=0");
        Backend.waitFor(() -> DoubtPointDAO.setupDatabase(RuntimeEnvironment.getApplication()).getTagDao().count() == 1);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
    }
}
