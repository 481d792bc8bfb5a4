package com.xiao.administrator.taolego;

import android.widget.ListView;
import org.junit.Test;
import static org.junit.Assert.*;

public class SmokeTest extends AppTestBase {
    @Test
    public void homeLoads() {
        HomeTab home = startTab(HomeTab.class);
        ListView items = home.findViewById(R.id.home_index_itemlist);
        waitUntil("home items", () -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        assertTrue(items.getAdapter().getCount() > 0);
    }
}
